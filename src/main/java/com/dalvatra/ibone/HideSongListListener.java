package com.dalvatra.ibone;

import android.view.View;

final class HideSongListListener
  implements View.OnClickListener
{
  private iBone bone;
  
  HideSongListListener(iBone bone)
  {
    this.bone = bone;
  }
  
  @Override
  public final void onClick(View view)
  {
	// Passes the stored activity to the static iBone.handleHideSongListClick; the clicked view
	// is ignored.
	iBone.handleHideSongListClick(bone);
  }
}
