/*
 * Wraps the activity's Transferred call as a Runnable, so MainActivityBase can post it and have it
 * run later on the thread that handles the post.
 */
package my.alvinex.common;

/**
 * Posted from MainActivityBase.onCreate: calls the Transferred hook once the activity is up.
 */
class DelayedStartTask implements Runnable {
    final MainActivityBase activity;

    DelayedStartTask(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.Transferred();
    }
}
