package com.dalvatra.ibone;

import android.view.View;

final class ThirdActionClickListener
  implements View.OnClickListener
{
  private iBone bone;
  
  ThirdActionClickListener(iBone bone)
  {
    this.bone = bone;
  }
  
  @Override
  public final void onClick(View view)
  {
    // Any click restarts the song through iBone.restartSong, whichever view sent it.
    bone.restartSong();
  }
}
