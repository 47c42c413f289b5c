/*
 * Holds process-wide settings and startup progress flags as public static fields, so every reader
 * and writer in the process shares one copy and nothing guards concurrent access. UpdateConfig
 * writes several of these values while it parses the server version config. It also reads cpuAbi
 * to pick the name of the hot library archive.
 */
package my.alvinex.common.config;

import my.alvinex.common.status.ServerConfig;

public class GameConfig {
    public static int platformId;

    public static boolean isDebugMode;

    public static int buildType;

    public static boolean isSilentUpdate;

    /**
     * It is boxed, so unlike the other flags it can hold null.
     */
    public static Boolean isAutoUpdate = true;

    /**
     * UpdateConfig checks only for the exact value "x86", which selects hotLib_x86.zip; any other
     * value selects hotLib.zip.
     */
    public static String cpuAbi = "arm";

    public static String defaultPackageName = "";

    public static String versionName = "";

    public static String sessionId = "";

    public static int voiceVersion = 2;

    public static int commonLibVersion = 1;

    public static boolean isUpdating = false;

    public static String appChannel = "";

    //首，次包
    public static String[] preloadZipPaths = new String[] {
        "/assets" + "/" + "First.zip",
        "/assets" + "/" + "Second.zip"
    };

    public static String specialResPath = "/assets" + "/" + "SpecialRes.zip";

    public static String resourceListPath = "/assets" + "/" + "ResourceList.txt";

    public static ServerConfig updateState;

    public static boolean isVersionLoaded = false;

    public static boolean isDownloadSizeLoaded = false;

    public static boolean isLogoDone = false;

    public static boolean isNecessaryResLoaded = false;

    public static boolean isSourceApkUnzipped = false;

    public static boolean isSoLoaded = false;

    public static boolean isAssetsLoaded = false;

    public static boolean isDexLoaded = false;

    /**
     * The server's isOpenPush turns this off only when it is the string "0". Any other non-empty
     * value turns it on.
     */
    public static boolean isPushEnabled = true;

    public static boolean isDexUpdated = false;

    public static int restartAfterUpdate = 0;

    public static boolean isPreloadUnzipped = true;

    public static int showUpdateWndSize = 5;

    public static boolean isWifiOnly = false;

    /**
     * It starts at 999, but every UpdateConfig parse overwrites it, and sets 99999 when the config
     * lacks dexLimitLevel or leaves it empty.
     */
    public static int dexLimitLevel = 999;

    public static float backgroundPackageSize = 0;

    public static boolean isLargeUpdate = false;

    public static float downloadSize = 0f;

    public static float androidDownloadSize = 0f;

    public static float resourceDownloadSize = 0f;

    public static float progressMax = 50;

    public static String apiBaseUrl = "http://api.example/api";

    public static int scriptingBackend = 0;

    public static String targetAssetsVersion = "";

    public static String targetLibVersion = "";

    /**
     * A non-empty integer under updateSpeed replaces this value. A value that fails to parse is
     * ignored, so 20 stays.
     */
    public static int updateSpeed = 20;

    public static int splashSpeed = 50;

    /**
     * The version config text as fetched, handed to Unity by GetServerConfigData.
     */
    public static String serverConfigData = "";

    public static int useFrame = 0;
}
