/*
 * Cancels the dialog it is attached to when its button is pressed, which also closes it.
 */
package com.nordanor.android.free.googleapps.console.detail;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener 
  {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) 
      {
        dialogInterface.cancel();
      }
  }
