/*
 * Stores push messages in the push_message table through DatabaseHelper's insert and rawQuery
 * helpers, and counts the messages that are still unread.
 */
package com.quasafen.earwornsnoring.db;

import android.content.Context;
import android.database.Cursor;

import com.quasafen.earwornsnoring.entity.MessageEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送消息表 push_message(id, title, msgContent, state)，state 0 未读，1 已读
 */
public class PushMessageDB extends DatabaseHelper {

	public static final String TABLE_NAME = "push_message";

	public PushMessageDB(Context context) {
		super(context);
	}

	/**
	 * 存入一条新消息，标为未读；id 由表自增
	 */
	public long insert(MessageEntity msg) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("title", msg.getTitle());
		map.put("msgContent", msg.getMsgContent());
		// Every stored message starts unread, whatever state the entity carries. Values go in as
		// strings keyed by column name.
		map.put("state", "0");
		return this.insert(TABLE_NAME, map);
	}

	/**
	 * 未读消息数
	 */
	public int getUnreadCount() {
		Cursor cursor = this.rawQuery(
				"select count(*) from push_message where state=?",
				new String[] { "0" });
		int count = 0;
		// An empty cursor leaves the count at 0, and the cursor is closed before returning.
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}
}
