/*
 * Fetches a version description from the server and, when it names a newer version code than the
 * installed app, offers to download and install the new package. checkUpdate runs a worker thread
 * that parses the XML into hashMap and then always posts ISUPDATE to the handler. The handler
 * closes the spinner shown by the constructor and decides whether to show the update dialog.
 * Accepting starts a second worker that streams the file to external storage, posting progress and
 * completion messages, and completion triggers installAPK. The workers and the handler share
 * hashMap, progress, fileSavePath and cancelUpdate.
 */
package com.quasafen.earwornsnoring.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.quasafen.earwornsnoring.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.conn.ConnectTimeoutException;

@SuppressLint("HandlerLeak")
public class UpdateVersionService {
    /**
     * These message codes travel in Message.obj as boxed Integers, not in Message.what, and the
     * handler casts obj back to Integer.
     */
    private static final int DOWN = 1;
    private static final int DOWN_FINISH = 0;
    private static final int TIMEOUT = 2;
    private static final int DOWN_FAILED = 101;
    private static final int CONNECT_FAILED = 102;
    private static final int ISUPDATE = 3;
    /**
     * The code reads the keys versionCode, loadUrl and fileName. An empty map means the check
     * produced no data.
     */
    private HashMap<String, String> hashMap;
    private Context context;
    private int progress;
    private String fileSavePath;
    private AlertDialog dialog;
    private AlertDialog downLoadDialog;
    private String code;
    private Button cancle, done;
    private View dialog_view;
    private ProgressBar progressBar;
    private AlertDialog fresh_dialog;
    private ToastUtil toast;
    /**
     * When the server data holds no newer version, a non-zero value makes the handler toast
     * update_version_loast, and zero keeps that case silent.
     */
    private int update;
    /**
     * The download dialog's cancel button sets this, and the download loop reads it after each
     * chunk is written.
     */
    private boolean cancelUpdate = false;
    /**
     * Created without a Looper argument, so it is bound to the thread that builds this object, and
     * that thread must have a Looper. All dialog and toast work runs here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch ((Integer) msg.obj) {
                case ISUPDATE:
                    fresh_dialog.dismiss();
                    // Also reached after TIMEOUT or CONNECT_FAILED, because the checker posts
                    // ISUPDATE in finally. In that case hashMap is still empty and isUpdate
                    // returns false.
                    if (isUpdate()) {
                        showUpdateVersionDialog();
                    } else if (update != 0 && hashMap.size() != 0) {
                        toast.getToast(context.getResources().getString(
                                R.string.update_version_loast));
                    }
                    break;
                case DOWN:
                    progressBar.setProgress(progress);
                    break;
                case DOWN_FINISH:
                    toast.getToast(context.getResources().getString(
                            R.string.update_version_finish));
                    installAPK();
                    break;
                case TIMEOUT:
                    toast.getToast(context.getResources().getString(
                            R.string.main_menu_network_connection_timeout));
                    break;
                case DOWN_FAILED:
                    toast.getToast(context.getResources().getString(
                            R.string.update_version_down_filed));
                    downLoadDialog.dismiss();
                    break;
                case CONNECT_FAILED:
                    toast.getToast(context.getResources().getString(
                            R.string.update_version_connect_filed));
                    break;
            }
        }

    };

    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            try {
                // The code field is used as the request target.
                HttpEntity entity = HttpService.getEntity(code, null, Constants.METHOD_GET);
                InputStream in = HttpService.getStream(entity);
                // A null stream leaves hashMap empty, which later reads as no newer version.
                if (in != null) {
                    ParseXmlService parse = new ParseXmlService();
                    hashMap = parse.parseXml(in);
                    System.out.println(hashMap.get("versionCode"));
                }

            } catch (ConnectTimeoutException e) {
                Message message = new Message();
                message.obj = TIMEOUT;
                handler.sendMessage(message);
            } catch (IOException e) {
                Message message = new Message();
                message.obj = CONNECT_FAILED;
                handler.sendMessage(message);
            } finally {
                Message message = new Message();
                message.obj = ISUPDATE;
                handler.sendMessage(message);
            }

        }
    };

    /**
     * Shows the loading spinner at once, and it stays up until the handler receives ISUPDATE.
     */
    public UpdateVersionService(String code, Context context, int update) {
        this.code = code;
        this.context = context;
        hashMap = new HashMap<String, String>();
        this.update = update;
        toast = new ToastUtil(context);
        if (fresh_dialog == null) {
            fresh_dialog = new AlertDialog.Builder(context).create();
            fresh_dialog.show();
            fresh_dialog.getWindow().setContentView(R.layout.progress);
        } else {
            fresh_dialog.show();
        }

    }

    /**
     * Must be called after construction, or the spinner shown by the constructor is never
     * dismissed.
     */
    public void checkUpdate() {
        new Thread(runnable).start();
    }

