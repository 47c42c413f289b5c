/*
 * Base activity on top of the Unity player that passes SDK results to the Unity side, each as a
 * string under a message name from UnityMessages. The login, pay, logout and quit-window senders
 * forward their argument unchanged, while onLoginSuccessCallBack first packs the login fields into
 * JSON. Only sendCallback with the LOGIN name also caches its payload, which GetLastLoginData
 * returns until ClearLastLoginData empties it again.
 */
package my.alvinex.common.base;

import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;

import my.alvinex.common.message.UnityMessages;

public abstract class BaseMethod extends UnityPlayerActivity
{
    public void sendInitCallback(String param)
    {
        UnityMessages.send(UnityMessages.INIT, param);
    }
    public void sendLoginCallback(String param)
    {
        UnityMessages.send(UnityMessages.LOGIN, param);
    }
    public void sendCallback(String method, String param)
    {
        UnityMessages.send(method, param);
        // The cache is set when method is UnityMessages.LOGIN.
        if ( UnityMessages.LOGIN.equals(method) )
        {
            LastLoginData = param;
        }
    }
    
    public void sendPayCallback(String param)
    {
        UnityMessages.send(UnityMessages.PAY, param);
    }
    public void sendLogoutCallback(String param)
    {
        UnityMessages.send(UnityMessages.LOGOUT, param);
    }
    
    public void sendOpenQuitWndCallback()
    {
        // The quit-window message carries no payload, so null is passed as the parameter.
        UnityMessages.send(UnityMessages.OPEN_QUIT_WINDOW, null);
    }
    
    /**
     * Always writes userid and Token, and adds type, time, ext, Code and sign only when they are
     * non-null. A JSON error is swallowed, so whatever was put before it is still sent.
     */
    public void onLoginSuccessCallBack(String userId, String token, String type,String time, String ext, String code, String sign)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("userid", userId);
            jsonObject.put("Token", token);
            if ( type != null )
            {
                jsonObject.put("type", type);
            }
            if ( time != null )
            {
                jsonObject.put("time", time);
            }
            if ( ext != null )
            {
                jsonObject.put("ext", ext);
            }
            if ( code != null )
            {
                jsonObject.put("Code", code);
            }
            if ( sign != null )
            {
                jsonObject.put("sign", sign);
            }
            
        }
        catch (Exception e){}

        UnityMessages.send(UnityMessages.LOGIN, jsonObject.toString());
    }
    
    /**
     * finish() closes the activity and System.exit(0) then ends the whole process; any exception
     * is ignored.
     */
    public void finishGame()
    {
         try
         {
                finish();
                System.exit(0);
         }
         catch (Exception e){}
    }
    
    
    /* 最近一次缓存登录成功的信息 */
    private String LastLoginData = "";
    public String GetLastLoginData()
    {
        return LastLoginData;
    }
    public void ClearLastLoginData()
    {
        LastLoginData = "";
    }
    
    
    public abstract void init();
}
