/*
 * Stateless percent math over shared config values.
 */
package my.alvinex.common.progress;

import my.alvinex.common.config.GameConfig;

/**
 * Where each progress stage ends on the overall bar (percent).
 */
class ProgressCalculator {
    /** The Android side's share of the whole download, in percent. */
    static float getTotalProgress() {
        // An unknown total, including 0, gives the Android side the whole bar and avoids dividing
        // by zero.
        if (GameConfig.downloadSize <= 0) {
            return 100;
        }
        // 30 of 120 gives 25, and a share above the total is capped at 100.
        return Math.min(100, 100 * GameConfig.androidDownloadSize / GameConfig.downloadSize);
    }

    /**
     * Android update stages (stage codes below 80) each end 10 points above their code; the Unity
     * stages (80 and up) run to 100. The end never lies behind the current progress.
     */
    static float getStageProgress(int current, int stage) {
        if (stage >= 80) {
            return 100;
        }
        // current 45 at stage 40 gives 50, while current 60 at stage 40 stays 60.
        return Math.max(current, Math.min(100, stage + 10));
    }
}
