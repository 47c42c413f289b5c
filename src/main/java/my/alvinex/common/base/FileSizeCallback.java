package my.alvinex.common.base;

import com.unity3d.player.UnityPlayer;

/**
 * Reports the copied file's size to Unity. A failure sends "0" to the same target, so it looks the
 * same as an empty or unreadable file.
 */
class FileSizeCallback implements my.alvinex.common.h.a.c_2.a_2 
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
        long sizeNum	= method.GetFileSize(path);
        UnityPlayer.UnitySendMessage(my.alvinex.common.e.a_2.a, my.alvinex.common.e.a_2.i, String.valueOf(sizeNum));
    }

    @Override   
    public void a(String path)   
    {    
        UnityPlayer.UnitySendMessage(my.alvinex.common.e.a_2.a, my.alvinex.common.e.a_2.i, "0");    
    }  
}
