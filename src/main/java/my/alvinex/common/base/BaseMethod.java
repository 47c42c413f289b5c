package my.alvinex.common.base;

import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;

public abstract class BaseMethod extends UnityPlayerActivity
{
    public void sendInitCallback(String _param)
    {
        my.alvinex.common.e.a_2.a(my.alvinex.common.e.a_2.b, _param);
    }
    public void sendLoginCallback(String _param)
    {
        my.alvinex.common.e.a_2.a(my.alvinex.common.e.a_2.c, _param);
    }
    public void sendCallback(String _method, String _param)
    {
        my.alvinex.common.e.a_2.a(_method, _param);
        // The cache is set only when _method is the same String reference as a_2.c; an equal
        // string built elsewhere does not match.
        if ( my.alvinex.common.e.a_2.c == _method )
        {
            LastLoginData = _param;
        }
    }
    
    public void sendPayCallback(String _param)
    {
        my.alvinex.common.e.a_2.a(my.alvinex.common.e.a_2.e, _param);
    }
    public void sendLogoutCallback(String _param)
    {
        my.alvinex.common.e.a_2.a(my.alvinex.common.e.a_2.d, _param);
    }
    
    public void sendOpenQuitWndCallback()
    {
        my.alvinex.common.e.a_2.a(my.alvinex.common.e.a_2.f_3, null);
    }
    
    /**
     * userid and Token are always put; the other fields only when non-null. Any JSON error is
     * swallowed, so the payload holds whatever was put before it. Unlike sendCallback, this does
     * not update LastLoginData.
     */
    public void onLoginSuccessCallBack(String userId, String token, String type,String time, String ext, String code, String sign)
    {
        String data = "";
        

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
        data = jsonObject.toString();

        my.alvinex.common.e.a_2.a(my.alvinex.common.e.a_2.c, data);
    }
    
    public void finishGame()
    {
         try
         {
                // finish() alone would leave the process alive; System.exit(0) then ends it.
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
