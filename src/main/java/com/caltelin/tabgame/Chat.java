package com.caltelin.tabgame;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorvario.websocket.model.SocketMessage;
import com.dorvario.websocket.model.WebSocketChatroom;
import com.caltelin.tabgame.database.ChatDBHelper;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.viewadapter.ChatPagerAdapter;
import com.caltelin.tabgame.websockets.ChatSlave;
import com.caltelin.tabgame.websockets.WebSocketMaster;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class Chat - this class serves as the controller for chat activities. Since every chat room is shown in a separate
 * tab, the viewpager adapter is used, which handles the setup for chat tabs.
 */
public class Chat extends AbstractChatActivity{

	/**
	 * Used only as the tag for error logs in this activity.
	 */
	private static final String LOG_TAG = Chat.class.getSimpleName();

	/**
	 * Request code passed with the ChatAddRoom launch; onActivityResult branches on it.
	 */
	private static final int ACTIVITY_ADD = 331;
	/**
	 * Request code passed with the ChatEditRoom launch; it must differ from ACTIVITY_ADD or both
	 * results land in the same branch.
	 */
	private static final int ACTIVITY_EDIT = 332;
	private ViewPager viewPager;

    /**
     * chatPagerAdapter is the adapter which controls tabs
     */
	private ChatPagerAdapter chatPagerAdapter;

	private ImageView add_chat_btn;
	private ImageView edit_chat_btn;
    /**
     * member of already chosen team IDs, which shall be added to a new chat room
     */
    private ArrayList<Integer> listening;
	private TextView chat_send_btn;
	private int currPosition = 0;
	private String currToken = "";

	private SQLiteDatabase db;
	private ChatDBHelper dbHelper;

	/**
	 * header is shown at top of the screen with the chat room name
	 */
	private TextView header_title;
	/**
	 * notifications is a string representing messages which can occur in a chat room which are not specific messages, like "Chat is activated"
	 */
	private ArrayList<String> notifications;
	private TextView txt_notification;

	private boolean chatsCanBeEdited = false;

	/**
	 * the chat send relative layout is the outer parent of the chat send bottom part
	 */
	private RelativeLayout chat_send_parent_parent;


	@Override
	protected void onCreate( Bundle bundle ) {
		super.onCreate( bundle );
		setLayoutRootId(R.id.root_layout);
		setContentView( R.layout.chat );
		dbHelper = new ChatDBHelper(this);
	}


