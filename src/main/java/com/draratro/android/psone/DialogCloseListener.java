/*
 * Click handler for the manual's error dialog: whichever button is clicked, it removes the dialog
 * it was built for and finishes the owning ManualActivity.
 */
package com.draratro.android.psone;

import android.content.DialogInterface;

final class DialogCloseListener implements DialogInterface.OnClickListener
{
    private ManualActivity activity;
    private int dialogId = -1;

    DialogCloseListener( ManualActivity activity, int dialogId )
    {
        this.activity = activity;
        this.dialogId = dialogId;
    }

    @Override
    public final void onClick( DialogInterface dialog, int which )
    {
        activity.closeActivity( dialogId );
    }

};
