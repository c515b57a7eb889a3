/*
 * Lists pushed messages from the "push_message" table of PushMessageDB, shows an empty-state
 * layout when there are none, and lets the user open or delete entries. The in-memory lists field
 * backs the adapter. Every change is written to the database first and then mirrored in lists
 * before the adapter is notified. A tap opens MessageDetailActivity and marks an unread row (state
 * 0) as read. A long press saves the row index in position and opens a confirmation dialog whose
 * confirm button deletes that row. init must run before setDefaultData, because init creates lists
 * and finds the ListView.
 */
package com.quasafen.earwornsnoring.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quasafen.earwornsnoring.adapter.MessageAdapter;
import com.quasafen.earwornsnoring.db.PushMessageDB;
import com.quasafen.earwornsnoring.entity.MessageEntity;
import com.quasafen.earwornsnoring.util.TypefaceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NotifyMessageActivity extends Activity {

	private  MessageAdapter adapter;
	private ListView lv;
	private ArrayList<MessageEntity> lists;
	private ImageView re_back;
	private AlertDialog dialog;
	/**
	 * Row index from the last long press, read later by the dialog's confirm button.
	 */
	private int position;
	private View dialog_view;
	private Button cancle;
	private Button done;
	private TextView title;
	private TextView content;
	private LinearLayout llout_no_msg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_message);
		init();
		setDefaultData();
		initDeleteDialog();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Deprecated
	void setData() {

		for (int i = 0; i < 20; i++) {
			MessageEntity me = new MessageEntity();
			me.setState(1);
			me.setTitle("大陆阿斯达");
			me.setMsgContent("阿斯达纳达四季度和is分i万胜风能发电和我if的");
			me.setId(i+101);
			lists.add(me);
		}
	}

	
	@Override
	protected void onResume() {
		// By the first resume, onCreate has already loaded the rows, so the empty check sees the
		// real count.
		isShowNoMessge();
		super.onResume();
	}
	
	private void isShowNoMessge(){
		// A null or empty list shows the placeholder and hides the ListView.
		if(lists!=null&&lists.size()>0){
			llout_no_msg.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
		}else{
			lv.setVisibility(View.GONE);
			llout_no_msg.setVisibility(View.VISIBLE);
		}
		
	}

	private void setDefaultData() {
		PushMessageDB db = new PushMessageDB(this);
		Cursor cursor = db.select("push_message");
		MessageEntity me = null;
		// Each cursor row becomes one entity, and its columns are looked up by name.
		while(cursor.moveToNext()){
			me = new MessageEntity();
			me.setState(cursor.getInt(cursor.getColumnIndex("state")));
			me.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			me.setMsgContent(cursor.getString(cursor.getColumnIndex("msgContent")));
			me.setId(cursor.getInt(cursor.getColumnIndex("id")));
			lists.add(me);
		}
		cursor.close();
		db.close();
		// The adapter is created only on the first load. It is bound to the same lists instance
		// that the click and delete handlers later change.
		if(adapter==null){
			adapter = new MessageAdapter(lists,this);
			lv.setAdapter(adapter);
			adapter.notifymDataSetChanged(lists);
		}
	}

	private void init() {
		llout_no_msg = (LinearLayout)findViewById(R.id.llout_no_msg);
		lists = new ArrayList<MessageEntity>();
		re_back = (ImageView) findViewById(R.id.return_back);
		lv = (ListView) findViewById(R.id.notify_message_list_view);
		if(isZh()){
			TypefaceUtil type = new TypefaceUtil(this);
			((TextView)findViewById(R.id.text_msg_none)).setTypeface(type.getChinese());
			((TextView)findViewById(R.id.title_name_menu_main)).setTypeface(type.getChinese());
		}
		re_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NotifyMessageActivity.this.finish();
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes lists directly; this holds because the adapter was built from
				// the same list in the same order.
				MessageEntity me = lists.get(position);
				Intent i = new Intent(NotifyMessageActivity.this,MessageDetailActivity.class);
				i.putExtra("title", me.getTitle());
				i.putExtra("msgContent", me.getMsgContent());
				startActivity(i);
				// The database is updated only for unread rows, keyed by id as a string. Setting
				// the state in memory afterwards simply refreshes rows that were already read.
				if(me.getState() == 0){
					PushMessageDB db = new PushMessageDB(NotifyMessageActivity.this);
					Map<String,String> keyValue = new HashMap<String,String>();
					keyValue.put("state", "1");
					db.update("push_message", "id", me.getId()+"", keyValue);
					db.close();
				}
				me.setState(1);
				adapter.notifymDataSetChanged(lists);
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Qualified with NotifyMessageActivity.this because the parameter named position
				// shadows the field.
				NotifyMessageActivity.this.position = position;
				dialog.show();
				// Returning true consumes the long press.
				return true;
			}
		});

	}

	private void initDeleteDialog() {
		dialog_view = LayoutInflater.from(this).inflate(R.layout.dialog_view,null);
		cancle = (Button) dialog_view.findViewById(R.id.dialog_cancle);
		done = (Button) dialog_view.findViewById(R.id.dialog_done);
		title = (TextView)dialog_view.findViewById(R.id.dialog_title);
		content = (TextView)dialog_view.findViewById(R.id.dialog_content);
		title.setText("温馨提示");
		content.setText("确定删除该推送消息吗？");
		if(isZh()){
			Typeface chinese = new TypefaceUtil(this).getChinese();
			cancle.setTypeface(chinese);
			done.setTypeface(chinese);
			content.setTypeface(chinese);
			title.setTypeface(chinese);
		}
		// The dialog is shown before its window content is set to the inflated view. The dismiss
		// at the end of this method keeps it hidden when the screen opens.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this).create();
			dialog.show();
			dialog.getWindow().setContentView(dialog_view);
		}
		dialog.show();
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PushMessageDB db = new PushMessageDB(NotifyMessageActivity.this);
				// The id must be read from lists before lists.remove runs. Reversing the two steps
				// would delete a different row, or throw when the last row is removed.
				db.delete("push_message", "id", lists.get(position).getId()+"");
				db.close();
				dialog.dismiss();
				lists.remove(position);
				// The empty state is re-checked right after removal, so deleting the last message
				// brings up the placeholder.
				isShowNoMessge();
				adapter.notifymDataSetChanged(lists);
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.dismiss();
	}
	private boolean isZh() {
	    Locale locale = getResources().getConfiguration().locale;
	    String language = locale.getLanguage();
	    if (language.endsWith("zh"))
	        return true;
	    else
	        return false;
	}
}
