/*
 * Lets the user choose more teams to add to an existing chat, or leave the chat, and hands that
 * choice back to the calling activity as a result. onResume reads the chat's name, token and
 * member ids from the launching intent. It then builds a name-sorted list of other teams from
 * ChatSlave.teamname_mapping and shows it through TeamIDArrayAdapter, which keeps each row's
 * checkbox and its Team's checked flag in step. onClick returns either the newly checked team ids
 * with leave=false or, after a confirmation dialog, leave=true; both results carry chat_token.
 */
package com.caltelin.tabgame;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvario.core.callbacks.Callback;
import com.caltelin.tabgame.activities.DefaultBackgroundActivity;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.websockets.ChatSlave;
import com.caltelin.tabgame.websockets.WebSocketMaster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatEditRoom extends DefaultBackgroundActivity implements View.OnClickListener {

	private final static String LOG_TAG = ChatEditRoom.class.getSimpleName();

	private Button edit_btn;
	private Button leave_btn;
	private EditText edit_name_edt;
	private String chat_name;
	private String chat_token;
	/**
	 * Ids of teams already in the chat, from the "chat_members" extra; the adapter locks these
	 * rows and onClick leaves them out of the result.
	 */
	private ArrayList<Integer> chat_member;

	/**
	 * Backing list for listAdapter, rebuilt on every populateListView call; onClick reads the
	 * checked flags from these same Team objects.
	 */
	ArrayList<Team> teamList;

	private ArrayAdapter<Team> listAdapter;
	private ListView teamListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.chat_edit_room);
		// Keeps the keyboard closed when the screen opens, even though the name field is editable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		edit_btn = (Button) findViewById(R.id.edit_chatroom);
		leave_btn = (Button) findViewById(R.id.leave_chatroom);
		edit_name_edt = (EditText) findViewById(R.id.chat_room_name);

		teamListView = (ListView) findViewById(R.id.team_list);

	}

	@Override
	protected void onResume() {
		super.onResume();

		Intent i = getIntent();

		Bundle b = i.getExtras();
		// Extras are read again on every resume; without them the fields keep their earlier
		// values, which are null on the first show.
		if (b != null) {
			chat_name = b.getString("chat_name");
			chat_token = b.getString("chat_token");
			chat_member = b.getIntegerArrayList("chat_members");
		}

		edit_btn.setOnClickListener(this);
		leave_btn.setOnClickListener(this);

		edit_name_edt.setText(chat_name);

		teamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The Team flag is flipped first and the row's checkbox is then set from it, so
				// model and view match; the holder comes from the tag set in getView. An existing
				// member's flag can flip here too, but onClick still skips that team because its
				// id is in chat_member.
				Team item = listAdapter.getItem(position);

				if (item != null) {
					item.toggleChecked();
					TeamIDViewHolder viewHolder = (TeamIDViewHolder) v.getTag();

					viewHolder.getCheckBox().setChecked(item.isChecked());
				}
			}
		});

		// Rebuilding on every resume creates fresh Team objects with checked false, so selections
		// made before a pause are lost.
		populateListView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared here and set again in onResume, so no click is handled while the activity is
		// paused.
		edit_btn.setOnClickListener(null);
		leave_btn.setOnClickListener(null);
		teamListView.setOnItemClickListener(null);
	}

	private void populateListView() {
		teamList = new ArrayList<Team>();

		if (ChatSlave.teamname_mapping != null) {
			for (int id : ChatSlave.teamname_mapping.keySet()) {
				// Leaves out the user's own team and id 0, so neither is ever offered.
				if (id != WebSocketMaster.getInstance().getMyTeam().getId() && id != 0) {
					teamList.add(new Team(id, ChatSlave.teamname_mapping.get(id).getName(), false));
				}
			}
		}

		// Case-insensitive order, e.g. "alpha" sorts before "Bravo".
		Collections.sort(teamList, new Comparator<Team>() {
			@Override
			public int compare(Team left, Team right) {
				return left.getName().compareToIgnoreCase(right.getName());
			}
		});

		Log.i(LOG_TAG, "Populated list: " + teamList);

		listAdapter = new TeamIDArrayAdapter(this, teamList, chat_member);
		teamListView.setAdapter(listAdapter);
	}

	@Override
	public void onClick(View v) {
		Util.singleButtonVibration(v.getContext());
		if (v.getId() == R.id.edit_chatroom) {
			ArrayList<Integer> members_to_add = new ArrayList<>();
			// Collects ids that are checked and not yet members. For example, teams 5, 7 and 9
			// with 5 and 9 checked and chat_member [5] give members_to_add [9].
			for (int i = 0; i < teamList.size(); i++) {
				if (teamList.get(i).isChecked()) {
					boolean add = true;
					for (int j = 0; j < chat_member.size(); j++) {
						// chat_member.get(j) is unboxed for this comparison, so ids compare by
						// value.
						if (teamList.get(i).getId() == chat_member.get(j))
							add = false;
					}
					if (add)
						members_to_add.add(teamList.get(i).getId());
				}
			}

			Log.i(LOG_TAG, "Teams to add: " + members_to_add);

			// The caller reads these keys; the ArrayList is stored through the Serializable
			// overload of putExtra.
			Intent data = new Intent();
			data.putExtra("leave", false);
			data.putExtra("result", members_to_add);
			data.putExtra("chat_token", chat_token);
			data.putExtra("chat_name", chat_name);
			setResult(RESULT_OK, data);
			finish();
		}
		else if (v.getId() == R.id.leave_chatroom) {
			// The result is set only inside the confirm callback.
			Util.showAlertOkay(this, getString(R.string.chat_leave_sure),
					getString(R.string.chat_leave), new Callback() {

						@Override
						public void call() {
							Util.singleButtonVibration(ChatEditRoom.this);
							Intent data = new Intent();
							// A leave result carries only the flag and the token, with no name and
							// no team list.
							data.putExtra("leave", true);
							data.putExtra("chat_token", chat_token);
							setResult(RESULT_OK, data);
							finish();
						}
					}, true);
		}
	}

	/**
	 * Holds team data.
	 * 
	 */
	private static class Team {
		private int id;
		private String name;
		/**
		 * Selection state, written by row clicks and checkbox clicks and read by onClick.
		 */
		private boolean checked = false;
		/**
		 * Only the adapter clears this, for teams already in the chat; it drives the checkbox's
		 * enabled state.
		 */
		private boolean isEnabled = true;

		public Team() {
		}

		public Team(int id) {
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

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		public void toggleChecked() {
			checked = !checked;
		}

		public boolean isEnabled() {
			return isEnabled;
		}

		public void setEnabled(boolean isEnabled) {
			this.isEnabled = isEnabled;
		}

		@Override
		public String toString() {
			return "[name: " + name + ", id: " + id + ", is checked: " + checked + "]";
		}
	}

	/**
	 * Holds checkbox and text view.
	 * 
	 */
	private static class TeamIDViewHolder {
		private CheckBox checkBox;
		private TextView textView;

		public TeamIDViewHolder(TextView textView, CheckBox checkBox) {
			this.checkBox = checkBox;
			this.textView = textView;
		}

		public CheckBox getCheckBox() {
			return checkBox;
		}

		public TextView getTextView() {
			return textView;
		}
	}

	/**
	 * Custom adapter for displaying an array of Team objects.
	 * 
	 */
	private static class TeamIDArrayAdapter extends ArrayAdapter<Team> {

		private LayoutInflater inflater;
		/**
		 * May be null; getView then locks no rows.
		 */
		private ArrayList<Integer> chatMember;

		public TeamIDArrayAdapter(Context context, List<Team> teamList, ArrayList<Integer> chatMember) {
			super(context, R.layout.listitem_chat_edit_room, R.id.rowTextView, teamList);
			this.chatMember = chatMember;
			// Cache the LayoutInflate to avoid asking for a new one each time.
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Team to display
			Team team = this.getItem(position);

			TextView textView = null;
			CheckBox checkBox;

			// Each newly inflated row gets one checkbox listener, which finds its Team through the
			// checkbox tag rather than through this position.
			if (convertView == null) {
				// Create a new row view
				convertView = inflater.inflate(R.layout.listitem_chat_edit_room, null);

				textView = (TextView) convertView.findViewById(R.id.rowTextView);
				checkBox = (CheckBox) convertView.findViewById(R.id.CheckBox01);

				convertView.setTag(new TeamIDViewHolder(textView, checkBox));

				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						Team teamID = (Team) cb.getTag();

						teamID.setChecked(cb.isChecked());
					}
				});
			} else {
				TeamIDViewHolder viewHolder = (TeamIDViewHolder) convertView.getTag();
				checkBox = viewHolder.getCheckBox();
				textView = viewHolder.getTextView();
			}
			// Pointing the tag at the current team keeps a recycled row's checkbox listener from
			// writing into the team that row showed before.
			checkBox.setTag(team);
			checkBox.setChecked(team.isChecked());
			textView.setText(team.getName());
			checkBox.setEnabled(team.isEnabled());
			// A focusable checkbox inside a ListView row stops the row's item click from firing;
			// making it non-focusable lets onItemClick run.
			checkBox.setFocusable(false);

			// Existing chat members are always checked and cannot be deselected
			if (chatMember != null) {
				for (int i = 0; i < chatMember.size(); i++) {
					if (chatMember.get(i) == team.getId()) {
						checkBox.setChecked(true);
						// The Team is updated as well as the view, so its checked and enabled
						// flags still hold the next time this row is drawn.
						team.setChecked(true);
						checkBox.setFocusable(true);
						checkBox.setEnabled(false);
						team.setEnabled(false);
					}
				}
			}

			return convertView;

		}

	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.activity_title_chat_edit_room);
	}

	/**
	 * Hides the default branding footer on this screen.
	 */
	@Override
	public int getVisibilityOfFooterForDefaultBranding() {
		return View.GONE;
	}
}
