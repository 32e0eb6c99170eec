package com.melredor.sdk.solnomex;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class ProcessUtil {
	/** The name of the process this code runs in, or null when the system does not list it. */
	public static String getProcessName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null || am.getRunningAppProcesses() == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			// Matched by pid because an app may run several processes, each under its own name.
			if (info.pid == Process.myPid()) {
				return info.processName;
			}
		}
		return null;
	}
}