	/**
	 * The method initializes values, adapters, views and buttons.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		Bundle extras = getIntent().getExtras();
		if( extras != null ) {
			// Without extras the flag keeps its previous value, false on first start, and the add
			// and edit buttons stay hidden.
			chatsCanBeEdited = extras.getBoolean("chat_team_creation_allowed", false);
		}

		// Reopened on every resume because onPause closes it; refreshAdapter and getData depend on
		// it being open.
		db = dbHelper.getReadableDatabase();
		viewPager = null;
		// A fresh adapter is built on each resume since onPause drops the previous one.
		chatPagerAdapter = new ChatPagerAdapter( this, chatsCanBeEdited );

		ll_send_bottom = (LinearLayout) findViewById(R.id.chat_send_bottom);
		chat_send_parent_parent = (RelativeLayout) findViewById(R.id.chat_send_parent_parent);
		// With no known chat the send bar is made invisible but keeps its space in the layout.
		if( ChatSlave.teamchat_mapping.size() > 0 ) {
			// if there is at least one chat, then show bottom part
			chat_send_parent_parent.setVisibility(View.VISIBLE);
		} else {
			chat_send_parent_parent.setVisibility(View.INVISIBLE);
		}

		chat_send_btn = (TextView) findViewById( R.id.chat_send_btn );
		add_chat_btn = (ImageView) findViewById( R.id.add_chat );
		edit_chat_btn = (ImageView) findViewById( R.id.edit_chat );
		if (!chatsCanBeEdited) {
			add_chat_btn.setVisibility(View.INVISIBLE);
			edit_chat_btn.setVisibility(View.GONE);
		}

		viewPager = (ViewPager) findViewById( R.id.pager );
		// Init viewpager
		viewPager.setAdapter( chatPagerAdapter );
		// The chat list may have shrunk while paused; an out-of-range position falls back to the
		// first tab.
		if( currPosition >= chatPagerAdapter.getCount() ) {
			currPosition = 0;
		}
		viewPager.setCurrentItem( currPosition );
		// currToken decides which incoming messages count as "other room" notifications in
		// addMessagesToNotification.
		currToken = chatPagerAdapter.getTokenByPosition( currPosition );
		// refreshView posts its work to the UI thread, so the adapter and pager are replaced after
		// the rest of onResume has run.
		refreshView();
		
		// Init notifications
		notifications = new ArrayList<String>();
		header_title = (TextView) findViewById(R.id.header_title);
		txt_notification = (TextView) findViewById(R.id.header_notification);

		setUpViewPagerListener();

		setUpButtonListeners();

		// Must run after the adapter exists and currPosition is clamped, because it reads the room
		// state at currPosition.
		validateChatActivation();
	}

	/**
	 * The method nulls some values.
	 */
	@Override
	protected void onPause() {
		super.onPause();
        if (db != null) {
            db.close();
            db = null;
        }
		if (chatPagerAdapter != null) {
			// Later callbacks such as deleteChatroom check for a null adapter and do nothing while
			// paused.
			chatPagerAdapter = null;
		}
		if (viewPager != null) {
			unbindDrawables( viewPager );
		}
		resetChatNotification();
	}


	/**
	 * Closes dbHelper database.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the helper created in onCreate; onResume reopens a database from it, so the
		// helper stays usable after this.
		dbHelper.close();
	}

	/**
	 * Each timer tick shows at most one queued notification in place of the header title; once the
	 * queue is empty the title comes back.
	 */
	@Override
	protected void doTimerTask() {
		if (notifications.size() > 0) {
			header_title.setVisibility(View.INVISIBLE);
			txt_notification.setText(notifications.get(0));
			notifications.remove(0);
		} else {
			txt_notification.setText("");
			header_title.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adds an OnPageChangeListener to the viewPager.
	 */
	private void setUpViewPagerListener() {
		// Set onPageListener
		viewPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled( int arg0, float arg1, int arg2 ) {
				// Detects the page change from the scroll callback by comparing with the stored
				// position, so token and send state update only once per change.
				if( viewPager.getCurrentItem() != currPosition ) {
					currPosition = viewPager.getCurrentItem();
					// The adapter is null between onPause and the next onResume.
					if( chatPagerAdapter != null ) {
						currToken = chatPagerAdapter.getTokenByPosition( currPosition );
						validateChatActivation();
					}
				}

			}

			@Override
			public void onPageScrollStateChanged( int arg0 ) { }

			@Override
			public void onPageSelected( int arg0 ) {
			}
		});
	}

