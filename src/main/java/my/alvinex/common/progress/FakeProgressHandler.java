/*
 * Each message recomputes the bar from the elapsed time instead of adding a fixed step, so late
 * ticks do not slow it. For example, 500 ms with splashSpeed 2 passes 100 to advance.
 */
package my.alvinex.common.progress;

import android.os.Message;

import my.alvinex.common.config.GameConfig;

/**
 * The splash bar: it fills at GameConfig.splashSpeed percent a second from startTime, and sends
 * 93 when full.
 */
class FakeProgressHandler extends UpdateHandler {
    final long startTime;

    FakeProgressHandler(UpdateProgressPanel panel, long startTime) {
        super(panel);
        this.startTime = startTime;
    }

    @Override
    public void handleMessage(Message msg) {
        advance((System.currentTimeMillis() - startTime) * GameConfig.splashSpeed / 10f, 81, "正在初始化");
    }
}
