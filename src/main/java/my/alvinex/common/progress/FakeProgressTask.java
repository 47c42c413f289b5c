/*
 * Adds nothing to ProgressTask; it only gives the splash ticker a class of its own.
 */
package my.alvinex.common.progress;

/**
 * Ticks the splash bar's handler every 50 ms.
 */
class FakeProgressTask extends ProgressTask {
    FakeProgressTask(UpdateProgressPanel panel) {
        super(panel);
    }
}
