package com.dalvatra.ibone;

import android.view.View;

final class TogglePlayListener
  implements View.OnClickListener
{
  private iBone bone;
  
  TogglePlayListener(iBone bone)
  {
    this.bone = bone;
  }
  
  @Override
  public final void onClick(View view)
  {
  	// Passes the stored activity to the static iBone.handleTogglePlayClick; the clicked view is
  	// ignored.
  	iBone.handleTogglePlayClick(bone);
  }
}
