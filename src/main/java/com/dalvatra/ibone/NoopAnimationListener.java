/*
 * Animation listener whose start, repeat and end callbacks all do nothing, so attaching it leaves
 * an animation's behaviour as it was.
 */
package com.dalvatra.ibone;

import android.view.animation.Animation;

final class NoopAnimationListener
  implements Animation.AnimationListener
{
  private iBone bone;
  
  NoopAnimationListener(iBone bone)
  {
    this.bone = bone;
  }
  
  @Override
  public final void onAnimationEnd(Animation animation)
  {}
  
  @Override
  public final void onAnimationRepeat(Animation animation)
  {}
  
  @Override
  public final void onAnimationStart(Animation animation)
  {}
}
