package com.caltelin.tabgame;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvario.websocket.model.WebSocketTeam;
import com.caltelin.tabgame.activities.DefaultBackgroundActivity;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.websockets.ChatSlave;
import com.caltelin.tabgame.websockets.WebSocketMaster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * class ChatAddRoom - this class provides some views, values, methods, where methods are called if a user clicks on buttons, listviews,
 * or other inputs, with which the user tries to create a new chat room.
 */
public class ChatAddRoom extends DefaultBackgroundActivity implements View.OnClickListener{

	/**
	 * Used as the tag for every log line in this activity.
	 */
	private final static String LOG_TAG = ChatAddRoom.class.getSimpleName();

	private ListView teamListView;
	ArrayList<Team> teamList;
	private ArrayAdapter<Team> listAdapter;
	private EditText create_name_edt;
	private Button create_btn;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.chat_add_room );

		create_name_edt = (EditText) findViewById( R.id.chat_room_name );
		teamListView = (ListView) findViewById( R.id.team_list );
		create_btn = (Button) findViewById( R.id.create_chatroom );
	}

	@Override
	protected void onResume() {
		super.onResume();
		create_name_edt.setOnEditorActionListener( new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
				boolean handled = false;
				if( actionId == EditorInfo.IME_ACTION_NEXT ) {
					Util.singleButtonVibration(v.getContext());
					// The "next" action on the name field only hides the keyboard; returning true
					// keeps focus from moving on.
					closeKeyboard( ChatAddRoom.this, create_name_edt.getWindowToken() );
					handled = true;
				}
				return handled;
			}
		});

		teamListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick( AdapterView<?> parent, View rowView, int position, long id ) {
				Team item = listAdapter.getItem( position );
				// The checked state lives on the Team object, and the row's check box only mirrors
				// it, so recycled rows show the correct state.
				item.toggleChecked();
				TeamIDViewHolder viewHolder = (TeamIDViewHolder) rowView.getTag();
				viewHolder.getCheckBox().setChecked( item.isChecked() );
			}
		});

		create_btn.setOnClickListener(this);
		populateListView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Listeners are removed on pause and set again in onResume, so each resume leaves exactly
		// one listener of each kind.
		create_name_edt.setOnEditorActionListener( null );
		teamListView.setOnItemClickListener( null );
		create_btn.setOnClickListener(null);
	}


	private void populateListView() {
		// The list is rebuilt on every resume, so earlier check marks are lost.
		teamList = new ArrayList<Team>();
		if( ChatSlave.teamname_mapping != null ) {
		    WebSocketTeam myTeam = WebSocketMaster.getInstance().getMyTeam();
			for (int teamID : ChatSlave.teamname_mapping.keySet()) {
				// Entry 0 is never shown; onClick adds 0 to the result on its own.
				if (teamID == 0) {
					continue;
                }
			    if (myTeam == null || myTeam.getId() == teamID) {
			        // without a known own team nothing is listed; the own team is never listed
			        continue;
                }
				teamList.add( new Team(teamID, ChatSlave.teamname_mapping.get(teamID).getName(), false) );
			}
		}
		// Sorts by name ignoring case, so the order does not depend on the map's key order.
		Collections.sort( teamList, new Comparator() {

			@Override
			public int compare( Object o1, Object o2 ) {
				return (((Team) o1).getName()).compareToIgnoreCase( ((Team) o2).getName() );
			}
		});
		Log.i( LOG_TAG, "Populated list: " + teamList );
		listAdapter = new TeamIDArrayAdapter( this, teamList );
		teamListView.setAdapter( listAdapter );
	}


	@Override
	protected String getActivityTitle() {
		return getString(R.string.activity_title_chat_add_room);
	}


    /**
     * The method handles the click on the create button.
     * It collects the IDs of all selected teams and returns them together with the chat room name as the result
     * of this activity.
     * @param view - the current view
     */
	@Override
	public void onClick( View view ) {
	    Util.singleButtonVibration(this);
		switch ( view.getId() ) {
			case R.id.create_chatroom: {
				String create_chatroom_name = create_name_edt.getText().toString().trim();
				if( !create_chatroom_name.equals( "" ) ) {
					ArrayList<Integer> selected_team_ids = new ArrayList<Integer>();
					// Every result list starts with 0 at index 0, ahead of the own team and the
					// chosen teams.
					selected_team_ids.add( 0 );
                    try {
                        int myTeamID = WebSocketMaster.getInstance().getMyTeam().getId();
                        selected_team_ids.add(myTeamID);
                    } catch (NullPointerException e) {
						Log.e(LOG_TAG, "Did not get myTeamID!");
                    }
					for( int i = 0; i < teamList.size(); i++ ) {
						if( teamList.get( i ).isChecked() ) {
							selected_team_ids.add( teamList.get( i ).getId() );
						}
					}
					Log.i( LOG_TAG, "Selected teams: " + selected_team_ids );
					// The check assumes the own id was added: with it, 0 plus own plus one chosen
					// team is 3 entries. Without the own id, two chosen teams are needed to pass.
					if( selected_team_ids.size() > 2 ) { // besides entry 0 and the own team, at least one more team has been chosen
						Intent data = new Intent();
						data.putExtra( "result", selected_team_ids );
						data.putExtra( "chat_name", create_chatroom_name );
						setResult( RESULT_OK, data );
						finish();
					} else { // too few teams have been chosen in order to create a chat room.
						Toast.makeText( getApplicationContext(), getString( R.string.chat_add_select ), Toast.LENGTH_SHORT ).show();
					}
				} else {
					Toast.makeText( getApplicationContext(), getString( R.string.chat_add_name ), Toast.LENGTH_SHORT ).show();
				}
				break;
			}
		}
	}

	private static void closeKeyboard( Context c, IBinder windowToken ) {
		InputMethodManager mgr = (InputMethodManager) c.getSystemService( Context.INPUT_METHOD_SERVICE );
		mgr.hideSoftInputFromWindow( windowToken, 0 );
	}

	@Override
	public int getVisibilityOfFooterForDefaultBranding() {
		return View.GONE;
	}

	/**
	 * Row model for the team list: a team id, its display name and whether the user has selected
	 * it.
	 */
	private static class Team {
		private int id;
		private String name;
		private boolean checked = false;

		public Team() {
		}

		public Team( int id ) {
			this.id = id;
		}

		public Team(int id, String name, boolean checked) {
			this.id = id;
			this.name = name;
			this.checked = checked;
		}

		public int getId() {
			return id;
		}

		public void setId( int id ) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName( String name ) {
			this.name = name;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked( boolean checked ) {
			this.checked = checked;
		}

		public void toggleChecked() {
			checked = !checked;
		}

		@Override
		public String toString() {
			return "[name: " + name + ", id: " + id + ", is checked: " + checked + "]";
		}
	}

	private static class TeamIDViewHolder {
		private CheckBox checkBox;
		private TextView textView;

		public TeamIDViewHolder( TextView textViewL, CheckBox checkBoxL ) {
			this.checkBox = checkBoxL;
			this.textView = textViewL;
		}

		public CheckBox getCheckBox() {
			return checkBox;
		}

		public TextView getTextView() {

			return textView;
		}
	}



	private static class TeamIDArrayAdapter extends ArrayAdapter<Team> {

		private LayoutInflater inflater;

		public TeamIDArrayAdapter( Context context, List<Team> teamIDList ) {
			// The row layout shares its name with the edit screen; rowTextView is the field the
			// base adapter fills by default.
			super( context, R.layout.listitem_chat_edit_room, R.id.rowTextView, teamIDList );

			// Cache the LayoutInflate to avoid asking for a new one each time.
			inflater = LayoutInflater.from( context );
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {

			// Team to display
			Team team = getItem( position );

			// Holds team IDs objects for performance reasons
			TeamIDViewHolder teamIDHolder = null;

			// Null check to reuse views
			if( convertView == null ) {

				// Inflate a new view and setup the view holder for future use
				convertView = inflater.inflate( R.layout.listitem_chat_edit_room, null );

				TextView textView = (TextView) convertView.findViewById( R.id.rowTextView );
				CheckBox checkBox = (CheckBox) convertView.findViewById( R.id.CheckBox01 );
				teamIDHolder = new TeamIDViewHolder( textView, checkBox );
				convertView.setTag( teamIDHolder );
				
				// Added only when a row is inflated; because the tag is updated on reuse, a
				// recycled row writes to the team it now shows.
				checkBox.setOnClickListener( new View.OnClickListener() {

					@Override
					public void onClick( View v ) {
						CheckBox cb = (CheckBox) v;
						Team teamID = (Team) cb.getTag();
						teamID.setChecked( cb.isChecked() );
					}
				});
			}

			// View recycling!
			else {
				// A recycled row keeps its holder, and with it the click listener, from when it
				// was first inflated.
				teamIDHolder = (TeamIDViewHolder) convertView.getTag();
			}

			// Set (or reset) the tag and check state, so the click listener
			// updates the right team after the view has been recycled.
			teamIDHolder.getCheckBox().setTag( team );
			teamIDHolder.getCheckBox().setChecked( team.isChecked() );

			// Set the text for the check box
			teamIDHolder.getTextView().setText( team.getName() );

			// return the view to be displayed
			return convertView;
		}

	}
}
