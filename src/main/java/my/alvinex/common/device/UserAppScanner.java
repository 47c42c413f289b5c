/*
 * Lists installed packages that lack the system flag and wraps each package name in an AppInfo.
 */
package my.alvinex.common.device;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UserAppScanner {
    public List<AppInfo> installedApps = null;

    public List<AppInfo> listUserApps(PackageManager packageManager) {
        List<AppInfo> userAppList = new ArrayList<AppInfo>();
        try {
            List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);

            for (int i = 0; i < packageInfoList.size(); i++) {
                PackageInfo packageInfo = packageInfoList.get(i);
                // Only non-system apps are kept, and of those only the ones whose icon loads
                // non-null.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.setPackageName(packageInfo.packageName);
                    Drawable appIcon = packageInfo.applicationInfo.loadIcon(packageManager);
                    if (appIcon != null) {
                        userAppList.add(appInfo);
                    }
                }
            }
        } catch (Exception e) {
            // An exception partway through is logged under the tag "unity", and the apps collected
            // so far are still returned.
            Log.e("unity", "listUserApps", e);
        }
        return userAppList;
    }
}
