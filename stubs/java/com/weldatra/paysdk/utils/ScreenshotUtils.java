// Stand-in for the channel sign-in and billing SDK (not rebuilt): screenshot-permission hook, does nothing here.
package com.weldatra.paysdk.utils;

import android.content.Intent;

public class ScreenshotUtils {
    private static final ScreenshotUtils INSTANCE = new ScreenshotUtils();

    public static ScreenshotUtils getInstance() {
        return INSTANCE;
    }

    public void ActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
