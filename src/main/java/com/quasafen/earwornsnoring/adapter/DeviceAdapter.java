/*
 * Adapts a list of device entries to list rows. Each row shows the user-set alias stored in shared
 * preferences when one exists; otherwise it shows the device name joined by a dash to the address
 * with its colons removed. The signal strength follows in parentheses.
 */
package com.quasafen.earwornsnoring.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasafen.earwornsnoring.activity.R;
import com.quasafen.earwornsnoring.util.TypefaceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class DeviceAdapter extends BaseAdapter{
	private ArrayList<HashMap<String, String>> lists;
	private Context context;
	private SharedPreferences share;
	private TypefaceUtil type;
	public DeviceAdapter(ArrayList<HashMap<String, String>> lists,Context context) {
		super();
		// A null list becomes an empty one, so getCount and getView never dereference null.
		if(lists!=null)
		this.lists = lists;
		else
			this.lists=new ArrayList<HashMap<String,String>>();
		this.context = context;
		this.share=context.getSharedPreferences("share_earwornsnoring_name", Context.MODE_PRIVATE);
		type=new TypefaceUtil(context);
	}

	@Override
	public int getCount() {
		return lists.size();
	}
	/**
	 * A null argument is ignored: the current list stays and no refresh is triggered.
	 */
	public void notifymDataSetChanged(ArrayList<HashMap<String, String>> lists){
		if(lists != null){
			this.lists=lists;
			notifyDataSetChanged();
		}
		
	}
	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is never reused.
		convertView = LayoutInflater.from(context).inflate(R.layout.manage_device_bind_item, null);
		TextView content=(TextView)convertView.findViewById(R.id.manage_device_content);
	 	// The alias key is "device.aliases" followed by the raw address, colons included.
	 	String device_name=share.getString("device.aliases"+lists.get(position).get("device_address"), "");
		if(device_name==null||"".equals(device_name))
			device_name=lists.get(position).get("device_name")+"-"+lists.get(position).get("device_address").replace(":", "");
		content.setText( device_name+"("+lists.get(position).get("device_RSSI")+") ");
		if(isZh())
			content.setTypeface(type.getChinese());
		return convertView;
	}
	private boolean isZh() {
	    Locale locale = context.getResources().getConfiguration().locale;
	    String language = locale.getLanguage();
	    if (language.endsWith("zh"))
	    return true;
	    else
	    return false;
	}
}
