/*
 * Closes the preview task's activity when media playback completes, unless the QueryYouTubeTask
 * has been cancelled, in which case it stays open.
 */
package com.dalvatra.ibone;

import android.media.MediaPlayer;

final class PreviewCompletionListener
  implements MediaPlayer.OnCompletionListener
{
  private QueryYouTubeTask task;
  
  PreviewCompletionListener(QueryYouTubeTask task)
  {
    this.task = task;
  }
  
  @Override
  public final void onCompletion(MediaPlayer player)
  {
    if (!this.task.isCancelled()) {
      this.task.activity.finish();
    }
  }
}
