/*
 * Backs a ViewPager with one page per chat room, each page a list of that room's messages read
 * from a cursor the hosting Chat activity supplies by room token. Rooms come from
 * ChatSlave.teamchat_mapping sorted case-insensitively by name, and a placeholder room whose token
 * is EMPTY_TOKEN stands in when there are none. The add, update and remove methods change the room
 * list and call notifyDataSetChanged, and because getItemPosition answers POSITION_NONE the pager
 * then rebuilds every page. The context is cast to Chat throughout, so it must be that activity.
 */
package com.caltelin.tabgame.viewadapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvario.websocket.model.WebSocketChatroom;
import com.caltelin.tabgame.Chat;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.listadapter.ChatAdapter;
import com.caltelin.tabgame.websockets.ChatSlave;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChatPagerAdapter extends PagerAdapter
{
	private static final String LOG_TAG = ChatPagerAdapter.class.getName();

	/**
	 * Token of the placeholder room; add drops it once a real room arrives and remove puts it back
	 * when the last real room goes.
	 */
	private static final String EMPTY_TOKEN = "EMPTY_TOKEN";

	private LayoutInflater inflater;

	private Context context;

	private ArrayList<WebSocketChatroom> wsRooms;

	private boolean _isEndless = false;
	
	private boolean chatsCanBeEdited;
	
	private String noChatrooms;

	public ChatPagerAdapter( Context context, final boolean chatsCanBeEdited )
	{

		this.context = context;
		this.chatsCanBeEdited = chatsCanBeEdited;
		noChatrooms = context.getString(R.string.chat_empty);

		this.wsRooms = new ArrayList<WebSocketChatroom>();

		// There are no chatrooms
		if ( ChatSlave.teamchat_mapping.size() < 1 )
		{
			wsRooms.add(new WebSocketChatroom(noChatrooms, EMPTY_TOKEN, true, null));
		}
		// There ARE chatrooms
		else
		{
			for ( String key : ChatSlave.teamchat_mapping.keySet() ) wsRooms.add(ChatSlave.teamchat_mapping.get(key));

			// Sorting the chatrooms by name, ignoring case.
			Collections.sort(wsRooms, new Comparator<WebSocketChatroom>() {

				@Override
				public int compare( WebSocketChatroom lhs, WebSocketChatroom rhs )
				{
					return lhs.getChatName().compareToIgnoreCase(rhs.getChatName());
				}
			});
		}
	}

	/**
	 * Rooms are matched by token, not name; a duplicate yields its existing index, otherwise the
	 * new room count is returned.
	 */
	public int add( WebSocketChatroom c )
	{
		Log.d(LOG_TAG, "add chatroom: " + c);
		for ( int i = 0; i < this.wsRooms.size(); i++ )
		{
			if ( this.wsRooms.get(i).getChatToken().equals(c.getChatToken()) )
			{
				((Chat) context).addNotification(context.getString(R.string.chat_add_chatroom_already_exists));
				Log.d(LOG_TAG, "This chatroom already exists. " + c);
				return i;
			}
		}
		// The placeholder can only be at index 0, because it is only ever the sole entry before a
		// real room is appended.
		wsRooms.add(c);
		// Removing additional 'EMPTY_TOKEN', if there is one.
		if ( this.wsRooms.get(0).getChatToken().equals(EMPTY_TOKEN) )
			this.wsRooms.remove(0);
		// Informing the Chat activity we have a new chatroom.
		((Chat) context).addNotification(String.format(context.getString(R.string.chat_add_chatroom),c.getChatName()));
		notifyDataSetChanged();

		return this.getCount();
	}

	/**
	 * The room's token must already be in the list, since the looked-up position is used as is.
	 */
	public void update( WebSocketChatroom c )
	{
		int position = getPositionByToken(c.getChatToken());
		wsRooms.set(position, c);
		notifyDataSetChanged();
	}

	public void remove( int position )
	{
		// With a single real room, the placeholder is appended first, so removing index 0 turns
		// [A] into [A, placeholder] and then [placeholder]; a lone placeholder is never removed.
		if ( wsRooms.size() <= 1 )
		{
			if ( wsRooms.get(0).getChatToken().equals(EMPTY_TOKEN) ) return;

			WebSocketChatroom c = new WebSocketChatroom(noChatrooms, EMPTY_TOKEN, true, null);
			wsRooms.add(c);
		}
		Log.d(LOG_TAG, "remove chatroom: " + this.wsRooms.get(position));
		((Chat) context).addNotification(String.format(context.getString(R.string.chat_remove_chatroom),wsRooms.get(position).getChatName()));
		this.wsRooms.remove(position);
		notifyDataSetChanged();
	}

	public Integer getPositionByToken( String token )
	{
		// Returns the first index whose token equals the argument, or -1 when none matches.
		if ( wsRooms != null ) for ( int i = 0; i < wsRooms.size(); i++ ) if ( wsRooms.get(i).getChatToken().equals(token) ) return i;

		return -1;
	}

	public boolean getChatRoomState( int position )
	{
		return this.wsRooms.get(position).isChatOnline();
	}

	public String getTokenByPosition( int position )
	{
		return this.wsRooms.get(position).getChatToken();
	}

	@Override
	public int getCount()
	{
		if ( this._isEndless ) return Integer.MAX_VALUE;
		return wsRooms.size();
	}

	@Override
	public boolean isViewFromObject( View view, Object object )
	{
		// instantiateItem returns the inflated root view as the page key, so the key is the view
		// itself; the layout root must be a RelativeLayout for this cast.
		return view == ( (RelativeLayout) object );
	}

	// Creates a new page for ViewPager
	@Override
	public Object instantiateItem( ViewGroup container, int position )
	{
		Cursor data = ((Chat)context).getData(wsRooms.get(position).getChatToken());
		// Inflate the layout we defined for the pager
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rl = inflater.inflate(R.layout.chat_room_item, container, false);

		TextView t = (TextView) rl.findViewById(R.id.chat_deactivated);
		t.setText(String.format(context.getString(R.string.chat_deactivated), "Chat"));

		// In endless mode the pager position is folded onto the room list, for example 7 with 3
		// rooms becomes 1.
		if ( _isEndless ) if ( wsRooms.size() > 0 ) if ( (position % wsRooms.size()) >= 0 )
			position = position % wsRooms.size();
		else position = position + wsRooms.size();

		// Creating ListView for Messages
		ListView lv = (ListView) rl.findViewById(R.id.chat_list_view);
		// The token tag lets refreshListView find this list again through findViewWithTag.
		lv.setTag(wsRooms.get(position).getChatToken());

		
		ChatAdapter ca = new ChatAdapter(context, data);
		lv.setAdapter(ca);
		// scrolls to the last message
		lv.setSelection(ca.getCount() - 1);
		
		// The placeholder page hides the message list; the empty notice shows only when chats
		// cannot be edited.
		if ( wsRooms.get(position).getChatToken().equals(EMPTY_TOKEN) )
		{
			lv.setVisibility(View.INVISIBLE);
			if(!chatsCanBeEdited) rl.findViewById(R.id.chat_empty_deactivated).setVisibility(View.VISIBLE);
		}

		// Adding the page to the ViewPager
		((ViewPager) container).addView(rl);

		// The deactivated notice is shown only for rooms reported offline.
		if ( getChatRoomState(position) ) t.setVisibility(View.GONE);
		else t.setVisibility(View.VISIBLE);

		return rl;
	}

	/**
	 * Rebinds fresh cursors to the lists of pages currently attached to the pager; rooms without
	 * data or without an attached list are skipped.
	 */
	public void refreshListView( ViewGroup container )
	{
		for ( int i = 0; i < this.getCount(); i++ )
		{
			Cursor d = ((Chat) context).getData(wsRooms.get(i).getChatToken());
			if ( d != null )
			{
				ChatAdapter ca = new ChatAdapter(context, d);
				ListView lv = (ListView) ((ViewPager) container).findViewWithTag(wsRooms.get(i).getChatToken());
				if ( lv != null )
				{
					lv.setAdapter(ca);
					// scrolls to the last message
					lv.setSelection(ca.getCount() - 1);
				}
			}
		}

		// With POSITION_NONE this also makes the pager recreate all pages.
		this.notifyDataSetChanged();
	}

	public ArrayList<WebSocketChatroom> getWebsocketChatrooms()
	{
		// Hands out the adapter's own list, so changes made through it are not followed by
		// notifyDataSetChanged.
		return this.wsRooms;
	}

	@Override
	public void destroyItem( ViewGroup container, int position, Object object )
	{
		( (ViewPager) container ).removeView((RelativeLayout) object);
	}

	@Override
	public CharSequence getPageTitle( int position )
	{
		return this.wsRooms.get(position).getChatName();
	}

	@Override
	public int getItemPosition( Object object )
	{
		return POSITION_NONE;
	}
}
