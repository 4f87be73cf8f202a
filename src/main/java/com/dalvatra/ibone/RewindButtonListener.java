package com.dalvatra.ibone;

import android.view.View;

final class RewindButtonListener
  implements View.OnClickListener
{
  private iBone bone;
  
  RewindButtonListener(iBone bone)
  {
    this.bone = bone;
  }
  
  @Override
  public final void onClick(View view)
  {
    // Any click stops the song through iBone.stopPlayback, whichever view sent it.
    bone.stopPlayback();
  }
}
