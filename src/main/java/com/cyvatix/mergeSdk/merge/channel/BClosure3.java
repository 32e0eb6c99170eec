package com.cyvatix.mergeSdk.merge.channel;

import android.content.DialogInterface;

/**
 * Click handler that finishes the controller's Activity and then ends the whole process.
 */
class BClosure3 implements DialogInterface.OnClickListener{
	final ChannelController controller;
	BClosure3(ChannelController controller){
		this.controller = controller;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		ChannelController.getActivity(controller).finish();
		// Runs after finish(), so no later Activity callbacks from this process happen.
		System.exit(0);
		
	}
}
