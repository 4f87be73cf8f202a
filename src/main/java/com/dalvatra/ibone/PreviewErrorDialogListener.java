/*
 * Closes the preview task's activity when the dialog it is attached to is clicked, whichever
 * button was chosen.
 */
package com.dalvatra.ibone;

import android.content.DialogInterface;

final class PreviewErrorDialogListener
  implements DialogInterface.OnClickListener
{
  private QueryYouTubeTask task;
  
  PreviewErrorDialogListener(QueryYouTubeTask task)
  {
    this.task = task;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which){
    task.activity.finish();
  }
}
