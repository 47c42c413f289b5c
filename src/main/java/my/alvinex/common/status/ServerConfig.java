package my.alvinex.common.status;

/**
 * Startup update states (GameConfig.updateState) and the progress panel's layout modes.
 */
public enum ServerConfig {
    Normal, UnitySplash, UnityUpdate,
    Version_Loading, Version_Load_Success, Versoin_Download_Failed, Versoin_Parse_Failed,
    sourceAPK_Unzip_Success, sourceAPK_Unzip_Failed,
    so_Loading, so_Load_Success, so_Load_Failed,
    androidAssest_Success, androidAssest_failed,
    dex_Load_Success, dex_Load_Failed,
    NecessaryRes_Load_Success, NecessaryRes_Load_Failed,
    unzip_reszip_failed, apkInstallFailed
}
