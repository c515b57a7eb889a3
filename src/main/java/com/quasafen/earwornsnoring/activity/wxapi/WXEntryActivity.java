/*
 * Presents a share sheet for a locally saved image and sends it to QQ through the Tencent SDK, or
 * to a WeChat chat or moments through the WeChat API, then reports the outcome as a toast.
 * onCreate builds the views and creates both SDK clients, then passes the launching intent to the
 * WeChat API, so this activity also receives WeChat's callbacks in onReq and onResp. Every share
 * path reads the same image file, and each QQ listener callback and onResp deletes that file after
 * reporting the result.
 */
package com.quasafen.earwornsnoring.activity.wxapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasafen.earwornsnoring.activity.R;
import com.quasafen.earwornsnoring.util.BitmapUtil;
import com.quasafen.earwornsnoring.util.ToastUtil;
import com.quasafen.earwornsnoring.util.TypefaceUtil;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Locale;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;
    private ToastUtil toast;
    private TypefaceUtil type;
	private TextView share_qq,share_wx_friend,share_wx_friends,title;
	private ImageView share_close;
	private Tencent mtencent;
	private String image_url;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_share);
		super.getSharedPreferences("share_earwornsnoring_name", MODE_PRIVATE);
		init();
		// On a fresh activity this field is always null, so an instance is created here.
		if (mtencent == null) {
			mtencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);   // 应替换成自己在QQ互联申请的APP ID
		}
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
		// Handing the launching intent to the API lets WeChat deliver a request or response to
		// onReq or onResp when WeChat itself starts this activity.
		api.handleIntent(getIntent(), this);
	}
	private void init(){
		toast=new ToastUtil(this);
		type=new TypefaceUtil(this);
		title=(TextView)findViewById(R.id.wx_share_title);
		// Fixed path where the image to share is expected; the QQ listener and onResp rebuild the
		// same path string when they delete the file.
		image_url = Environment.getExternalStorageDirectory()+"/DCIM/Camera/share.jpg";
		share_close=(ImageView)findViewById(R.id.share_close);
		share_qq=(TextView)findViewById(R.id.share_qq);
		share_wx_friend=(TextView)findViewById(R.id.share_wx_friend);
		share_wx_friends=(TextView)findViewById(R.id.share_wx_friends);
		// Each view gets its own listener instance, and all of them dispatch on the clicked view
		// id.
		share_qq.setOnClickListener(new OnClickListenerImpl());
		share_wx_friend.setOnClickListener(new OnClickListenerImpl());
		share_wx_friends.setOnClickListener(new OnClickListenerImpl());
		share_close.setOnClickListener(new OnClickListenerImpl());
		// The Chinese typeface is applied only for a Chinese locale; other locales keep the
		// layout's default font.
		if(isZh()){
			title.setTypeface(type.getChinese());
			share_qq.setTypeface(type.getChinese());
			share_wx_friend.setTypeface(type.getChinese());
			share_wx_friends.setTypeface(type.getChinese());
		}
		
	}
	private class OnClickListenerImpl implements View.OnClickListener{
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.share_close:
				finish();				
				break;
				case R.id.share_wx_friend:
					// wechatShare sends to a one-to-one chat only when the flag is 1, so the 3
					// below posts to moments instead.
					wechatShare(1);
					break;
			case R.id.share_wx_friends:
				wechatShare(3);
				break;
			case R.id.share_qq:
				onClickShare();
				break;
			default:
				break;
			}
		}
		
	}
	private boolean isZh() {
	    Locale locale = getResources().getConfiguration().locale;
	    String language = locale.getLanguage();
	    // Locale.getLanguage returns only the language part, so "zh" matches Chinese whatever the
	    // region.
	    if (language.endsWith("zh"))
	    return true;
	    else
	    return false;
	}
	/**
	 * Builds the QQ share request for the local image and the app name; the req_type and cflag
	 * integers are passed to the SDK unchanged.
	 */
	private void onClickShare() {
	    Bundle params = new Bundle();
	    params.putString("imageLocalUrl", image_url);  
	    //手机存储的要分享的图片的路径  
	    params.putString("appName",  
	    getResources().getString(R.string.app_name));  
	    params.putInt("req_type",
	    		5);  
	    params.putInt("cflag",  
	    2);  
	    mtencent.shareToQQ(this, params, new BaseUiListener());  
	    } 
	/**
	 * Every outcome deletes the shared image before showing its own result toast, so the file is
	 * removed however the QQ share ends.
	 */
	private class BaseUiListener implements IUiListener {
	    public void onComplete(Object response) {
			BitmapUtil.removeSharedPic(Environment.getExternalStorageDirectory()+ "/DCIM/Camera/share.jpg");
			toast.getToast(getResources().getString(R.string.share_is_ok));
	    }
	    public void onError(UiError uiError) {
			BitmapUtil.removeSharedPic(Environment.getExternalStorageDirectory()+ "/DCIM/Camera/share.jpg");
			toast.getToast(getResources().getString(R.string.share_is_failed));
	    }
	    public void onCancel() {
			BitmapUtil.removeSharedPic(Environment.getExternalStorageDirectory()+ "/DCIM/Camera/share.jpg");
			toast.getToast(getResources().getString(R.string.share_is_cancle));
	    }
	}
	/**
	 * Sends the image by file path and attaches a thumbnail decoded from the same file. If
	 * decoding returns null because the file is missing or unreadable, a bundled drawable is used
	 * instead. The bitmap is passed to BitmapUtil.getScalBitmap with 200 and 200. The transaction
	 * field is tagged with the current time in milliseconds. The scene is the chat when the flag
	 * is 1 and moments otherwise. sendReq returns at once, and the outcome arrives later in
	 * onResp.
	 */
	private void wechatShare(int flag) {
		WXImageObject imgObj = new WXImageObject();
		imgObj.setImagePath(image_url);
		WXMediaMessage msg = new WXMediaMessage(imgObj);
		msg.title = "这里填写标题";
		msg.description = "这里填写内容";
		Bitmap bmp = BitmapFactory.decodeFile(image_url); 
		if (bmp == null) {  
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.cyberlink_icons); //默认图标
		}  
	    Bitmap bitmap_share2= BitmapUtil.getScalBitmap(bmp, 200, 200);//缩小缩略图
		msg.setThumbImage(bitmap_share2);
		SendMessageToWX.Req req = new SendMessageToWX.Req();   
		req.transaction = String.valueOf(System.currentTimeMillis());   
		req.message = msg;   
		req.scene=flag == 1 ? SendMessageToWX.Req.WXSceneSession :  SendMessageToWX.Req.WXSceneTimeline;   
		api.sendReq(req);   
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	/**
	 * Overload that sets a result code before finishing; the click handler and onResp call the
	 * plain finish instead.
	 */
	public void finish(int resultCode) {
		setResult(resultCode);
		super.finish();
	}
	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case 3: // 从微信获取消息
			goToGetMsg();
			break;
		case 4: // 微信展示消息
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Maps the WeChat error code to a message. Success, user cancel and auth denial each get
		// their own string, and any other code falls back to share_is_back; for example,
		// ERR_USER_CANCEL shows share_is_cancle. The image is then deleted and the activity
		// closed, so each WeChat reply ends the share screen.
		int result = 0;
		System.out.println("分享返回："+resp.errCode);
	    switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result=R.string.share_is_ok;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result=R.string.share_is_cancle;
		    break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result=R.string.share_is_refuse;
		    break;
	    default:
	        result=R.string.share_is_back;
	    }
	    toast.getToast(getResources().getString(result));
		BitmapUtil.removeSharedPic(Environment.getExternalStorageDirectory()+ "/DCIM/Camera/share.jpg");
		finish();
	}

	private void goToGetMsg() {
	}
	
	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
	}
}