	/**
	 * Adds OnClickListeners to the buttons.
	 */
	private void setUpButtonListeners() {
		add_chat_btn.setOnClickListener( new View.OnClickListener() {

			public void onClick( View v ) {
				Util.singleButtonVibration(v.getContext());
				Intent intent = new Intent( Chat.this, ChatAddRoom.class );
				startActivityForResult( intent, ACTIVITY_ADD );
			}
		});

		edit_chat_btn.setOnClickListener( new View.OnClickListener() {

			public void onClick( View v ) {
				Util.singleButtonVibration(v.getContext());
				Intent intent = new Intent( Chat.this, ChatEditRoom.class );
				// All three extras come from the room at the current pager index, which assumes
				// the pager holds at least one room.
				intent.putExtra( "chat_name", chatPagerAdapter.getWebsocketChatrooms().get( viewPager.getCurrentItem() ).getChatName() );
				intent.putExtra( "chat_token", chatPagerAdapter.getWebsocketChatrooms().get( viewPager.getCurrentItem() ).getChatToken() );
				intent.putExtra( "chat_members", chatPagerAdapter.getWebsocketChatrooms().get( viewPager.getCurrentItem() ).getChatMember() );
				startActivityForResult( intent, ACTIVITY_EDIT );
			}
		});

		chat_send_btn.setOnClickListener( new View.OnClickListener() {

			public void onClick( View v ) {
				if( message_edit != null ) {
					String msg_text = message_edit.getText().toString().trim();
					Util.singleButtonVibration(v.getContext());
					// Whitespace-only input is not sent, but the input field is cleared anyway.
					if( !msg_text.equals( "" ) ) {
						SocketMessage msg = new SocketMessage( msg_text );
						int position = viewPager.getCurrentItem();
						// The room is looked up by the pager's current item, not by currToken.
						WebSocketMaster.getInstance().sendMessageText( msg, chatPagerAdapter.getWebsocketChatrooms().get( position ).getChatToken() );
						refreshAdapter();
					}
					message_edit.setText( "" );
				}
			}
		});
	}

	/**
	 * Method handles the responses for an intent.
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent intent ) {
        if( intent != null ) {
            if( resultCode == RESULT_OK ) {
                if( requestCode == ACTIVITY_ADD ) {
                    // Kept in the field so chatCreateMessage can recognise the room this device
                    // asked for and switch to it once the server confirms it.
                    listening = intent.getIntegerArrayListExtra("result");
                    String chat_name = intent.getStringExtra("chat_name");
                    // The list from ChatAddRoom always starts with 0 and usually the own team id,
                    // followed by the chosen teams.
                    Integer[] teamIdArray = new Integer[listening.size()];
                    teamIdArray = listening.toArray(teamIdArray);
                    WebSocketMaster.getInstance().createChatRoom(chat_name, teamIdArray);
                } else if( requestCode == ACTIVITY_EDIT ) {
                    boolean leave_room = intent.getBooleanExtra("leave", false);
                    // This local list shadows the field, so editing a room never triggers the
                    // auto-switch in chatCreateMessage.
                    ArrayList<Integer> listening = intent.getIntegerArrayListExtra("result");
                    String chat_token = intent.getStringExtra("chat_token");
                    if (!leave_room) {
                        Integer[] teamIdArray = new Integer[listening.size()];
                        teamIdArray = listening.toArray(teamIdArray);
                        WebSocketMaster.getInstance().chatRoomChanged(chat_token, teamIdArray);
                    } else {
                        WebSocketMaster.getInstance().leaveChatRoom(chat_token);
                    }
                }
            }
        }
	}

	@Override
	public void onTextMessage(final JSONObject payload) {
		// The parent handling runs on the calling thread; the work below touches views, so it is
		// posted to the UI thread.
		super.onTextMessage( payload );

		runOnUiThread( new Runnable() {

			public void run() {
				try {
					String type = payload.getString("type");
					if("chat_create".equalsIgnoreCase( type )) {
						chatCreateMessage(payload);
					} else if("chat".equalsIgnoreCase( type )) {
						addMessagesToNotification(payload);
						refreshAdapter();
					} else if("chat_update".equalsIgnoreCase( type )) {
						// updates need no handling here
					} else if("chat_delete".equalsIgnoreCase( type )) {
						WebSocketChatroom chatroom = ChatSlave.extractChatRoomFromMessage(payload);
						deleteChatroom(chatroom.getChatToken());
					}
				} catch( JSONException ex ) {
					// A payload without a "type" field, or a bad field inside a handler, is logged
					// and the message is skipped.
					Log.e(LOG_TAG, "", ex);
				}
			}
		});
	}

    /**
     * The method takes a JSONObject containing a chatMessage, which is new.
     * If a new team chat message with given listeners has been created and with this chat the listeners IDs are equal
     * to the given listeners IDS,then this chat room will be seen.
     * @param payload - the chat creation message as JSONObject
     */
	private void chatCreateMessage( JSONObject payload ) {

        WebSocketChatroom chatroom = ChatSlave.extractChatRoomFromMessage(payload);
        // The adapter is null while paused; onResume builds it with the new room.
        if( chatPagerAdapter == null ) {
            return;
        }
        // refreshView afterwards rebuilds the adapter, so this add only lasts until the rebuilt
        // one is read.
        chatPagerAdapter.add(chatroom);
        refreshView();
        if( listening != null ) {
            // check if you've created the chat room
            int counter = 0;
            // Counts how many requested ids appear among the room's members; e.g. requested [0, 5,
            // 7, 9] and members [0, 5, 7, 9] gives 4, a match. A member id that appears twice is
            // counted twice.
            for( int i = 0; i < listening.size(); i++ ) {
                for( int j = 0; j < chatroom.getChatMember().size(); j++ ) {
                    if( listening.get( i ).equals( chatroom.getChatMember().get( j ) ) ) {
                        counter++;
                    }
                }
            }
            // Clearing the list makes sure only the first matching room triggers the switch.
            if( !listening.isEmpty() && counter == listening.size() ) {
                listening.clear();

                int viewPagerPos = chatPagerAdapter.getPositionByToken( chatroom.getChatToken() );
                // Runs before the posted refreshView replaces the pager, which then restores the
                // position by its saved token.
                viewPager.setCurrentItem( viewPagerPos );
            }
        }
	}

