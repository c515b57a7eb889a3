/*
 * Translucent, untitled dialog that shows a spinner with a sync message and can switch to a
 * completed state. In that state it dismisses itself one second later.
 */
package com.quasafen.earwornsnoring.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quasafen.earwornsnoring.activity.R;

public class DialogSyncData extends Dialog {
	public DialogSyncData(Context context) {
		super(context, R.style.Translucent_NoTitle);
	}

	ProgressBar pb;
	View comp;
	TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_connble);
		pb = (ProgressBar) findViewById(R.id.dialogsync_progressBar);
		comp = findViewById(R.id.dialogsync_comp);
		tv = (TextView) findViewById(R.id.dialogsync_content);
	}

	public void compelet() {
		pb.setVisibility(View.GONE);
		comp.setVisibility(View.VISIBLE);
		tv.setText(R.string.main_success_updated);

		// The Handler binds to the calling thread's looper, so compelet must run on a looper
		// thread such as the main thread. The message code is ignored.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dismiss();
			};
		}.sendEmptyMessageDelayed(1, 1000);

	}

	@Override
	public void show() {

		// Resets the views to the syncing state so a reused dialog does not show the last
		// completion. The null checks cover the first show, before onCreate has found the views.
		if (pb != null && pb.getVisibility() == View.GONE) {

			pb.setVisibility(View.VISIBLE);
		}
		if (comp != null && comp.getVisibility() == View.VISIBLE) {

			comp.setVisibility(View.GONE);
		}

		if (tv != null) {
			tv.setText(R.string.msg_data_sync);
		}
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
