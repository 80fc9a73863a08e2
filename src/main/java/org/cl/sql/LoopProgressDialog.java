/*
 * Turns the shared progress dialog into a spinner with no real progress: the bar is indeterminate,
 * the message says connecting and the number slot shows dots.
 */
package org.cl.sql;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;

class LoopProgressDialog extends ProgressHintDialog
{
    public LoopProgressDialog(Context context, @StringRes int titleStringId, @ColorRes int colorResID) {
        super(context, titleStringId, colorResID);
        progressBar.setIndeterminate(true);
        message.setText(R.string.connecting);
        progressBarNumber.setText("....");
    }
}
