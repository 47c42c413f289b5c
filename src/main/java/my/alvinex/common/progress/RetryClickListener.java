/*
 * Leaves the retry logic to the panel's handleLoadFailure; the error window is not hidden here.
 */
package my.alvinex.common.progress;

import android.view.View;

/**
 * 重试 in the error window: retries the failed step.
 */
class RetryClickListener implements View.OnClickListener {
    final UpdateProgressPanel panel;

    RetryClickListener(UpdateProgressPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.handleLoadFailure();
    }
}
