/*
 * Measures the time since the last recorded resume and reports it as a duration event.
 * lastResumeTime starts at 0, so reportResumeDuration returns early until recordResumeTime has run
 * once.
 */
package sdk.session;

import java.util.HashMap;
import sdk.util.LogUtil;

public class GameDurationHelper {
    static {
        new HashMap<>();
    }

    private static long lastResumeTime = 0;

    public static void reportResumeDuration() {
        if (lastResumeTime <= 0) {
            LogUtil.info("GameDurationHelper", "GAME_RESUME_LAST_TIME <=0");
            return;
        }
        long currentTime = System.currentTimeMillis();
        // lastResumeTime is not reset here, so a second call measures from the same resume again.
        long duration = currentTime - lastResumeTime;

        // Example: a resume at 10000 ms and a report at 12500 ms give 2500, below 3000, so nothing
        // is sent.
        if (duration < 3 * 1000) {
            LogUtil.info("GameDurationHelper", "ignore this time while duration is less than 3s");
        } else {
            EventReporter.reportDuration(duration);
        }
    }

    public static void recordResumeTime() {
        lastResumeTime = System.currentTimeMillis();
    }
}
