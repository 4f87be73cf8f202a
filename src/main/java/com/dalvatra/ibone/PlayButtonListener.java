package com.dalvatra.ibone;

import android.view.View;

final class PlayButtonListener
  implements View.OnClickListener
{
  private iBone bone;
  
  PlayButtonListener(iBone bone)
  {
    this.bone = bone;
  }
  
  @Override
  public final void onClick(View view)
  {
    // Any click starts or pauses the song through iBone.togglePlay, whichever view sent it.
    bone.togglePlay();
  }
}