    private void showUpdateVersionDialog() {
        dialog_view = LayoutInflater.from(context).inflate(
                R.layout.dialog_view, null);
        cancle = (Button) dialog_view.findViewById(R.id.dialog_cancle);
        done = (Button) dialog_view.findViewById(R.id.dialog_done);
        // The dialog is created and given its content only on the first call, and later calls show
        // the same instance.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context).create();
            dialog.show();
            dialog.getWindow().setContentView(dialog_view);
        }
        dialog.show();
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showDownloadDialog();
                dialog.dismiss();

            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();

            }
        });
    }

    protected void showDownloadDialog() {
        View v = LayoutInflater.from(context).inflate(R.layout.downloaddialog,
                null);
        progressBar = (ProgressBar) v.findViewById(R.id.updateProgress);
        Button cancle = (Button) v.findViewById(R.id.dialog_cancle);
        if (downLoadDialog == null) {
            downLoadDialog = new AlertDialog.Builder(context).create();
            downLoadDialog.show();
            downLoadDialog.getWindow().setContentView(v);
        }
        downLoadDialog.show();
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                downLoadDialog.dismiss();
                cancelUpdate = true;
            }
        });
        // The download starts as soon as the dialog is shown, without waiting for further input.
        downloadApk();
    }

    private void downloadApk() {
        // 开启子线程下载
        new downloadApkThread().start();
    }

    public class downloadApkThread extends Thread {
        @Override
        public void run() {
            super.run();
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                // When external storage is not mounted, nothing is downloaded and no message is
                // posted, so the download dialog stays open.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    String sdpath = Environment.getExternalStorageDirectory()
                            + "/";
                    fileSavePath = sdpath + "download";
                    URL url = new URL(hashMap.get("loadUrl"));
                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.setReadTimeout(5 * 1000);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Charser",
                            "GBK,utf-8;q=0.7,*;q=0.3");
                    // 获取文件大小
                    int length = conn.getContentLength();
                    // 创建输入流
                    is = conn.getInputStream();

                    File file = new File(fileSavePath);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    // installAPK rebuilds this same directory and file name, so the two must stay
                    // in step.
                    File apkFile = new File(fileSavePath,
                            hashMap.get("fileName") + ".apk");
                    fos = new FileOutputStream(apkFile);
                    int count = 0;
                    // 缓存
                    byte buf[] = new byte[1024];
                    // 写入到文件中
                    do {
                        int numread = is.read(buf);
                        // At end of stream, read returns -1, and that -1 is added to count before
                        // the check below.
                        count += numread;
                        // 计算进度条位置
                        progress = (int) (((float) count / length) * 100);
                        Message messge = new Message();
                        messge.obj = DOWN;
                        handler.sendMessage(messge);
                        // A read of 0 or less ends the loop as finished. A cancel leaves through
                        // the while condition instead, posts no finish message and so installs
                        // nothing.
                        if (numread <= 0) {
                            // 下载完成
                            downLoadDialog.dismiss();
                            Message message = new Message();
                            message.obj = DOWN_FINISH;
                            handler.sendMessage(message);
                            break;

                        }
                        // 写入文件
                        fos.write(buf, 0, numread);
                    } while (!cancelUpdate);// 点击取消停止下载
                }
            } catch (ConnectTimeoutException e) {
                Message message = new Message();
                message.obj = TIMEOUT;
                handler.sendMessage(message);
            } catch (Exception e) {
                Message message = new Message();
                message.obj = DOWN_FAILED;
                handler.sendMessage(message);
            } finally {
                // Both streams are closed on every exit, and errors on close are ignored.
                try {
                    if (fos != null) fos.close();
                    if (is != null) is.close();
                } catch (IOException e) {
                }
            }

        }
    }

    /**
     * Returns true only when parsed data exists and its versionCode is strictly greater than the
     * installed one, so equal versions count as up to date.
     */
    private boolean isUpdate() {
        int versionCode = getVersionCode(context);
        if (hashMap.size() != 0) {
        int serverCode = Integer.valueOf(hashMap.get("versionCode"));

        	// 版本判断
            if (serverCode > versionCode) {
    
                return true;
            }
        }

        return false;
    }

    /**
     * Returns 0 when the package cannot be found, so any positive server code then counts as
     * newer.
     */
    private int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private void installAPK() {
        File apkfile = new File(fileSavePath, hashMap.get("fileName") + ".apk");
        // If the file is missing, installation does nothing after the finish toast.
        if (!apkfile.exists()) {
            return;
        }
        // 通过Intent安装APK文件
        Intent i = new Intent(Intent.ACTION_VIEW);
        System.out.println("filepath=" + apkfile.toString() + "  "
                + apkfile.getPath());
        // NEW_TASK is needed when the context is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        context.startActivity(i);
        // The app's own process is killed right after the package is handed to the installer.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    /**
     * Opens the system uninstall screen for this app's own package.
     */
    public void uninstallAPK(){
    	Uri packageURI = Uri.parse("package:" + context.getPackageName());        
    	Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
    	context.startActivity(uninstallIntent);
        		
    }   
    
}
