package com.quasafen.earwornsnoring.ota;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quasafen.earwornsnoring.activity.FirmwareUpgradeActivity;

/**
 * 升级通知点击后打开的界面：把固件升级界面带到前台，然后关闭自己
 */
public class NotificationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// REORDER_TO_FRONT brings the running upgrade screen forward; it is created only if none is open.
		Intent intent = new Intent(this, FirmwareUpgradeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}
}
