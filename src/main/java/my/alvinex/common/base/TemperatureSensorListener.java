/*
 * Sensor listener that passes temperature readings to the shared SystemMethod through
 * setTemperatureC and ignores accuracy changes.
 */
package my.alvinex.common.base;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Build;

class TemperatureSensorListener implements SensorEventListener 
{
    final SystemMethod method;
    TemperatureSensorListener(SystemMethod method) 
    {
        super();
        this.method = method;
    }
    @Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
	
	}
    
    @Override
    public void onSensorChanged(SensorEvent e) 
    {
        float degree;  
        // getStringType exists only from API 20, so older devices never update the value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH )
        {
            // Upper-casing makes the check case-insensitive, and the match must start after the
            // first character, as in android.sensor.ambient_temperature.
            if ( e.sensor.getStringType().toUpperCase().indexOf("TEMP") > 0 )
            {
                degree = e.values[0];  
                method.setTemperatureC(degree);
            }
        }
    }

}
