/*
 * Key handler for the same error dialog that makes the Back key close the dialog and finish the
 * activity, just as the OK button does; other keys are left unhandled.
 */
package com.draratro.android.psone;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogKeyListener implements DialogInterface.OnKeyListener
{
    private ManualActivity activity;
    private int dialogId = -1;

    DialogKeyListener( ManualActivity activity, int dialogId )
    {
        this.activity = activity;
        this.dialogId = dialogId;
    }

    @Override
    public final boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
    {
        boolean result = false;

        if( keyCode == KeyEvent.KEYCODE_BACK )
        {
            activity.closeActivity( dialogId );

            // Returning true marks Back as handled, so the dialog's own cancel handling does not
            // also act on it.
            result = true;
        }

        return result;
    }
};
