/*
 * Builds the package's launch intent and starts it in a fresh task, with CLEAR_TASK removing this
 * task's activities, then quits the running game.
 */
package my.alvinex.common.progress;

import android.content.Intent;
import android.view.View;

/**
 * 立即重启 in the restart tip: starts the app anew so the update takes effect.
 */
class RestartClickListener implements View.OnClickListener {
    final UpdateProgressPanel panel;

    RestartClickListener(UpdateProgressPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        Intent intent = panel.context.getPackageManager().getLaunchIntentForPackage(panel.context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The new launch is requested before quitGame, while the panel's context is still in use.
        panel.context.startActivity(intent);
        panel.quitGame();
    }
}
