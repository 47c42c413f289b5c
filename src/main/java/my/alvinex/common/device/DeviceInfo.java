/*
 * Static lookups of build fields, the default locale's language, the status bar height and whether
 * the window has a display cutout. Nothing is cached, so each call reads current values.
 */
package my.alvinex.common.device;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowInsets;

import java.util.Locale;

/**
 * Device facts Unity asks for.
 */
public class DeviceInfo {
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** Status bar height in pixels, 0 when the system does not say. */
    public static int getStatusBarHeight(Context context) {
        // Asks the system android package for its status_bar_height dimension. An id of 0 means
        // the dimension was not found, which is why the result falls back to 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** True when the window reports a display cutout (Android 9 and later). */
    public static boolean hasDisplayCutout(Activity activity) {
        // DisplayCutout exists only from API 28, so older systems answer false without touching
        // the insets.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // getRootWindowInsets is null until the view is attached to a window, so a call made too
        // early returns false.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