	public void addChatroom( final WebSocketChatroom chatRoom ) {
		runOnUiThread( new Runnable() {

			public void run() {
				chatPagerAdapter.add( chatRoom );
			}
		});
	}

    /**
     * The method deletes a given chat room.
     * The method calls the WebSocketMaster to delete the Chatroom.
     * Next, it removes the chat from the adapter and refreshes the view.
     * @param token - the chatroom token as String
     */
	public void deleteChatroom( final String token ) {
	    // A null or empty token is ignored without any call to the server.
	    if( token != null && !token.isEmpty() ) {
            runOnUiThread( new Runnable() {
                public void run() {
                    if( chatPagerAdapter != null ) {
                        int viewPagerPos = chatPagerAdapter.getPositionByToken( token );
                        // Runs only while the activity holds an adapter; the server delete is sent
                        // even if the token is not among the shown tabs.
                        WebSocketMaster.getInstance().deleteChatRoom(token);
                        // getPositionByToken returns -1 for a token not in the adapter.
                        if( viewPagerPos != -1 ) {
                            chatPagerAdapter.remove( viewPagerPos );
                        }
                        refreshView();
                    }
                }
            });
        }
	}

	private void refreshAdapter() {
		// The database is null or closed between onPause and onResume; no list refresh happens
		// then.
		if( db != null && db.isOpen() ) {
			chatPagerAdapter.refreshListView( viewPager );
		}
	}

	public void refreshView() {
		runOnUiThread( new Runnable() {

			public void run() {
				// The token is taken before the rebuild so the same room stays selected even if
				// its index changes.
				String token = chatPagerAdapter.getTokenByPosition( viewPager.getCurrentItem() );
				viewPager = null;
				chatPagerAdapter = null;
				// The adapter is rebuilt from scratch instead of being notified of changes, so
				// pages are recreated from the current room data.
				chatPagerAdapter = new ChatPagerAdapter( Chat.this, chatsCanBeEdited );
				viewPager = (ViewPager) findViewById( R.id.pager );
				viewPager.setAdapter( chatPagerAdapter );
				if( ChatSlave.teamchat_mapping.size() > 0 ) {
					// if there is at least one chat, then show bottom part
					chat_send_parent_parent.setVisibility(View.VISIBLE);
				} else {
					chat_send_parent_parent.setVisibility(View.INVISIBLE);
				}
				int newViewPagerPosition = chatPagerAdapter.getPositionByToken( token );
				// If the room is gone, the position from getPositionByToken is passed on
				// unchanged.
				viewPager.setCurrentItem( newViewPagerPosition );
			}
		});
	}

