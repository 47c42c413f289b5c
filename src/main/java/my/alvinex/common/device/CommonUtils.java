/*
 * Static helpers for the update and device code. They cover reflective lookup of fields, methods
 * and constructors up the superclass chain, turning error codes into messages, comparing version
 * strings, external storage paths, network and device queries, and full-screen setup for an
 * Activity. Progress and errors go out as Message objects posted to the UpdateManager singleton,
 * with what 1 for progress and 100 for errors. Device data is gathered into a key/value map,
 * form-encoded and uploaded through Logger. Many methods catch their own exceptions and return an
 * empty string, zero, false or null instead of throwing.
 */
package my.alvinex.common.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.example.commonlib.R;

import my.alvinex.common.config.ErrorCodes;
import my.alvinex.common.config.GameConfig;
import my.alvinex.common.config.ResourceUtils;
import my.alvinex.common.crypto.Crypto;
import my.alvinex.common.device.storage.StorageUtils;
import my.alvinex.common.status.ServerConfig;
import my.alvinex.common.update.UpdateManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonUtils {
    /**
     * Wrapped around a string by addAffixes before encryption, unless encrypt is asked to skip
     * them.
     */
    private static String prefix = "";
    private static String suffix = "";
    /**
     * Package-visible counter, set back to 0 by resetCounter.
     */
    static int counter = 0;

    /**
     * Walks from clazz up through each superclass and returns the first declared field with this
     * name, so a subclass field hides a same-named superclass one. The field is made accessible
     * before it is returned, which lets private fields be read.
     */
    public static Field findFieldInClass(Class<?> clazz, String fieldName) throws NoSuchFieldException {
        for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
            try {
                Field field = current.getDeclaredField(fieldName);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                return field;
            } catch (NoSuchFieldException e) {
            }
        }
        // Reached only after Object's superclass (null) ends the walk without a match.
        throw new NoSuchFieldException("Field " + fieldName + " not found in " + clazz);
    }

    /**
     * Same superclass walk as findFieldInClass, but it starts at the runtime class of the object,
     * so a null object throws NullPointerException before any lookup.
     */
    public static Field findFieldInObject(Object object, String fieldName) throws NoSuchFieldException {
        Class<?> current = object.getClass();
        while (current != null) {
            try {
                Field field = current.getDeclaredField(fieldName);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                return field;
            } catch (NoSuchFieldException e) {
                current = current.getSuperclass();
            }
        }
        throw new NoSuchFieldException("Field " + fieldName + " not found in " + object.getClass());
    }

    /**
     * Returns the most-derived declared method whose name and exact parameter types match,
     * searching superclasses in turn. Interfaces are not searched, and the method is made
     * accessible.
     */
    public static Method findMethodInClass(Class<?> clazz, String methodName, Class<?>... parameterTypes) throws NoSuchMethodException {
        for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
            try {
                Method method = current.getDeclaredMethod(methodName, parameterTypes);
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return method;
            } catch (NoSuchMethodException e) {
            }
        }
        throw new NoSuchMethodException("Method " + methodName + " with parameters " + Arrays.asList(parameterTypes) + " not found in " + clazz);
    }

    /**
     * Same as findMethodInClass, starting from the object's runtime class.
     */
    public static Method findMethodInObject(Object object, String methodName, Class<?>... parameterTypes) throws NoSuchMethodException {
        Class<?> current = object.getClass();
        while (current != null) {
            try {
                Method method = current.getDeclaredMethod(methodName, parameterTypes);
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return method;
            } catch (NoSuchMethodException e) {
                current = current.getSuperclass();
            }
        }
        throw new NoSuchMethodException("Method " + methodName + " with parameters " + Arrays.asList(parameterTypes) + " not found in " + object.getClass());
    }

    /**
     * Looks for a declared constructor with these parameter types on the object's class, then on
     * each superclass. A match found higher up therefore builds the superclass type, not the
     * object's own class.
     */
    public static Constructor<?> findConstructor(Object object, Class<?>... parameterTypes) throws NoSuchMethodException {
        Class<?> current = object.getClass();
        while (current != null) {
            try {
                Constructor<?> constructor = current.getDeclaredConstructor(parameterTypes);
                if (!constructor.isAccessible()) {
                    constructor.setAccessible(true);
                }
                return constructor;
            } catch (NoSuchMethodException e) {
                current = current.getSuperclass();
            }
        }
        throw new NoSuchMethodException("Constructor with parameters " + Arrays.asList(parameterTypes) + " not found in " + object.getClass());
    }

    /**
     * Resolves the ActivityThread instance in two steps. It first calls the static
     * currentActivityThread, loading the class by name when none is passed. Only if that yields
     * null and a context is given does it read the context's mLoadedApk field and then that
     * object's mActivityThread field.
     */
    public static Object getActivityThread(Context context, Class<?> activityThread) {
        try {
            if (activityThread == null) {
                activityThread = Class.forName("android.app.ActivityThread");
            }
            Method method = activityThread.getMethod("currentActivityThread");
            method.setAccessible(true);
            Object currentActivityThread = method.invoke(null);
            if (currentActivityThread == null && context != null) {
                // getField finds public fields only, unlike the getDeclaredField lookup one step
                // later.
                Field loadedApkField = context.getClass().getField("mLoadedApk");
                loadedApkField.setAccessible(true);
                Object loadedApk = loadedApkField.get(context);
                Field activityThreadField = loadedApk.getClass().getDeclaredField("mActivityThread");
                activityThreadField.setAccessible(true);
                currentActivityThread = activityThreadField.get(loadedApk);
            }
            return currentActivityThread;
        } catch (Throwable t) {
            return null;
        }
    }

    // Maps an error code to a user-facing message; some codes append the detail text.
    public static String getErrorMessage(Context context, int errorCode, String errorDetail) {
        // Default message for every code not matched below; the codes that append detail also use
        // this text.
        int resourceId = R.string.error_tips;
        if (errorCode == 1003) {
            resourceId = R.string.COMMON_NET_ERROR;
        } else if (errorCode == 2001 || errorCode == 3002 || errorCode == 3003) {
            // For storage-type codes the available space is logged, then compared with 10.0 to
            // choose between the low-space message and the generic I/O message.
            Logger.debug("" + StorageUtils.getAvailableSpace(context));
            if (StorageUtils.getAvailableSpace(context) < 10.0f) {
                resourceId = R.string.LOW_MEMORY;
            } else {
                resourceId = R.string.UNKNOWN_IO_ERROR;
            }
        } else if (errorCode == 3005) {
            resourceId = R.string.COMMON_NET_ERROR;
        } else {
            if (errorCode == 3006) {
                // Codes 3006, 5006, 4005 and 6005 return the default text, a newline, then
                // errorDetail; a null detail is appended as the text "null".
                return context.getResources().getString(resourceId) + "\n" + errorDetail;
            } else if (errorCode == 5002 || errorCode == 5003) {
                Logger.debug("" + StorageUtils.getAvailableSpace(context));
                if (StorageUtils.getAvailableSpace(context) < 10.0f) {
                    resourceId = R.string.LOW_MEMORY;
                } else {
                    resourceId = R.string.UNKNOWN_IO_ERROR;
                }
            } else if (errorCode == 5005) {
                resourceId = R.string.COMMON_NET_ERROR;
            } else {
                if (errorCode == 5006) {
                    return context.getResources().getString(resourceId) + "\n" + errorDetail;
                } else if (errorCode == 9001) {
                    return "储存权限不足,请开启存储权限";
                } else {
                    if (errorCode == 9002) {
                        // Code 9002 deliberately yields an empty message.
                        return "";
                    }
                    // The nested switches check the 4xxx codes, then the 6xxx codes, then the 7xxx
                    // codes. A code not listed in any of them keeps the default resource id.
                    switch (errorCode) {
                        case 4002:
                        case 4003:
                            Logger.debug("" + StorageUtils.getAvailableSpace(context));
                            if (StorageUtils.getAvailableSpace(context) < 10.0f) {
                                resourceId = R.string.LOW_MEMORY;
                                break;
                            } else {
                                resourceId = R.string.UNKNOWN_IO_ERROR;
                                break;
                            }
                        case 4004:
                            resourceId = R.string.COMMON_NET_ERROR;
                            break;
                        case 4005:
                            return context.getResources().getString(resourceId) + "\n" + errorDetail;
                        default:
                            switch (errorCode) {
                                case 6002:
                                case 6003:
                                    Logger.debug("" + StorageUtils.getAvailableSpace(context));
                                    if (StorageUtils.getAvailableSpace(context) < 10.0f) {
                                        resourceId = R.string.LOW_MEMORY;
                                        break;
                                    } else {
                                        resourceId = R.string.UNKNOWN_IO_ERROR;
                                        break;
                                    }
                                case 6004:
                                    resourceId = R.string.COMMON_NET_ERROR;
                                    break;
                                case 6005:
                                    return context.getResources().getString(resourceId) + "\n" + errorDetail;
                                default:
                                    switch (errorCode) {
                                        case 7001:
                                            resourceId = R.string.NEWAPK_NONEXIST;
                                            break;
                                        case 7002:
                                            resourceId = R.string.NEWAPK_INVALID;
                                            break;
                                        case 7003:
                                            // Code 7003 returns a fixed literal instead of a
                                            // resource string.
                                            return "应用安装失败,请手动重启应用后再试";
                                    }
                            }
                    }
                }
            }
        }
        return context.getResources().getString(resourceId);
    }

    public static String trimVersion(String version) {
        String[] strings = version.split("\\.");
        if (strings.length > 3) {
            return strings[0] + "." + strings[1] + "." + strings[2];
        }
        return version;
    }

    /**
     * Returns -1, 0 or 1. A null or empty first argument always gives -1, even if the second is
     * also empty. Each part is parsed as an int, so a non-numeric part throws
     * NumberFormatException to the caller.
     */
    public static int compareVersions(String version1, String version2) {
        if (version1 == null || version1.isEmpty()) {
            return -1;
        }
        if (version2 == null || version2.isEmpty()) {
            return 1;
        }
        List<String> parts1 = splitVersion(version1);
        List<String> parts2 = splitVersion(version2);
        // The shorter list is padded with "0" parts so both have equal length. For example, "1.2"
        // against "1.2.0" compares [1,2,0] with [1,2,0] and gives 0.
        if (parts1.size() > parts2.size()) {
            int missing = parts1.size() - parts2.size();
            for (int i = 0; i < missing; i++) {
                parts2.add("0");
            }
        } else if (parts1.size() < parts2.size()) {
            int missing = parts2.size() - parts1.size();
            for (int i = 0; i < missing; i++) {
                parts1.add("0");
            }
        }
        // Parts are compared numerically left to right. For example, "1.10" against "1.9" gives 1
        // because 10 > 9, where a plain string compare would say otherwise.
        for (int i = 0; i < parts1.size(); i++) {
            int v1 = Integer.parseInt(parts1.get(i));
            int v2 = Integer.parseInt(parts2.get(i));
            if (v1 != v2) {
                if (v1 < v2) {
                    return -1;
                }
                return 1;
            }
        }
        return 0;
    }

    /**
     * Returns a growable ArrayList, because compareVersions appends padding to it.
     */
    static List<String> splitVersion(String version) {
        List<String> parts = new ArrayList<>();
        for (String part : version.split("\\.")) {
            parts.add(part);
        }
        return parts;
    }

    /**
     * All paths build on the external data path, for example a root "/storage/emulated/0" and
     * package "a.b" give "/storage/emulated/0/Android/data/a.b/files/".
     */
    public static String getFilesPath(Context context) {
        return getExternalDataPath(context) + "files/";
    }

    public static String getExternalDataPath(Context context) {
        return StorageUtils.getStorageRoot(context) + "/Android/data/" + getAppPackageName(context) + "/";
    }

    public static String getVersionDirPath(Context context) {
        return getExternalDataPath(context) + "files/Ver/";
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Returns the installed versionName of this package, or "" when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("获取内置版本版本号异常", e);
        }
        if (packageInfo == null) {
            return "";
        }
        return packageInfo.versionName;
    }

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // When there is no active network, getActiveNetworkInfo returns null, and the
            // resulting NullPointerException is caught and turned into false.
            return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().isConnected();
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Opens this app's system details screen. The context must be an Activity, otherwise the cast
     * throws. Request code 123 comes back to that Activity's onActivityResult.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        ((Activity) context).startActivityForResult(intent, 123);
    }

    public static void resetCounter() {
        counter = 0;
    }

    /**
     * Posts an error message (what 100) to the UpdateManager, carrying the code in arg1 and an
     * optional payload in obj.
     */
    public static void sendHandlerMessage(int errorCode, Object obj) {
        Message msg = new Message();
        msg.what = 100;
        msg.arg1 = errorCode;
        msg.obj = obj;
        UpdateManager.getInstance().sendMessage(msg);
    }

    /**
     * Posts a progress message (what 1), with the stage in arg1 and arg2 scaled to 0..10000. For
     * example, 250 of 1000 gives 2500.
     */
    public static void sendProgress(Context context, int stage, long progress, long total, String textName) {
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = stage;
        // The division is done in float. With total 0 and progress 0 it is NaN and casts to 0,
        // which the check below then replaces with 10000.
        msg.arg2 = (int) (progress * 10000.0F / total);
        if (progress == total) {
            msg.arg2 = 10000;
        }
        try {
            // textName is looked up as a string resource by name; any lookup failure leaves an
            // empty label.
            msg.obj = context.getResources().getString(ResourceUtils.getResourceId(context, textName, ResourceUtils.ResourceType.string));
        } catch (Exception e) {
            msg.obj = "";
        }
        UpdateManager.getInstance().sendMessage(msg);
    }

    public static String addAffixes(String str) {
        return prefix + str + suffix;
    }

    public static String encrypt(String str, boolean skipAffixes) {
        return Crypto.encrypt(skipAffixes ? str : addAffixes(str));
    }

    /**
     * Returns false and posts an error only when the logo stage is done and the update state is
     * download-failed or parse-failed; every other case returns true.
     */
    public static boolean checkUpdateStatus() {
        if (!GameConfig.isLogoDone) {
            return true;
        }
        if (GameConfig.updateState == ServerConfig.Versoin_Download_Failed) {
            // Without a positive base the code is 1001. Otherwise it is shifted into the base's
            // range, for example base 2 gives 1001002.
            sendHandlerMessage(ErrorCodes.base <= 0 ? 1001 : ErrorCodes.base + 1001000, null);
            return false;
        } else if (GameConfig.updateState != ServerConfig.Versoin_Parse_Failed) {
            return true;
        } else {
            sendHandlerMessage(1002, null);
            return false;
        }
    }

    /**
     * Returns the telephony device id; any exception, such as a missing phone-state permission,
     * gives "".
     */
    @SuppressLint({"MissingPermission"})
    public static String getDeviceId2(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds a report of the platform id, type, device id, hashed device id, brand-model string
     * and app version name. It form-encodes the report and uploads it to GameConfig.apiBaseUrl. A
     * null context sends nothing.
     */
    public static void reportMobileData(Context context, String type) {
        if (context == null) {
            return;
        }
        Map<String, String> kv = new HashMap<String, String>();
        kv.put("action", "mobileData");
        kv.put("platform", "" + GameConfig.platformId);
        kv.put("type", type);
        kv.put("mobile", getDeviceId2(context));
        kv.put("phoneId", getHashedDeviceId(context));
        kv.put("model", DeviceInfo.getDeviceBrand() + "-" + DeviceInfo.getSystemModel());
        kv.put("apkVerisonName", getVersionName(context));
        // getBytes without a charset encodes with the platform default; the query text is already
        // URL-encoded.
        byte[] body = buildQueryString(kv, "utf-8").toString().getBytes();
        Logger.upload(GameConfig.apiBaseUrl, body);
    }

    /**
     * Joins entries as key=value pairs separated by "&". Only values are URL-encoded and null
     * values become empty. Pair order follows the map's iteration order, which for a HashMap is
     * unspecified.
     */
    public static StringBuffer buildQueryString(Map<String, String> map, String charset) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                stringBuffer.append(key);
                stringBuffer.append("=");
                stringBuffer.append(URLEncoder.encode(value == null ? "" : value, charset));
                stringBuffer.append("&");
            }
            // Drops the trailing "&". On an empty map this index is -1 and throws, so the catch
            // returns an empty buffer.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer;
    }

    // Hashes the device id, a build-property fingerprint and the Android id into an upper-case hex string.
    public static String getHashedDeviceId(Context context) {
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The device id is read only when READ_PHONE_STATE is granted; otherwise it stays
            // empty and the hash input starts with the fingerprint.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                imei = telephonyManager.getDeviceId();
            }
            // Each build string contributes one digit, its length modulo 10. For example, a BOARD
            // of 13 characters adds "3", giving "35" plus 13 digits.
            String buildFingerprint = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
            String input = imei + buildFingerprint + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance("");
            } catch (NoSuchAlgorithmException e) {
                Logger.error("", e);
            }
            digest.update(input.getBytes(), 0, input.length());
            byte[] messageDigest = digest.digest();
            String hexString = "";
            for (int i = 0; i < messageDigest.length; i++) {
                // Masks the signed byte to 0..255 and zero-pads values up to 15, so 0x0A becomes
                // "0a" and every byte yields two hex digits.
                int value = messageDigest[i] & 255;
                if (value <= 15) {
                    hexString = hexString + "0";
                }
                hexString += Integer.toHexString(value);
            }
            return hexString.toUpperCase();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Keeps the screen on and hides the status and navigation bars in sticky immersive mode.
     */
    public static void setFullscreen(Context context) {
        if (context == null) {
            return;
        }
        try {
            Activity activity = (Activity) context;
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            // From Android P, content is allowed into display cutouts on the short edges, and the
            // hide flags are OR-ed in again after the attribute change.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                activity.getWindow().setAttributes(lp);
                activity.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        } catch (Exception e) {
        }
    }
}
