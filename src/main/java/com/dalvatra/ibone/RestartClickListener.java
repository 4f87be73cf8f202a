package com.dalvatra.ibone;

import android.view.View;

final class RestartClickListener
  implements View.OnClickListener
{
  private iBone bone;
  
  RestartClickListener(iBone bone)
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
