/*
 * Finishes the PssActivity it was built with whenever the dialog's button is clicked, whatever the
 * dialog or button.
 */
package com.ralverio.pssnative;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
	private PssActivity activity = null;

	FinishOnClickListener(PssActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.finish();
	}
}