	public void addNotification( final String msg ) {
		runOnUiThread( new Runnable() {

			public void run() {
				// Posted to the UI thread so the queue is only changed on the same thread that
				// doTimerTask reads it on.
				notifications.add(msg);
			}
		});
	}
	
	private void addMessagesToNotification( JSONObject payload ) {
		try {
			JSONArray post_array = payload.getJSONArray("message");
			int postSize = post_array.length();
			for (int i = 0; i < postSize; i++) {
				JSONObject oneAnswerJSON = (JSONObject) post_array.get(i);
				String tok = oneAnswerJSON.getString("chattoken");
				// Messages for the visible room give no notification; one notification is queued
				// for each message in another room that Chat shows.
				if (!currToken.equals(tok) && ChatSlave.teamchat_mapping.containsKey(tok)) {
					// notify only about messages in chat rooms other than the shown one
					String notificationInfo = String.format(getString(R.string.chat_new_message),
							ChatSlave.teamchat_mapping.get(tok).getChatName());
					addNotification(notificationInfo);
				}
			}
		} catch( JSONException e ) {
			Log.e(LOG_TAG, "", e);
		}
	}

	/**
	 * The method takes the WebSocketChatroom chatRoom and shows the user, that this Chatroom is activated.
	 * Afterwards, the chats are validated, if the chatPager can be activated.
	 * @param chatRoom - the given chatRoom
	 */
	public void activateChatRoom(final WebSocketChatroom chatRoom) {
		runOnUiThread( new Runnable() {

			public void run() {
				String notificationInformation = String.format(getString(R.string.chat_activated), chatRoom.getChatName());
				addNotification(notificationInformation);
				chatPagerAdapter.update(chatRoom);

				validateChatActivation();
			}
		});
	}

	public void deactivateChatRoom(final WebSocketChatroom chatRoom) {
        runOnUiThread( new Runnable() {

            public void run() {
				String notificationMessage = String.format(getString(R.string.chat_deactivated), chatRoom.getChatName());
				addNotification(notificationMessage);
				chatPagerAdapter.update(chatRoom);

                validateChatActivation();
            }
        });
	}

    /**
     * Validates whether the current ChatRoom is enabled.
     * If is disabled, disable the chat_send_btn and message_edit views.
     * The method gets the current Chatroom with the position of ChatPagerAdapter
     */
	private void validateChatActivation() {
		// Both the send button and the input field follow the state of the room at currPosition.
		if( chatPagerAdapter.getChatRoomState(currPosition) ) {
			chat_send_btn.setEnabled( true );
			message_edit.setEnabled( true );
		} else {
			chat_send_btn.setEnabled( false );
			message_edit.setEnabled( false );
		}
	}

	public Cursor getData( String chatToken ) {
	    // The event id is stored as a string and parsed here; a non-numeric value throws
	    // NumberFormatException.
	    Integer eventId = Integer.parseInt(EventPreference.getInstance().getEventResponse(this).getEventId());
		return dbHelper.getEntriesForChatroom(db, eventId, chatToken );
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.activity_title_chat);
	}

	@Override
	void invalidateKeyboardView() {
		if (viewPager != null && chatPagerAdapter != null) {
			// Redraws the pages through the pager's current adapter, but only when both the pager
			// and the adapter exist.
			viewPager.getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public int getVisibilityOfFooterForDefaultBranding() {
		return View.GONE;
	}

	@Override
	public int getDefaultBackgroundDrawableId() {
		return R.drawable.back_default2;
	}
}
