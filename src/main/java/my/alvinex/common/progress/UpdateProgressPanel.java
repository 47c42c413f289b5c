/*
 * Runs the update and splash screen of one activity: it binds that activity's views by name,
 * chooses which windows are shown, and drives a progress bar, a progress label and error, restart
 * and update prompts. Progress is kept as a percentage in progress, while the bar is fed one
 * hundred times that value. Stage reports pass through onStageProgress, which lets one stage at a
 * time drive animateProgressTo. Two timers run beside this: refreshTimer ticks once a second, and
 * progressTimer runs a progress task every 50 ms. The tasks, handlers and click listeners it
 * builds all receive this panel, and most methods use views that initWithMode must have bound
 * first.
 */
package my.alvinex.common.progress;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.commonlib.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import my.alvinex.common.config.GameConfig;
import my.alvinex.common.config.ResourceUtils;
import my.alvinex.common.status.ServerConfig;
import my.alvinex.common.version.UpdateConfigFile;
import my.alvinex.common.device.CommonUtils;
import my.alvinex.common.device.Logger;
import my.alvinex.common.device.download.DownloadHelper;
import my.alvinex.common.update.UpdateManager;
import my.alvinex.common.update.manager.ApkInstallManager;
import my.alvinex.common.update.manager.DexManager;
import my.alvinex.common.update.manager.NecessaryResourceLoader;
import my.alvinex.common.update.manager.ResourceUnzipManager;
import my.alvinex.common.update.manager.SoManager;
import my.alvinex.common.update.manager.ApkPatchManager;
import my.alvinex.common.update.manager.base.ContextualSingleton;

public class UpdateProgressPanel {

    Context context;
    Activity activity;

    public ImageView logoView;

    public RelativeLayout firstWindow;

    public RelativeLayout updateTipWindow;
    public RelativeLayout updateLoadingWindow;

    public ProgressBar progressBar;
    public TextView progressLabel;

    public ImageView loadingIcon;

    public RelativeLayout restartTipWindow;
    public RelativeLayout quitGameWindow;
    public Button restartButton, restartLaterButton, quitButton, cancelQuitButton;

    public TextView updateDescView;
    public Button updateButton;
    public Button updateCancelButton;

    public RelativeLayout errorTipWindow;
    public TextView errorCodeView, errorDescView;
    public Button errorButton;
    /**
     * Holds the result of configureErrorButton for the error now shown: 0 retry, 1 quit, 2 open
     * settings.
     */
    private int errorAction;

    Handler callbackHandler;
    /**
     * The highest value updateProgressBar has accepted, so the bar never moves backwards;
     * resetProgress sets it back to zero.
     */
    private float lastProgress;

    private static UpdateProgressPanel instance;

    private Timer refreshTimer;
    /**
     * Static, so it survives new inits and is set only once; updateSpeedText measures the average
     * speed from this moment.
     */
    private static long startTime;
    /**
     * Stages that reported partial progress in the order they arrived; the first entry is the one
     * allowed to drive the bar.
     */
    private List<Integer> pendingIds = new LinkedList<Integer>();
    /**
     * The stage now driving the bar; -1 after the queue empties, 0 after resetProgress. Both let
     * the next new stage take over, since onStageProgress only defers when this is above 0.
     */
    private Integer currentId = -1;

    protected final int STATE_INIT = 0, STATE_LOADING = 1, STATE_DONE = 2;
    private long lastUpdateTime = 0;
    TimerTask refreshTask = new RefreshTask(this);
    private float downloadSpeed = 0;
    /**
     * Kept between calls: updateSpeedText leaves it unchanged when the computed speed is zero.
     */
    private String speedText = "0KB/s";

