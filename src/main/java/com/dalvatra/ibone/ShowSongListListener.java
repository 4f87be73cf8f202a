package com.dalvatra.ibone;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

final class ShowSongListListener
  implements View.OnClickListener
{
  private iBone bone;
  
  ShowSongListListener(iBone bone)
  {
    this.bone = bone;
  }
  
  @Override
  public final void onClick(View view)
  {
    // songListShown is set before the panel is added; the panel fills its parent, and adding
    // it while it already has a parent throws.
    bone.songListShown = true;
    bone.showSongList(bone.songListPlate);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    layoutParams.setMargins(0, 0, 0, 0);
    bone.rootLayout.addView(bone.songListPlate, layoutParams);
  }
}
