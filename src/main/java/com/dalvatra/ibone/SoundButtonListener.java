package com.dalvatra.ibone;

import android.view.View;

final class SoundButtonListener
  implements View.OnClickListener
{
  private iBone bone;
  
  SoundButtonListener(iBone bone)
  {
    this.bone = bone;
  }
  
  @Override
  public final void onClick(View view)
  {
    // Any click turns the background track on or off, whichever view sent it.
    bone.toggleBackground();
  }
}
