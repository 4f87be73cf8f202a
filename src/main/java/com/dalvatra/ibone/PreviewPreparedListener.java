package com.dalvatra.ibone;

import android.media.MediaPlayer;
import android.view.View;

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
    // Hides the progress spinner and text once playback is ready, unless the task was cancelled.
    if (!task.isCancelled())
    {
      this.task.activity.progressBar.setVisibility(View.GONE);
      task.activity.statusView.setVisibility(View.GONE);
    }
  }
}
