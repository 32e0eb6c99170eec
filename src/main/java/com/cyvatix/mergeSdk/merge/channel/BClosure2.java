package com.cyvatix.mergeSdk.merge.channel;

import android.content.DialogInterface;

/**
 * Click handler that does nothing; it closes only through the dialog's own dismissal.
 */
class BClosure2 implements DialogInterface.OnClickListener{
	final ChannelController controller;
	BClosure2(ChannelController controller){
		this.controller = controller;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		
	}
}
