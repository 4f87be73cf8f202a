/*
 * Unless the activity is finishing or lowMemoryStart is already set, sets lowMemoryEnd, recycles
 * the track, locks input, shows dialog 0 and schedules a UiRefreshTask after 100 ms.
 */
package com.dalvatra.ibone;

import java.util.Timer;

final class ShowDialogTask
  implements Runnable
{
  final iBone bone;
  
  ShowDialogTask(iBone bone)
  {
    this.bone = bone;
  }
  
  @Override
  public final void run()
  {
    if ((!this.bone.isFinishing()) && (!this.bone.lowMemoryStart))
    {
      this.bone.lowMemoryEnd = true;
      this.bone.songPlayer.recycleTrack();
      this.bone.mainView.lockInput();
      this.bone.showDialog(0);
      new Timer().schedule(new UiRefreshTask(this), 100L);
    }
  }
}
