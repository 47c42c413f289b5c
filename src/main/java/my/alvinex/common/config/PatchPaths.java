/*
 * Builds paths for patch, cache and original-resource files inside the app's private directories.
 * Context.getDir with mode 0 creates only the top directory when it is missing, and Android
 * prefixes its name with "app_". The subfolders named after the package are only spelled out here
 * and never created.
 */
package my.alvinex.common.config;

import android.content.Context;

import my.alvinex.common.device.CommonUtils;

public class PatchPaths {

    public static String getDexPatchDir(Context context) {
        return context.getDir("dex_patch", 0).getPath();
    }

    public static String getAssetsPatchLibDir(Context context, String cpu) {
        // The "-2" folder is kept apart from the "-1" folder that holds the base APK and its lib.
        // For package p this gives .../app_assest_patch/p-2/lib.
        return context.getDir("assest_patch", 0).getPath()+"/"+ CommonUtils.getAppPackageName(context) + "-2/lib";
    }

    public static String getBaseApkPath(Context context) {
        return context.getDir("assest_patch", 0).getPath()+"/"+ CommonUtils.getAppPackageName(context) + "-1/base.apk";
    }

    public static String getCacheLibDir(Context context, String cpu) {
        return context.getDir("assest_patch", 0).getPath()+"/"+ CommonUtils.getAppPackageName(context) + "-Cache/lib";
    }

    public static String getBaseCacheApkPath(Context context) {
        return context.getDir("assest_patch", 0).getPath()+"/"+ CommonUtils.getAppPackageName(context) + "-1/baseCache.apk";
    }

    public static String getBaseLibDir(Context context, String cpu) {
        return context.getDir("assest_patch", 0).getPath()+"/"+ CommonUtils.getAppPackageName(context) + "-1/lib";
    }

    public static String getBaseDownloadCachePath(Context context) {
        return context.getDir("assest_patch", 0).getPath()+"/"+ CommonUtils.getAppPackageName(context) + "-1/baseDownCache.apk";
    }

    public static String getOriginalResourceBinDir(Context context) {
        // This is the only path that ends with a slash, so callers append a file name directly.
        return context.getDir("original_resource", 0).getAbsolutePath() + "/assets/bin/";
    }

    public static String getOriginalResourceDir(Context context) {
        return context.getDir("original_resource", 0).getAbsolutePath();
    }
}
