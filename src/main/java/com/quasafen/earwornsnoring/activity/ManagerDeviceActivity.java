/*
 * Shows whether a device is bound and under what name, and opens the bind or rename screen.
 * setDefaultData reads binding_address from the shared preferences. If it is present, the name
 * comes from the alias saved under "device.aliases" plus that address; otherwise the default text
 * is shown. Tapping the bind row opens DialogSetDeviceName when a device is bound and
 * SearchDeviceActivity when not. onActivityResult then re-reads the preferences whatever the
 * result.
 */
package com.quasafen.earwornsnoring.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasafen.earwornsnoring.dialog.DialogSetDeviceName;
import com.quasafen.earwornsnoring.util.ExitDeviceManager;
import com.quasafen.earwornsnoring.util.TypefaceUtil;

import java.util.Locale;

/**
 * 设备管理
 */
public class ManagerDeviceActivity extends Activity {
	private TypefaceUtil type; // 加载字体库
	private ImageView return_back; // 返回按钮
	private TextView title; // 标题
	private RelativeLayout re_bind_device; // 重新绑定设备
	private TextView device_name; // 设备名称
	private TextView device_bind_state; //绑定状态
	
	private SharedPreferences share = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_device);
		share = super.getSharedPreferences("share_earwornsnoring_name", Context.MODE_PRIVATE);  
		ExitDeviceManager.getInstance().addActivity(this); //加入退出管理
		init(); //初始化控件
		// Must come after init, because it writes into the views that init looks up.
		setDefaultData(); //设置默认值
	}
	
	/**
	 * 设置默认值
	 */
	private void setDefaultData(){
		device_name.setText(share.getString("bind_device_mac_name", getResources().getString(R.string.manager_device_default_text)));
		//判断sp中有没有绑定的设备
		String bindaddress = share.getString("binding_address", null);
		if(bindaddress != null){
			device_bind_state.setText(getResources().getString(R.string.bind_device_ok));
			device_bind_state.setTextColor(Color.parseColor("#2588e1"));
			// The alias key is "device.aliases" followed by the address, so an address "A1" gives
			// "device.aliases" + "A1". With no alias saved, the default text shows.
			device_name.setText(share.getString("device.aliases"+share.getString("binding_address", ""), getResources().getString(R.string.manager_device_default_text)));
		}else {
			// Unbound state: grey status text and the default name.
			device_bind_state.setText(getResources().getString(R.string.bind_device_no));
			device_bind_state.setTextColor(Color.parseColor("#b4b4b4"));
			device_name.setText(getResources().getString(R.string.manager_device_default_text));
		}
	}
	
	
	private void init(){
		type = new TypefaceUtil(this);
		// 绑定控件
		title = (TextView) findViewById(R.id.title_name_menu_main);
		return_back = (ImageView) findViewById(R.id.return_back);
		re_bind_device = (RelativeLayout) findViewById(R.id.re_bind_device);
		device_name = (TextView) findViewById(R.id.manager_device_name);
		device_bind_state = (TextView) findViewById(R.id.manager_device_state);
		
		// 按钮事件
		return_back.setOnClickListener(new OnClickListenerImpl()); //按钮响应监听
		re_bind_device.setOnClickListener(new OnClickListenerImpl()); //设备名称响应
		if (isZh()) {
			title.setTypeface(type.getChinese());
			device_bind_state.setTypeface(type.getChinese());
			device_name.setTypeface(type.getChinese());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//修改了设置后
		setDefaultData(); 
	}
	
    
    /**
     * 按钮响应监听
     */
    private class OnClickListenerImpl implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Stays null for the back button, so only the bind row opens another screen.
			Intent intent = null;
            switch (v.getId()) {
                // 返回按钮
                case R.id.return_back:
                    ManagerDeviceActivity.this.finish();
                    break;
                //跳转到新的一页绑定
                case R.id.re_bind_device: 
                	//判断sp中有没有绑定的设备
                	String bindaddress = share.getString("binding_address", null);
            		if(bindaddress != null){
            			intent = new Intent(ManagerDeviceActivity.this, DialogSetDeviceName.class);
            		}else {
            			intent = new Intent(ManagerDeviceActivity.this, SearchDeviceActivity.class);
            		}						     		
                	break;
            }
            //跳转并等待返回结果
            if(intent != null){
            	// Request code 120 is not checked in onActivityResult, which refreshes for any
            	// code.
            	ManagerDeviceActivity.this.startActivityForResult(intent, 120);
            }
		}
	}
    
    
 	 /**
     * 判断是否系统是中文
     * @return
     */
    private boolean isZh() {
        // Only the language is checked, not the region, so every Chinese locale gets the Chinese
        // typeface.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }
}
