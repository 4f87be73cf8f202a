package com.dalvatra.ibone;

import android.view.View;

final class ActionClickListener
  implements View.OnClickListener
{
  private iBone bone;
  
  ActionClickListener(iBone bone)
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
