/*
 * Displays the stack trace of a Throwable passed in the launching Intent under the "exception"
 * extra, and lets the user write it to a timestamped text file on external storage. onCreate
 * renders the trace into fileStr and the text view, and fixes logFileName. In onClick, the save
 * branch asks getLogFile for a new file under the YZF/log directory and writes fileStr's bytes
 * into it. The close branch asks the application object to exit. getHtml wraps the first
 * stack-frame text from the app's own package in a red font tag for HTML display.
 */
package com.quasafen.earwornsnoring.debuglog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quasafen.earwornsnoring.activity.R;
import com.quasafen.earwornsnoring.app.CurrentApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShowDebugLog extends Activity implements OnClickListener {

	Button save;
	Button close;
	TextView tv;

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ajdebuglog);
		initView();

		// 当前系统时间
		String str = new SimpleDateFormat("yyyy-MM-dd    HH-mm-ss")
				.format(new Date());
		// The timestamp file name is fixed once here, so repeated saves in one session hit the
		// same file and getLogFile reports it as already saved.
		logFileName = "" + str + ".txt";

		// If the extra is absent, thr is null and printStackTrace throws. The catch only logs, so
		// fileStr stays null and the text view keeps its layout text.
		try {
			// 系统抛出的异常
			Throwable thr;

			// 接收从其它Activity传过来的异常
			thr = (Throwable) this.getIntent().getSerializableExtra("exception");

			StringWriter sw = new StringWriter();
			PrintWriter ps = new PrintWriter(sw);
			thr.printStackTrace(ps);
			fileStr = sw.toString();

			tv.setText(fileStr);

			sw.close();
			ps.close();
		} catch (Exception e) {
			Log.e("yung", "日志输出错误");
		}
	}

	String fileStr;
	String logFileName;

	void initView() {
		save = (Button) findViewById(R.id.butt_save);
		close = (Button) findViewById(R.id.butt_close);
		tv = (TextView) findViewById(R.id.text_print);
	}

	public File getLogFile(Context context) {
		File file = null;
		try {
			// Only mounted external storage is written to; otherwise a toast is shown and null is
			// returned.
			if (Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED)) {
				File dir = new File(Environment.getExternalStorageDirectory()
						+ "/YZF/" + "log");
				if (!dir.exists())
					dir.mkdirs();
				// logFileName is null only when this runs before onCreate has set it. In that case
				// the name is built from the same timestamp pattern.
				if (logFileName == null) {
					String str = new SimpleDateFormat(
							"yyyy-MM-dd    HH-mm-ss").format(new Date());
					logFileName = "" + str + ".txt";
				}

				file = new File(dir, logFileName);
				// A file is created only when none exists yet. An existing file yields null after
				// a toast, so a second save never overwrites the first.
				if (!file.exists()) {
					file.createNewFile();
				} else {
					Toast.makeText(context, "日志已经保存", Toast.LENGTH_SHORT)
							.show();
					file = null;
				}

			} else {
				Toast.makeText(context, "糟糕没有检测到存储目录",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(context, "保存出错了", Toast.LENGTH_SHORT).show();
			file = null;
		}
		return file;
	}

	Spanned getHtml(String text) {
		Spanned html;
		try {
			if (text == null || text.equals("")) {
				return Html.fromHtml("糟糕没有收集到日志信息");
			}
			// Dots are escaped so the package name matches literally. The lazy pattern then runs
			// to the first closing parenthesis, as in "com.a.B.run(B.java:12)".
			String packagename = getPackageName().replace(".", "\\.");
			Pattern pa = Pattern.compile(packagename + ".*?\\)");
			Matcher mat = pa.matcher(text);
			String markedText = "";
			// With no frame from this package markedText stays empty, so the result is empty text.
			if (mat.find()) {
				markedText = text.replace(mat.group(), "<font color=red>"
						+ mat.group() + " </>");
			}
			html = Html.fromHtml(markedText);
		} catch (Exception e) {
			html = Html.fromHtml(text);
		}
		return html;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.butt_save) {

			FileOutputStream out = null;
			try {
				// A null fileStr, left when onCreate failed, means there is no log to save.
				File file = fileStr == null ? null : getLogFile(ShowDebugLog.this);
				if (file != null) {
					out = new FileOutputStream(file);
					out.write(fileStr.getBytes());

					Toast.makeText(ShowDebugLog.this,
							"错误已保存在" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(ShowDebugLog.this, "保存出错了", Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(ShowDebugLog.this, "保存出错了", Toast.LENGTH_SHORT).show();
			} finally {
				try {
					if (out != null)
						out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} else if (v.getId() == R.id.butt_close) {
			CurrentApp.obtainApp(ShowDebugLog.this).exit();
		}

	}
}