    /**
     * 根据传入的模式显示不同的界面
     * @param context 上下文
     * @param callbackHandler 回调Handler
     * @param mode   ServerConfig
     */
    public void initWithMode(Context context, Handler callbackHandler, ServerConfig mode) {
        this.context = context;
        this.callbackHandler = callbackHandler;
        // The cast requires the context to be an Activity; a plain context fails here with a
        // ClassCastException.
        this.activity = (Activity) context;
        CommonUtils.setFullscreen(activity);

        // Each view is found by its resource name, so the activity's layout must already be set
        // and hold every name. The listener calls below do no null checks.
        logoView = (ImageView) activity.findViewById(ResourceUtils.getResourceId(context, "logo", ResourceUtils.ResourceType.id));

        firstWindow = (RelativeLayout) activity.findViewById(ResourceUtils.getResourceId(context, "FirstActivityWnd", ResourceUtils.ResourceType.id));
        updateLoadingWindow = (RelativeLayout) activity.findViewById(ResourceUtils.getResourceId(context, "updateloadingWnd", ResourceUtils.ResourceType.id));

        progressBar = (ProgressBar) activity.findViewById(ResourceUtils.getResourceId(context, "downProgressBar", ResourceUtils.ResourceType.id));

        progressLabel = (TextView) activity.findViewById(ResourceUtils.getResourceId(context, "downProgressLabel", ResourceUtils.ResourceType.id));

        loadingIcon = (ImageView) activity.findViewById(ResourceUtils.getResourceId(context, "loading_rotate", ResourceUtils.ResourceType.id));

        updateTipWindow = (RelativeLayout) activity.findViewById(ResourceUtils.getResourceId(context, "updateTipWnd", ResourceUtils.ResourceType.id));
        restartTipWindow = (RelativeLayout) activity.findViewById(ResourceUtils.getResourceId(context, "restartTipWnd", ResourceUtils.ResourceType.id));
        quitGameWindow = (RelativeLayout) activity.findViewById(ResourceUtils.getResourceId(context, "quitGameWnd", ResourceUtils.ResourceType.id));

        restartButton = (Button) activity.findViewById(ResourceUtils.getResourceId(context, "btnrestart", ResourceUtils.ResourceType.id));
        restartLaterButton = (Button) activity.findViewById(ResourceUtils.getResourceId(context, "btnrestartlater", ResourceUtils.ResourceType.id));
        quitButton = (Button) activity.findViewById(ResourceUtils.getResourceId(context, "btnQuit", ResourceUtils.ResourceType.id));
        cancelQuitButton = (Button) activity.findViewById(ResourceUtils.getResourceId(context, "btnCancelQuit", ResourceUtils.ResourceType.id));

        updateDescView = (TextView) activity.findViewById(ResourceUtils.getResourceId(context, "updateDesc", ResourceUtils.ResourceType.id));

        errorTipWindow = (RelativeLayout) activity.findViewById(ResourceUtils.getResourceId(context, "errorTipWnd", ResourceUtils.ResourceType.id));
        errorCodeView = (TextView) activity.findViewById(ResourceUtils.getResourceId(context, "errorTip_code", ResourceUtils.ResourceType.id));
        errorDescView = (TextView) activity.findViewById(ResourceUtils.getResourceId(context, "errorTip_desc", ResourceUtils.ResourceType.id));
        errorButton = (Button) activity.findViewById(ResourceUtils.getResourceId(context, "errorTip_btn", ResourceUtils.ResourceType.id));

        updateButton = (Button) activity.findViewById(ResourceUtils.getResourceId(context, "btnupdate", ResourceUtils.ResourceType.id));

        restartButton.setOnClickListener(new RestartClickListener(this));
        restartLaterButton.setOnClickListener(new RestartLaterClickListener(this));
        cancelQuitButton.setOnClickListener(new CancelQuitClickListener(this));
        quitButton.setOnClickListener(new QuitGameClickListener(this));

        updateButton.setOnClickListener(new UpdateClickListener(this));

        updateCancelButton = (Button) activity.findViewById(ResourceUtils.getResourceId(context, "btnupdateCancel", ResourceUtils.ResourceType.id));
        updateCancelButton.setOnClickListener(new UpdateCancelClickListener(this));

        // Any other ServerConfig value leaves every window's visibility as the layout set it.
        if (mode == ServerConfig.Normal) {
            showNormalLayout();
        } else if (mode == ServerConfig.UnitySplash) {
            showSplashLayout();
        } else if (mode == ServerConfig.UnityUpdate) {
            showUnityUpdateLayout();
        }
        // On the first init only; later inits keep the earlier start, so the speed stays an
        // average over the whole session.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        // refreshTask is a single instance, and a TimerTask can be scheduled only once. This guard
        // stops a second init from scheduling it again. The first tick comes after 1.5 s, then one
        // every second.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.schedule(refreshTask, 1500, 1000);
        }
    }

    public void init(Context context, Handler callbackHandler) {
        initWithMode(context, callbackHandler, ServerConfig.Normal);
    }

    /**
     * Created on first call and reused after that, so views, timers and progress carry over
     * between init calls.
     */
    public static UpdateProgressPanel getInstance() {
        if (instance == null)
            instance = new UpdateProgressPanel();
        return instance;
    }

    /**
     * Hides every window and the spinner but leaves the logo as it is.
     */
    public void showNormalLayout() {
        firstWindow.setVisibility(View.INVISIBLE);
        updateTipWindow.setVisibility(View.INVISIBLE);
        updateLoadingWindow.setVisibility(View.INVISIBLE);
        loadingIcon.setVisibility(View.INVISIBLE);
        restartTipWindow.setVisibility(View.INVISIBLE);
        errorTipWindow.setVisibility(View.INVISIBLE);
        quitGameWindow.setVisibility(View.INVISIBLE);
    }

    public void showLogo() {
        logoView.setVisibility(View.INVISIBLE);
        firstWindow.setVisibility(View.VISIBLE);
    }

    /**
     * Shrinks the logo to zero scale so a later animation can grow it, then starts the fake
     * progress through resetAndStart.
     */
    public void showSplashLayout() {

        firstWindow.setVisibility(View.VISIBLE);

        logoView.setScaleX(0.0f);
        logoView.setScaleY(0.0f);
        updateTipWindow.setVisibility(View.INVISIBLE);
        updateLoadingWindow.setVisibility(View.INVISIBLE);
        loadingIcon.setVisibility(View.INVISIBLE);
        restartTipWindow.setVisibility(View.INVISIBLE);
        errorTipWindow.setVisibility(View.INVISIBLE);
        quitGameWindow.setVisibility(View.INVISIBLE);

        resetAndStart();
    }

    public void showUnityUpdateLayout() {

        firstWindow.setVisibility(View.VISIBLE);
        updateLoadingWindow.setVisibility(View.VISIBLE);

        logoView.setScaleX(0.0f);
        logoView.setScaleY(0.0f);
        updateTipWindow.setVisibility(View.INVISIBLE);
        updateLoadingWindow.setVisibility(View.INVISIBLE);
        loadingIcon.setVisibility(View.INVISIBLE);
        restartTipWindow.setVisibility(View.INVISIBLE);
        errorTipWindow.setVisibility(View.INVISIBLE);
        quitGameWindow.setVisibility(View.INVISIBLE);

        startProgressTimer();
    }

    int resetValue = 0;

    private void resetAndStart() {
        resetValue = 0;
        showInitialProgress();
    }

    TimerTask progressTask;
    Timer progressTimer;
    Handler updateHandler;
    /**
     * The value the progress task works toward: 100 for fake progress, the calculator's total for
     * a real update.
     */
    float targetProgress = 100.0f;
    public float progressRate = 30.0f;
    public boolean paused = false;

    /**
     * Begins the real-update progress loop, paced by GameConfig.updateSpeed, with a tick every 50
     * ms.
     */
    private void startProgressTimer() {
        progressRate = GameConfig.updateSpeed;
        updateHandler = new UpdateHandler(this);
        // Any earlier progress timer is stopped first so only one loop runs; a cancelled Timer
        // cannot be reused, so a new one is made below.
        cancelTimers();
        // Moves progress one step, up to 100, so the bar starts just above its current value.
        if (progress < 100) {
            progress++;
        }
        progressTask = new ProgressTask(this);
        targetProgress = ProgressCalculator.getTotalProgress();
        progressTimer = new Timer();
        progressTimer.schedule(progressTask, 0, 50);
    }

    /**
     * This retries the step named by GameConfig.updateState. Download state and progress are
     * cleared first so the retried step starts from zero. If there is no update controller, the
     * error window is only hidden.
     */
    final void handleLoadFailure() {
        errorTipWindow.setVisibility(View.INVISIBLE);
        CommonUtils.resetCounter();
        UpdateConfigFile updateController = UpdateManager.getInstance().updateController;
        // Without a controller none of the retry paths below can run, so only the window and
        // counter are reset.
        if (updateController == null)
            return;
        DownloadHelper.reset();
        resetProgress();
        if (GameConfig.updateState == ServerConfig.Versoin_Download_Failed) {
            Logger.log("配置文件下载失败，重新下载");
            updateController.reload();
        } else if (GameConfig.updateState == ServerConfig.sourceAPK_Unzip_Failed) { //sourceApk 解压
            ContextualSingleton.getInstance(ApkPatchManager.class).unzipOriginalApk(updateController.remoteConfig.isOpenPush);
        } else if (GameConfig.updateState == ServerConfig.so_Load_Failed) { //load so
            ContextualSingleton.getInstance(SoManager.class).checkSoUpdate();
        } else if (GameConfig.updateState == ServerConfig.androidAssest_failed) { //assets目录
            ContextualSingleton.getInstance(ApkPatchManager.class).checkAndStart();
        } else if (GameConfig.updateState == ServerConfig.dex_Load_Failed) {
            ContextualSingleton.getInstance(DexManager.class).loadDex();
        } else if (GameConfig.updateState == ServerConfig.NecessaryRes_Load_Failed) {
            ContextualSingleton.getInstance(NecessaryResourceLoader.class).restart();
        } else if (GameConfig.updateState == ServerConfig.apkInstallFailed) {
            ContextualSingleton.getInstance(ApkInstallManager.class).retryInstall();
        } else if (GameConfig.updateState == ServerConfig.unzip_reszip_failed) {
            ContextualSingleton.getInstance(ResourceUnzipManager.class).retryUnzip();
        } else {
            // Any update state not listed here ends the process instead of retrying.
            System.exit(0);
        }
    }

    /**
     * Closes the activity and ends the process.
     */
    void quitGame() {
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public int lastStage = -1;

    /**
     * Runs a fake progress toward 100 paced by GameConfig.splashSpeed; the stage argument is not
     * used. phase and paused are reset so a rerun starts from its first phase, unpaused.
     */
    public void startFakeProgress(int stage) {
        progressRate = GameConfig.splashSpeed;
        phase = 0;
        paused = false;
        // The handler gets this run's own start time; the static startTime of the speed clock is
        // unaffected.
        final long runStartTime = System.currentTimeMillis();
        updateHandler = new FakeProgressHandler(this, runStartTime);
        // Stops the previous loop before a new Timer is scheduled, so two tasks never move the bar
        // at once.
        cancelTimers();
        progressTask = new FakeProgressTask(this);
        targetProgress = 100;
        progressTimer = new Timer();
        progressTimer.schedule(progressTask, 0, 50);
    }

    int phase = 0;


    public void updateDownloadProgress(int stage, float progress, float maxProgress, String text) {
        // Reports for stage 30 are ignored and leave the bar and label as they were.
        if (stage == 30) {
            return;
        }
        showProgressBar();
        showLoadingWindow();

        // The percentage is stored before the check below, so even a report that is then dropped
        // updates progress.
        setProgressValue((int) progress);

        // The bar holds percent times 100, so dividing by 100 gives the percent it shows; a report
        // below that is dropped so the bar never moves back.
        if (progress < (progressBar.getProgress() / 100.0f)) {
            return;
        }

        if (progress <= 100) {
            updateProgressBar(progress);
            // Shows the downloaded share of maxProgress: progress 25 and maxProgress 80 give 25 ×
            // 80 / 100, so the text reads "20.00MB/80.00MB".
            String progressText = text + "  " + String.format("%.2fMB/%.2fMB", this.progress * maxProgress / 100.0f, maxProgress);
            progressLabel.setText(progressText);
        }
    }

    public int stageStartProgress = 0;

    /**
     * Maps a stage's own progress, on a 0 to 10000 scale, into the overall percentage between
     * where the stage began and the value ProgressCalculator gives for it.
     */
    public void animateProgressTo(int stage, float progress, String text) {
        if (stage == 30) {
            return;
        }
        // A report for stage 80 that arrives after stage 92 is ignored, so it cannot reset the
        // stage's starting point.
        if (lastStage == 92 && stage == 80) {
            return;
        }
        // On a change of stage, the percentage reached so far becomes the new stage's starting
        // point.
        if (lastStage != stage) {
            stageStartProgress = this.progress;
            lastStage = stage;
        }

        showProgressBar();
        showLoadingWindow();

        float stageProgress = ProgressCalculator.getStageProgress(this.progress, stage);
        // For example, a start of 20, a calculator value of 60 and an input of 5000 give 20 + 40 ×
        // 5000 / 10000 = 40.
        progress = stageStartProgress + (stageProgress - stageStartProgress) * progress / 10000.0f;
        if (progress < (progressBar.getProgress() / 100.0f)) {
            return;
        }
        setProgressValue((int) progress);
        if (this.progress <= 100) {
            updateProgressBar(progress);
            // Same as the download label, but sized by GameConfig.downloadSize and followed by the
            // last computed speed.
            String progressText = text + "  " + String.format("%.2fMB/%.2fMB", this.progress * GameConfig.downloadSize / 100.0f, GameConfig.downloadSize) + "   " + speedText;
            progressLabel.setText(progressText);
        }
    }

    final void updateSpeedText() {
        long currentTime = System.currentTimeMillis();
        // Treats the sizes as MB: times 1024 gives KB, and times 1000 over elapsed milliseconds
        // gives per second. At progress 50, a combined size of 100 and 10 s elapsed, that is 0.5 ×
        // 100 × 1024 × 1000 / 10000 = 5120 KB/s.
        float speed = progress / 100.0f * (GameConfig.downloadSize + GameConfig.progressMax) * 1024 * 1000 / (currentTime - startTime);
        // Above 1000 KB/s the speed is shown in MB, so 5120 becomes "5.00M/s"; 1000 or less stays
        // in KB.
        if (speed > 1000) {
            speedText = String.format("%.2fM/s", speed / 1024);
        } else if (speed != 0) {
            speedText = String.format("%.2fKB/s", speed);
        }
        // Once progress reaches 100 the once-a-second refresh is stopped for good; a cancelled
        // Timer cannot be restarted.
        if (progress >= 100 && refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    /**
     * Takes progress scaled by 100; the raw value goes to the bar, then it is divided down for the
     * label. An input of 5000 shows "50%", and anything above 10099 is capped at 100.
     */
    public int updatePercent(int stage, int progress, String text) {
        showProgressBar();
        showLoadingWindow();
        setBarProgress(progress);
        progress = progress / 100;
        if (progress > 100) {
            progress = 100;
        }
        progressLabel.setText(text + "  " + progress + "%");
        return progress;
    }

    public void onStageProgress(int stage, int progress, String text) {
        // Integer division, so any input from 10000 to 10099 counts as the stage being finished.
        if (progress / 100 == 100) {
            animateProgressTo(stage, progress, text);
            if (pendingIds.contains(stage)) {
                // The cast makes this remove the stage value itself rather than the element at
                // that index.
                pendingIds.remove((Integer) stage);
                currentId = pendingIds.size() > 0 ? pendingIds.get(0) : -1;
            }
        } else {
            // A stage already queued but not current is ignored until it reaches the front or
            // finishes.
            if (currentId == stage || !pendingIds.contains(stage)) {
                if (currentId != stage) {
                    pendingIds.add(stage);
                    // A new stage is queued behind an active one and waits; with no active stage
                    // (0 or -1) it takes over at once.
                    if (currentId > 0)
                        return;
                    currentId = stage;
                }
                animateProgressTo(stage, progress, text);
            }
        }
    }

    /**
     * Scales the percentage by 100 for the bar and ignores anything below lastProgress, so the bar
     * only rises.
     */
    private void updateProgressBar(float progress) {
        if (progressBar != null) {
            if (progress < lastProgress) {
                return;
            }
            lastProgress = progress;
            progressBar.setProgress((int) (progress * 100));
        }
    }

    public int progress = 0;

    /**
     * Stores only the percentage; it does not touch the bar.
     */
    private void setProgressValue(int progress) {
        if (this.progress == progress) {
            return;
        }
        this.progress = progress;
    }

    private void setBarProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    private void showProgressBar() {
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the button label and returns the action showError stores: 7003 gives 1, 9001 or 9002
     * give 2, and every other code gives 0.
     */
    public int configureErrorButton(int errorCode) {
        if (errorCode == 7003) {
            errorButton.setText("退   出");
            return 1;
        } else if (errorCode == 9001 || errorCode == 9002) {
            errorButton.setText("立即开启");
            return 2;
        }
        errorButton.setText("重   试");
        return 0;
    }

    public void showError(int errorCode, Object obj) {
        // While an error is shown, later errors are dropped; handleLoadFailure hides the window,
        // so the next failure can be shown.
        if (errorTipWindow.getVisibility() == View.VISIBLE) {
            return;
        }
        hideLoadingIcon();
        errorTipWindow.setVisibility(View.VISIBLE);

        if (obj == null) {
            errorDescView.setText(CommonUtils.getErrorMessage(context, errorCode, null));
        } else {
            errorDescView.setText(CommonUtils.getErrorMessage(context, errorCode, obj.toString()));
        }
        errorCodeView.setText(String.format("%s (%d)", context.getResources().getString(R.string.error_code), errorCode));
        // The returned action decides the listener: 0 retries, 2 opens settings, anything else
        // quits.
        errorAction = configureErrorButton(errorCode);
        if (errorAction == 0) {
            errorButton.setOnClickListener(new RetryClickListener(this));
        } else if (errorAction == 2) {
            errorButton.setOnClickListener(new OpenSettingsClickListener(this));
        } else {
            errorButton.setOnClickListener(new QuitClickListener(this));
        }

        // Grows the window from its centre while it fades in over 300 ms; the update and restart
        // prompts use the same effect.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.f, 1.f, 0.f, 1.f,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.f, 1.f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(300);
        errorTipWindow.startAnimation(animationSet);
    }

    public void showUpdateTip(float downloadSize, boolean isWifi) {

        // A null icon means initWithMode has not bound the views yet, so the prompt is skipped.
        if (loadingIcon == null) {
            Log.e("Android", "界面未加载");
            return;
        }
        loadingIcon.setVisibility(View.INVISIBLE);
        updateTipWindow.setVisibility(View.VISIBLE);
        // Requires that UpdateManager already holds a controller with a loaded remote config.
        final String version = "" + UpdateManager.getInstance().updateController.remoteConfig.resVersion;
        String desc;
        if (!isWifi) {
            desc = String.format("游戏版本已更新至%s，更新包大小为<font color=\"#11ca60\">%.2fMB</>，检测到您当前为<font color=\"#11ca60\">非wifi网络</>，是否立刻更新?", version, downloadSize);
        } else {
            desc = String.format("游戏版本已更新至%s，更新包大小为<font color=\"#11ca60\">%.2fMB</>，检测到您当前为<font color=\"#11ca60\">wifi网络</>，是否立刻更新?", version, downloadSize);
        }
        // The text carries font tags, so it goes through Html.fromHtml to show the size and
        // network type in colour; the wifi and non-wifi texts differ only in the network wording.
        updateDescView.setText(Html.fromHtml(desc));

        ScaleAnimation scaleAnimation = new ScaleAnimation(0.f, 1.f, 0.f, 1.f,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.f, 1.f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(300);
        updateTipWindow.startAnimation(animationSet);
    }

    public void showInitialProgress() {
        startFakeProgress(10);
    }

    public void showRestartTip(boolean forced) {
        if (restartTipWindow == null) {
            Log.e("Android", "界面未加载");
            return;
        }
        loadingIcon.setVisibility(View.INVISIBLE);
        restartTipWindow.setVisibility(View.VISIBLE);

        //如果是强制重启，则重启和稍后重启按钮共用一个。
        restartLaterButton.setVisibility(forced ? View.INVISIBLE : View.VISIBLE);
        // For a forced restart the restart button is centred, since it is the only button left
        // visible.
        if (forced) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) restartButton.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            restartButton.setLayoutParams(layoutParams);
        }
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.f, 1.f, 0.f, 1.f,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.f, 1.f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(300);
        restartTipWindow.startAnimation(animationSet);

    }


    /**
     * The message and button text are looked up by resource name at runtime. Any failure, such as
     * a missing string, is caught and no dialog is shown.
     */
    public void showQuitDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(context.getResources().getIdentifier("config_file_no_exit", "string", context.getPackageName())));
            builder.setPositiveButton(context.getString(context.getResources().getIdentifier("confirm", "string", context.getPackageName())), new ConfirmClickListener(this));
            AlertDialog alert = builder.create();
            // Not cancelable, so back or an outside tap cannot close it; only the confirm button
            // can.
            alert.setCancelable(false);
            alert.show();
        } catch (Exception e) {
        }
    }

    /**
     * The two high-water marks are zeroed before animateProgressTo runs, because that call and
     * updateProgressBar both drop values below what was reached.
     */
    void resetProgress() {
        progress = 0;
        lastProgress = 0;
        setBarProgress(0);
        // Sets lastStage to 0 and, through updateProgressBar, draws the bar at zero with an empty
        // label prefix.
        animateProgressTo(0, 0.0f, "");
        pendingIds.clear();
        currentId = 0;
    }

    /**
     * The spinner is shown only after the logo is done and when no download size has been
     * recorded; it turns once a second, without end and at an even pace.
     */
    public void startLoadingRotation() {
        if (GameConfig.isLogoDone && DownloadSizes.totalSize <= 0) {
            loadingIcon.setVisibility(View.VISIBLE);
            RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setRepeatMode(Animation.RESTART);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setFillAfter(true);
            loadingIcon.startAnimation(rotateAnimation);
        }
    }

    public void hideLoadingIcon() {
        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Fades the logo in over 3 s, then runs ShowLogoRunnable 0.5 s after the fade ends. The
     * no-argument Handler binds to the calling thread's looper, so this must be called on such a
     * thread.
     */
    public void showLogoAnimation() {
        logoView.setVisibility(View.VISIBLE);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.f, 1.f);
        AnimationSet animationSet = new AnimationSet(true);

        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(3000);
        logoView.startAnimation(animationSet);
        Handler handler = new Handler();
        handler.postDelayed(new ShowLogoRunnable(this), 3500);
    }

    /**
     * Cancels both the task and its timer and clears the fields, so a start method can schedule
     * fresh ones.
     */
    public void cancelTimers() {
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Acts only the first time the loading window appears, hiding the spinner and the update
     * prompt in the same step.
     */
    public void showLoadingWindow() {
        if (updateLoadingWindow.getVisibility() != View.VISIBLE) {
            loadingIcon.setVisibility(View.INVISIBLE);
            updateTipWindow.setVisibility(View.INVISIBLE);
            updateLoadingWindow.setVisibility(View.VISIBLE);
        }
    }

}
