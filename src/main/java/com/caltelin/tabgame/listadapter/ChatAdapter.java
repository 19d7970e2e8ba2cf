/*
 * Binds rows of a chat database cursor to list item views, each inflated from listitem_chat.
 * bindView reads the sender, server time, message and local time columns. Rows with a sender id
 * sit at the start and show the team name from ChatSlave's mapping. Rows without one sit at the
 * end with the operator_call_me label. The two bubble drawables trade places when the RTL resource
 * flag is set. A row without a server time shows the operator_will_be_send text instead of its
 * clock time.
 */
package com.caltelin.tabgame.listadapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvario.websocket.model.WebSocketTeam;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.database.ChatDBHelper;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.websockets.ChatSlave;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatAdapter extends CursorAdapter {

	private static final String LOG_TAG = ChatAdapter.class.getSimpleName();
	
	private boolean isNowInRTLMode = false;
	
	public ChatAdapter(Context context, Cursor c) {
		super(context, c);
		// Read once at construction, so every row bound by this adapter uses the same direction.
		isNowInRTLMode = context.getResources().getBoolean(R.bool.isInRTLMode);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// -1 marks a row with no sender. It also stays -1 if the column lookup or read throws, and
		// such rows are then drawn on the END side.
		int from = -1;
		try {
			from = cursor.getInt(cursor.getColumnIndex(ChatDBHelper.COLUMN_FROM));
		} catch (Exception e) {
			Log.e(LOG_TAG, "", e);
		}
		// 0 means no server time, and it stays 0 if reading fails. The time view then shows the
		// pending text instead of a clock time.
		long server_time = 0;
		try {
			server_time = cursor.getLong(cursor.getColumnIndex(ChatDBHelper.COLUMN_TIME_SERVER));
		} catch (Exception e) {
			Log.e(LOG_TAG, "", e);
		}
		String message = Util.removeHtmlTags(cursor.getString(cursor.getColumnIndex(ChatDBHelper.COLUMN_MESSAGE)));
		// The local time column, not the server time, is what gets shown. It is formatted as HH:mm
		// in the device's default time zone.
		long time = cursor.getLong(cursor.getColumnIndex(ChatDBHelper.COLUMN_TIME));
		Date date = new Date(time);
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		
		LinearLayout chatItem = (LinearLayout) view.findViewById(R.id.chat_item);
		RelativeLayout messageWrapper = (RelativeLayout) view.findViewById(R.id.chat_item_message_wrapper);
		TextView txt_From= (TextView) view.findViewById(R.id.chat_item_from);
		
		if(from != -1){
			chatItem.setGravity(Gravity.START);
			// A missing mapping or an empty team name falls back to the generic operator string.
			WebSocketTeam team = ChatSlave.teamname_mapping.get(from);
			// Mirrors the choice made for rows without a sender: each side gets the opposite
			// bubble to the other, and RTL mode swaps both.
			if(isNowInRTLMode){
				messageWrapper.setBackgroundResource(R.drawable.chat_bubble_right);
			}else{
				messageWrapper.setBackgroundResource(R.drawable.chat_bubble);
			}
			if(team != null && team.getName().length() > 0){
				txt_From.setText(team.getName());
			}else{
				txt_From.setText(context.getString(R.string.operator));
			}
		}else{
			chatItem.setGravity(Gravity.END);
			txt_From.setText(context.getString(R.string.operator_call_me));
			if(isNowInRTLMode){
				messageWrapper.setBackgroundResource(R.drawable.chat_bubble);
			}else{
				messageWrapper.setBackgroundResource(R.drawable.chat_bubble_right);
			}
		}

		if(server_time != 0) {
			((TextView) view.findViewById(R.id.chat_item_time)).setText(dateFormat.format(date));
		}else{
			((TextView) view.findViewById(R.id.chat_item_time)).setText(context.getString(R.string.operator_will_be_send));
		}
		((TextView) view.findViewById(R.id.chat_item_message)).setText(message);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the layout params of the item's root are not taken from
		// the list.
		View retView = inflater.inflate(R.layout.listitem_chat, null);

		return retView;
	}

}
