package com.dalvatra.ibone;

import android.view.View;

final class SecondActionClickListener
  implements View.OnClickListener
{
  private iBone bone;
  
  SecondActionClickListener(iBone bone)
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
