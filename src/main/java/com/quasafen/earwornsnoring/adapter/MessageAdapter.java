/*
 * Binds a list of push messages to ListView rows, each row showing the title and an unread or read
 * icon chosen by state. notifymDataSetChanged replaces the whole list by swapping the reference
 * and asking the view to redraw.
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
import com.quasafen.earwornsnoring.entity.MessageEntity;
import com.quasafen.earwornsnoring.util.TypefaceUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 推送消息列表：每行显示标题，图标区分未读（state 0）与已读
 */
public class MessageAdapter extends BaseAdapter {
	private ArrayList<MessageEntity> lists;
	private Context context;
	private TypefaceUtil type;

	public MessageAdapter(ArrayList<MessageEntity> lists, Context context) {
		super();
		this.lists = lists;
		this.context = context;
		type = new TypefaceUtil(context);
	}

	/**
	 * Keeps the caller's list object itself, so later changes to that list show on the next
	 * refresh.
	 */
	public void notifymDataSetChanged(ArrayList<MessageEntity> lists) {
		this.lists = lists;
		notifyDataSetChanged();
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
		// Rows are recycled. Both icon branches set an image, so a reused row never keeps the
		// previous message's icon.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.message_item, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.message_icon);
		TextView title = (TextView) convertView.findViewById(R.id.message_title);
		MessageEntity me = lists.get(position);
		// State 0 means unread. Any other value, not only 1, shows the read icon.
		if (me.getState() == 0) {
			icon.setImageResource(R.drawable.message_no_read_icon);
		} else {
			icon.setImageResource(R.drawable.message_readed_icon);
		}
		title.setText(me.getTitle());
		if (isZh())
			title.setTypeface(type.getChinese());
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
