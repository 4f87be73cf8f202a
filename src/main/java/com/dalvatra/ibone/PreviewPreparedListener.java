package com.dalvatra.ibone;

import android.media.MediaPlayer;

final class PreviewPreparedListener
  implements MediaPlayer.OnPreparedListener
{
  private QueryYouTubeTask task;
  
  PreviewPreparedListener(QueryYouTubeTask task)
  {
    this.task = task;
  }
  
  @Override
  public final void onPrepared(MediaPlayer player)
  {
    // Hides the progress spinner and text once playback is ready, unless the task was cancelled; 8
    // is View.GONE.
    if (!task.isCancelled())
    {
      this.task.activity.progressBar.setVisibility(8);
      task.activity.statusView.setVisibility(8);
    }
  }
}
