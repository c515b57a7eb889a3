/*
 * Collects a feedback message and an optional contact entry, posts them with a stored key header
 * through MyHttpAsyncTask, and reports the outcome with toasts. onCreate loads the private
 * preferences before init, so the click handler can read the stored "phone" and "key" values when
 * it builds the request. A progress dialog shows while the request runs and is dismissed first in
 * the callback, which then sorts the result into no network, timeout, unparseable reply or
 * success; success closes the screen.
 */
package com.quasafen.earwornsnoring.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasafen.earwornsnoring.util.Constants;
import com.quasafen.earwornsnoring.util.HttpResults;
import com.quasafen.earwornsnoring.util.MyHttpAsyncTask;
import com.quasafen.earwornsnoring.util.ToastUtil;
import com.quasafen.earwornsnoring.util.TypefaceUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class FeedBackActivity extends Activity {

	private EditText feed_back_content;
	private EditText et_contact_info;
	private ToastUtil toast;
	private ImageView img_return;
	private Button send_message;
	/**
	 * Created on the first send and reused by later sends, so one progress window serves every
	 * request.
	 */
	private AlertDialog dialog;
	/**
	 * Read only when sending; missing "phone" or "key" entries fall back to an empty string.
	 */
	private SharedPreferences share = null;
	private Handler handler;

	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back);
		share = super.getSharedPreferences("share_earwornsnoring_name",
				Activity.MODE_PRIVATE);
		init();

		// Turns message codes into toasts; only CONNECTTIMEOUT and FAIL produce text, and any
		// other code is ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Constants.CONNECTTIMEOUT:
					toast.getToast("网络连接超时,请检查网络是否畅通...");
					break;
				case Constants.FAIL:
					toast.getToast(getResources().getString(
							R.string.please_connect_network));
					break;
				default:
					break;
				}
			}
		};

	}

	private void init() {
		toast = new ToastUtil(this);
		et_contact_info = (EditText) findViewById(R.id.et_contact_info);
		feed_back_content = (EditText) findViewById(R.id.feed_back_content);
		img_return = (ImageView) findViewById(R.id.return_back);
		send_message = (Button) findViewById(R.id.feed_back_send);

		// The Chinese typeface goes on the inputs, button, label and title only when isZh() holds.
		if (isZh()) {
			TypefaceUtil type = new TypefaceUtil(this);
			et_contact_info.setTypeface(type.getChinese());
			feed_back_content.setTypeface(type.getChinese());
			send_message.setTypeface(type.getChinese());
			TextView lable = (TextView) findViewById(R.id.tv_contact_info);
			TextView title = (TextView) findViewById(R.id.title_name_menu_main);
			title.setTypeface(type.getChinese());
			lable.setTypeface(type.getChinese());
		}

		// One listener class serves both views and dispatches on the clicked view's id.
		img_return.setOnClickListener(new OnClickListenerImpl());
		send_message.setOnClickListener(new OnClickListenerImpl());

	}

	private class OnClickListenerImpl implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.return_back:
				FeedBackActivity.this.finish();
				break;
			case R.id.feed_back_send:
				String str = feed_back_content.getText().toString().trim();
				String str1 = et_contact_info.getText().toString().trim();
				String title;
				// The title is the first five characters of the trimmed content, e.g. "Hello
				// world" gives "Hello"; shorter content such as "Hi" is used whole.
				if (str.length() < 5) {
					title = str;
				} else {
					title = str.substring(0, 5);
				}
				// Content that is empty after trimming, e.g. only spaces, sends nothing and shows
				// the please_fill_meaning prompt instead.
				if (!"".equals(str) && str != null) {

					if (dialog == null) {
						dialog = new AlertDialog.Builder(
								FeedBackActivity.this).create();
						dialog.show();
						// The progress layout is set after show(), once the dialog's window has
						// been laid out, replacing the default dialog content.
						dialog.getWindow().setContentView(R.layout.progress);
					} else {
						dialog.show();
					}
					String url = "http://api.feedback-cloud.example:8089/appCloud/infc/feedback/upfeed";
					ArrayList<BasicNameValuePair> lists = new ArrayList<BasicNameValuePair>();
					List<Header> list = new ArrayList<Header>();

					lists.add(new BasicNameValuePair("typeId", share.getString(
							"phone", "")));
					list.add(new BasicHeader("key", share.getString("key", "")));
					lists.add(new BasicNameValuePair("msgContent", str));
					lists.add(new BasicNameValuePair("title", title));
					lists.add(new BasicNameValuePair("contactPhone", str1));

					MyHttpAsyncTask task = new MyHttpAsyncTask(lists, list,
							null, Constants.METHOD_POST,
							new MyHttpAsyncTask.AsyncTaskHttpCallBack() {

								@Override
								public void CallBackResult(String result) {
									// Dismissed before any branch, so the progress window closes
									// on every outcome.
									dialog.dismiss();
									// "3": no network, "4": connection timeout
									if (result != null
											&& !"3".equals(result)) {
										if ("4".equals(result)) {
											toast.getToast(getResources().getString(
                                                    R.string.network_connection_timeout));
										} else {
											// Any other reply is parsed as JSON into HttpResults;
											// a parse exception leaves httpResults null.
											Gson gson = new Gson();
											HttpResults httpResults = null;
											try {
												httpResults = gson
														.fromJson(
																result,
																new TypeToken<HttpResults>() {
																}.getType());
											} catch (JsonParseException e) {
												// not JSON: told as a failure below
											}
											// A null result, from bad JSON or an empty reply, is
											// shown as a network problem.
											if (httpResults == null) {
												toast.getToast(getResources().getString(
														R.string.please_connect_network));
											} else if (httpResults.getRecode() == 1) {
												// A recode of 1 counts as success: the raw reply is
												// printed, a success toast shows and the screen
												// closes.
												System.out.println(result);
												if (result != null) {
													toast.getToast(getResources().getString(
                                                            R.string.submit_success));
													FeedBackActivity.this
															.finish();
												}
											}
										}
									} else {
										// Reached for a null result or the no-network code "3".
										toast.getToast(getResources().getString(
                                                R.string.please_connect_network));
									}
								}
							});
					task.execute(url);
				} else {
					toast.getToast(getResources().getString(
                            R.string.please_fill_meaning));
				}
				break;
			default:
				break;
			}
		}
	}
	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// Matches on the language code alone, so any Chinese locale, whatever its region, gets the
		// Chinese typeface.
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}
}
