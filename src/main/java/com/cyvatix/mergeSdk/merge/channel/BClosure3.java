package com.cyvatix.mergeSdk.merge.channel;

import android.content.DialogInterface;

import com.cyvatix.mergeSdk.merge.absImpl;

/**
 * Click handler of the confirmed exit: the game hears onExit, then the controller's Activity finishes and the whole
 * process ends.
 */
class BClosure3 implements DialogInterface.OnClickListener{
	final ChannelController controller;
	BClosure3(ChannelController controller){
		this.controller = controller;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		absImpl.getInstance().onExit();
		ChannelController.getActivity(controller).finish();
		// Runs after finish(), so no later Activity callbacks from this process happen.
		System.exit(0);
		
	}
}
