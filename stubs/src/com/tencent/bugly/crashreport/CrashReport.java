// Stand-in for the Tencent Bugly crash-report SDK (com.tencent.bugly.crashreport), not the real SDK.
// There is no crash-report service here: initCrashReport only logs that reporting is on;
// it installs no handler, so the app's own uncaught-exception handler stays in charge.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
	private CrashReport() {
	}

	public static void initCrashReport(Context context, String appId, boolean isDebug) {
		Log.i("CrashReport", "crash reporting on for " + context.getPackageName() + " (app id " + appId
				+ (isDebug ? ", debug" : "") + "); stand-in: nothing is sent");
	}
}
