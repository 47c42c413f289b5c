/*
 * Relays the outcome of an asynchronous copy to Unity through the file-size message. A failure
 * sends "0" and ignores the error text; a success sends the size of the copied target as measured
 * by the owner.
 */
package my.alvinex.common.base;

import com.unity3d.player.UnityPlayer;

import my.alvinex.common.message.UnityMessages;
import my.alvinex.common.callback.AsyncJob;

class CopyFileCallback implements AsyncJob.CopyListener {
	
	final String targetPath;
	final OldMethod owner;
	
	CopyFileCallback(OldMethod owner, String targetPath) {
		
		this.owner = owner;
		this.targetPath = targetPath;
	}
	
	@Override
	public void onFailure(String errorString) {
		
		UnityPlayer.UnitySendMessage(UnityMessages.gameObjectName, UnityMessages.fileSizeMethod, "0");
	}
	
	@Override
	public void onSuccess() {
		
		final long filesize = owner.GetFileSize(targetPath);
		UnityPlayer.UnitySendMessage(UnityMessages.gameObjectName, UnityMessages.fileSizeMethod, String.valueOf(filesize));
	}
	
}
