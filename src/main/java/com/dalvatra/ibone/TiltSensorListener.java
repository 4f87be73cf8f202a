/*
 * Smooths each sensor event's second value into bone.smoothedTilt and passes the resulting angle
 * to playerController, when one is set.
 */
package com.dalvatra.ibone;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class TiltSensorListener
  implements SensorEventListener
{
  private iBone bone;
  
  TiltSensorListener(iBone bone)
  {
    this.bone = bone;
  }
  
  @Override
  public final void onAccuracyChanged(Sensor sensor, int accuracy)
  {}
  
  @Override
  public final void onSensorChanged(SensorEvent event)
  {
	  float[] values = event.values;
	  
    // smooth the y-axis reading and map it to an angle in radians
    bone.smoothedTilt = (values[1] * 0.5F + bone.smoothedTilt * 0.5F);
    
    // Scales by about pi / 2: starting from 0, a reading of 0.4 smooths to 0.2 and gives 0.314
    // radians; the sign flips when gingerbreadOrLater is set.
    float tiltRadian = 1.570795F * bone.smoothedTilt;
    if (iBone.gingerbreadOrLater) tiltRadian = -tiltRadian;
    
    if (bone.playerController != null)
    	bone.playerController.onAngleChanged(tiltRadian);
  }
}
