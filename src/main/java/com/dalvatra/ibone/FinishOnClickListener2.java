package com.dalvatra.ibone;

import android.content.DialogInterface;

final class FinishOnClickListener2
  implements DialogInterface.OnClickListener
{
  private QueryYouTubeTask task;
  
  FinishOnClickListener2(QueryYouTubeTask task)
  {
    this.task = task;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which){
    // Any dialog button closes the preview activity, whether or not the task was cancelled.
    task.activity.finish();
  }
}
