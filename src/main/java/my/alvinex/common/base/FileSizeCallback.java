/*
 * Copy listener that, once the copy succeeds, sends the size at path to Unity's file-size method
 * through OldMethod.GetFileSize, and sends "0" when the copy fails.
 */
package my.alvinex.common.base;

import com.unity3d.player.UnityPlayer;

import my.alvinex.common.message.UnityMessages;
import my.alvinex.common.callback.AsyncJob;

class FileSizeCallback implements AsyncJob.CopyListener 
{
    final OldMethod method;
    final String path;
    
    FileSizeCallback(OldMethod method, String path) 
    {
        super();
        this.method 	= method;
        this.path 		= path;
    }

    @Override   
    public void onSuccess() 
    {
        // Measured when the copy succeeds, not when the listener was built.
        long sizeNum	= method.GetFileSize(path);
        UnityPlayer.UnitySendMessage(UnityMessages.gameObjectName, UnityMessages.fileSizeMethod, String.valueOf(sizeNum));
    }

    @Override   
    public void onFailure(String errorString)   
    {    
        UnityPlayer.UnitySendMessage(UnityMessages.gameObjectName, UnityMessages.fileSizeMethod, "0");    
    }  
}
