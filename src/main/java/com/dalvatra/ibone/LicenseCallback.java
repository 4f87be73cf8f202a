/*
 * Handles license check results for the iBone activity. Only b() changes anything: unless the
 * activity is finishing, it sets lowMemoryStart, recycles the track, locks input, shows dialog 0
 * and schedules a UiTimerTask after 100 ms.
 */
package com.dalvatra.ibone;

import com.dalvatra.ibone.spawner.LicenseCheckerCallback;

import java.util.Timer;

final class LicenseCallback
  implements LicenseCheckerCallback
{
  final iBone activity;
  
  LicenseCallback(iBone bone)
  {
    this.activity = bone;
  }
  
  @Override
  public final void a()
  {
    if (this.activity.isFinishing()) {}
  }
  
  @Override
  public final void a(LicenseCheckerCallback.ApplicationErrorCode errorCode)
  {
    if (!this.activity.isFinishing())
    {
      String message = "ERROR: " + errorCode;
    }
  }
  
  @Override
  public final void b()
  {
    if (!this.activity.isFinishing())
    {
      activity.lowMemoryStart = true;
      activity.songPlayer.recycleTrack();
      activity.mainView.lockInput();
      activity.showDialog(0);
      new Timer().schedule(new UiTimerTask(this), 100L);
    }
  }
}
