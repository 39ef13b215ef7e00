/*
 * Dialog button listener that only dismisses the clicked dialog; it keeps the JAM passed at
 * construction.
 */
package com.valvalio.nemogo.jam;

import android.content.DialogInterface;

class DismissOnClickListener implements DialogInterface.OnClickListener{
	final JAM jam;
	DismissOnClickListener(JAM j){
		this.jam = j;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
