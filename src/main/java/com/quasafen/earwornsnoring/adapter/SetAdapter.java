/*
 * Binds setting entries to ListView rows, each row showing an icon and a text. The entity's id is
 * passed straight to setImageResource, so every entry must carry a valid drawable resource id. The
 * list given to the constructor is kept as given and is never replaced.
 */
package com.quasafen.earwornsnoring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasafen.earwornsnoring.activity.R;
import com.quasafen.earwornsnoring.entity.SetEntity;
import com.quasafen.earwornsnoring.util.TypefaceUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 设置列表：每行显示图标（SetEntity 的 id 即 drawable 资源 id）与文字
 */
public class SetAdapter extends BaseAdapter {
	private ArrayList<SetEntity> lists;
	private Context context;
	private TypefaceUtil type;

	public SetAdapter(ArrayList<SetEntity> lists, Context context) {
		super();
		this.lists = lists;
		this.context = context;
		type = new TypefaceUtil(context);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is. Icon and text are set on every call, so no stale
		// content remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.set_item, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.set_icon);
		TextView content = (TextView) convertView.findViewById(R.id.set_content);
		SetEntity se = lists.get(position);
		icon.setImageResource(se.getId());
		content.setText(se.getContent());
		// The typeface is set only for Chinese, so a row bound under another locale keeps the
		// layout's font.
		if (isZh())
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
