/*
 * Launch activity that shows the Android loading layout over the Unity player and removes it only
 * once both sides are done. IsFinishUnity is set by EnterUnity(0), and IsFinishAndroid by the
 * first large-update progress report in hotUpdateSchedule. ForceAndroidLoadingPanel sets both
 * flags and removes the layout at once. onCreate must create the static handler before showSplash,
 * because the progress panel is initialised with it.
 */
package my.alvinex.common.base;

import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import my.alvinex.common.config.GameConfig;
import my.alvinex.common.message.UnityMessages;
import my.alvinex.common.progress.DownloadSizes;
import my.alvinex.common.progress.UpdateProgressPanel;
import my.alvinex.common.status.ServerConfig;
import my.alvinex.common.update.UpdateManager;
import my.alvinex.common.update.manager.ResourceUnzipManager;
import my.alvinex.common.update.manager.base.ContextualSingleton;

public class UnityUpdate extends  SystemMethod{
	
	RelativeLayout relativeLayout;
	
	public static Handler mHandler;
	
	protected boolean IsFinishAndroid = false;
	
	protected boolean IsFinishUnity = false;

	protected boolean IsStartUnzipSecond = false;
	
	boolean isCancel = true;
	
	boolean isCheck = false;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityMessages.isUnityStarted = true;
		initHandler();
		showSplash();
	}
	
	/**
	 * Only v == 0 is handled, and nothing happens before the layout and player exist.
	 * IsStartUnzipSecond makes the second unzip step start at most once; if the Android side is
	 * not finished, the panel is paused rather than removed.
	 */
	public void EnterUnity(int v) {		
		if (this.mUnityPlayer!=null&&this.relativeLayout!=null) {
			switch (v) {
			case 0:
				if ( !this.IsStartUnzipSecond ){
					this.IsStartUnzipSecond = true;
					ContextualSingleton.getInstance( ResourceUnzipManager.class ).onUnzipStep( false );  // 开始第二步解压包内资源
				}
				IsFinishUnity = true;
				if (IsFinishAndroid) {
					this.mUnityPlayer.removeView(this.relativeLayout);
					this.relativeLayout = null;
				}
				else{
					UpdateProgressPanel.getInstance().paused = true;  //暂歇直到安卓主动关闭loading
				}
                break;
			}
		}
    }
    
    public void ForceAndroidLoadingPanel() {
    	IsFinishUnity = true;
    	IsFinishAndroid = true;
    	if (this.mUnityPlayer!=null&&this.relativeLayout!=null) {
    		this.mUnityPlayer.removeView(this.relativeLayout);
    		this.relativeLayout = null;
    	}

    }
    
    public void hotUpdateSchedule(int v) {
    	if (GameConfig.isLargeUpdate){
	    	// A zero total size means there is nothing to download, so the bar jumps to 100 and no
	    	// animation runs.
	    	if (DownloadSizes.totalSize == 0) {
		   		UpdateProgressPanel.getInstance().progressRate = 100;
	    		return;
	    	}
	    	// isCancel starts true, so the first real report marks the Android side finished and
	    	// stops the panel's timers once.
	    	if(isCancel){
	   			this.IsFinishAndroid = true;
	   			UpdateProgressPanel.getInstance().cancelTimers();
	    		isCancel = false;
	    	}
	    	UpdateProgressPanel.getInstance().animateProgressTo(92,v*100,"下载中...");
    	}
    }
    
    public void startBackdownIL2CPP(String storagePath){
    }
    
    void initHandler(){
    	mHandler = new UnityUpdateHandler(this);
    }
    
    public void showSplash() {
		//如果调用EnterUnity或ForceAndroidLoadingPanel接口客户端开始移除loading，这个要不用怎么判空
		this.relativeLayout = UpdateManager.loadingLayout;
		// Without a loading layout nothing is added, and the later removal paths skip on their
		// null check.
		if (this.relativeLayout == null) return;
		this.mUnityPlayer.addView(this.relativeLayout);
		if (GameConfig.isLargeUpdate){
			UpdateProgressPanel.getInstance().initWithMode(this,mHandler,ServerConfig.UnityUpdate);
			UpdateProgressPanel.getInstance().animateProgressTo(80,0,"下载中...");
		}else{
			UpdateProgressPanel.getInstance().initWithMode(this,mHandler,ServerConfig.UnitySplash);
			UpdateProgressPanel.getInstance().animateProgressTo(81,0,"正在初始化");
		}
    }
    
    
}
