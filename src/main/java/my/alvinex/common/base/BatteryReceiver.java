/*
 * Battery broadcast receiver that stores the latest readings in fields of the shared SystemMethod
 * and, for ACTION_BATTERY_CHANGED, reports them to Unity as one JSON message.
 */
package my.alvinex.common.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.json.JSONException;
import org.json.JSONObject;

import my.alvinex.common.device.Logger;
import my.alvinex.common.message.UnityMessages;

class BatteryReceiver extends BroadcastReceiver 
{

    final SystemMethod method;

    BatteryReceiver(SystemMethod method) 
    {
        super();
        this.method = method;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        String action = intent.getAction();
        // Read for every action and set to -1 when the extra is missing; the platform gives it in
        // tenths of a degree Celsius, so 312 means 31.2.
        method.temperature =  intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);

        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) 
        {
            // Level only has meaning against scale: level 45 with scale 100 is 45 percent.
            // Defaults of 0 and 100 apply when the extras are missing.
            method.intLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);  
            method.intScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            JSONObject jsonObject = new JSONObject();  
            try 
            {
                jsonObject.put("intLevel", method.intLevel);  
                jsonObject.put("intScale", method.intScale);
                jsonObject.put("temperature", method.temperature);  
                UnityMessages.send(UnityMessages.BATTERY, jsonObject.toString()); 
            } 
            catch (JSONException e1) 
            {  
                Logger.error("通知电量json数据格式异常", e1);    
            	
            }
        }
    }
}
