/*
 * Builds a server-shaped JSON answer by hand and feeds it to QuestListResponse. The answer has two
 * groups, one solution, one group action and five waypoints covering each check-in type. The test
 * checks the response's summary flags, then puts the parsed groups into an ObjectBox store. It
 * then queries the waypoint and group-action boxes to see which fields came through, which
 * waypoint was dropped, and how groups, actions and solutions are linked.
 */
package com.caltelin.tabgame.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caltelin.tabgame.enums.CheckInType;
import com.caltelin.tabgame.enums.GroupTrigger;
import com.caltelin.tabgame.enums.QuestType;
import com.caltelin.tabgame.enums.WaypointStatus;
import com.caltelin.tabgame.model.Group;
import com.caltelin.tabgame.model.GroupAction;
import com.caltelin.tabgame.model.GroupAction_;
import com.caltelin.tabgame.model.MyObjectBox;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.model.WaypointDB_;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.List;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The event's waypoint list (GET_ALL_WP): parsed from the server's JSON, put into the boxes and read back. */
@RunWith(RobolectricTestRunner.class)
public class QuestListResponseTest {

	// ids as the server sends them: tstatus 0 inaktiv, 1 aktiv, 2 geloest; indoor 0 GPS, 2 QR, 4 AR, 5 password
	private static JsonObject waypoint(int id, long group, String number, int status, int checkIn) {
		// Only id, status, group, number and check-in vary, and the id also fills the header as
		// "Spot <id>"; every other field is fixed, so the one-field overrides below stand out.
		return JsonParser.parseString("""
				{"id": %d, "tstatus": %d, "group": %d, "stat": 1, "typ": "c1", "points": 10, "tbild": "coin", "tdose": 0,
				 "lat": "52.52", "lon": "13.40", "map_lat": 52.52, "map_lon": 13.40, "scr": 30, "wphead": "Spot %d",
				 "wptxt": "", "after_answer": "", "waintnr": "%s", "waallow": 0, "multi": 0, "muss": 1, "indoor": %d,
				 "password": "", "hide": false, "answer_time_limit": 0, "checkin_time": "0", "checkout_time": "0",
				 "ar_id": "", "raetsel_id": 0}
				""".formatted(id, status, group, id, number, checkIn)).getAsJsonObject();
	}

	private static QuestListResponse response() {
		// Lake's group_next_id 1 points at Forest and is read back as its fallback group; the
		// action's solution_id 7 refers to the solution "red".
		JsonObject data = JsonParser.parseString("""
				{"group": [{"id_group": 1, "name": "Forest", "group_next_id": 0},
				           {"id_group": 2, "name": "Lake", "group_next_id": 1}],
				 "solution": [{"id_solution": 7, "solution": "red"}],
				 "group_action": [{"id_group_action": 3, "trigger_id": 3, "group_id": 2, "visible": 1,
				                   "eventwaypoint_id": 102, "time": 0, "points": 0, "solution_id": 7}],
				 "eventwaypoints": {"baseUrl": "http://localhost:8080/media", "serverUrl": "http://localhost:8080"}}
				""").getAsJsonObject();
		JsonObject waypoints = data.getAsJsonObject("eventwaypoints");
		// 101 is in group 0 with number "5", active, with GPS check-in.
		waypoints.add("101", waypoint(101, 0, "5", 1, 0));
		// 102 is in Forest, solved, with QR check-in and a multiple-choice riddle whose name
		// becomes its title.
		JsonObject multipleChoice = waypoint(102, 1, "2.1", 2, 2);
		multipleChoice.addProperty("raetsel_id", 55);
		// ralsgtyp 1: multiple choice
		multipleChoice.add("raetsel", JsonParser.parseString("""
				{"raetsel_id": 55, "ralsgtyp": 1, "isVoteable": 0, "max_votes": 0, "max_votes_exact": 0,
				 "voting_type_id": 0, "raname": "Colours", "radescr": "", "ratask": "Which is red?",
				 "after_answer_comment_correct": "", "after_answer_comment_wrong": "", "ar_sol_id": "",
				 "lsg": ["red", "blue"], "lsg_correct": ["red"], "user_input": ["red"], "user_input_json": ""}
				"""));
		waypoints.add("102", multipleChoice);
		// 103 gets a password check-in and 104 an AR target and the hide flag; together with 102
		// these make isHavingQr, isHavingPw and isHavingAr all true.
		JsonObject password = waypoint(103, 1, "1", 0, 5);
		password.addProperty("password", "otter");
		waypoints.add("103", password);
		JsonObject ar = waypoint(104, 2, "3", 0, 4);
		ar.addProperty("ar_id", "ar-104");
		ar.addProperty("hide", true);
		waypoints.add("104", ar);
		// Check-in 99 matches no known type, so this waypoint is expected to be missing from the
		// box.
		JsonObject unknownCheckIn = waypoint(105, 0, "4", 1, 99);
		waypoints.add("105", unknownCheckIn);
		JsonObject json = new JsonObject();
		// The parsed content sits under data, next to success 1.
		json.addProperty("success", 1);
		json.add("data", data);
		return new QuestListResponse(json);
	}

	private static List<Integer> ids(List<WaypointDB> waypoints) {
		return waypoints.stream().map(WaypointDB::getWaypointId).toList();
	}

	@Test
	public void waypointListIsStoredAndReadBack() {
		QuestListResponse response = response();
		assertTrue(response.isHavingQr() && response.isHavingPw() && response.isHavingAr());
		assertEquals("http://localhost:8080/media", response.getBaseUrl());

		// Only groups are put into this store; the waypoint box is then read without any waypoint
		// having been put directly.
		BoxStore store = MyObjectBox.builder().build();
		Box<Group> groups = store.boxFor(Group.class);
		for (Group group : response.getGroupList().values()) {
			groups.put(group);
		}
		Box<WaypointDB> waypoints = store.boxFor(WaypointDB.class);

		// the waypoint of unknown check-in type is dropped
		assertEquals(4, waypoints.count());
		assertNull(waypoints.query().equal(WaypointDB_.waypointId, 105).build().findFirst());

		// Status 2 maps to geloest and check-in 2 to withQR; the title comes from the riddle's
		// raname rather than the header "Spot 102", and the number stays the string "2.1".
		WaypointDB solved = waypoints.query().equal(WaypointDB_.waypointId, 102).build().findFirst();
		assertEquals(WaypointStatus.geloest, solved.getStatus());
		assertEquals(CheckInType.withQR, solved.getCheckInType());
		assertTrue(solved.isInGame());
		assertEquals("2.1", solved.getWegpunktNummer());
		assertEquals("Colours", solved.getTitle());
		assertEquals(QuestType.multipleChoice, solved.getQuest().getLsgType());
		assertEquals(Arrays.asList("red", "blue"), solved.getQuest().getSolutions());
		assertEquals("Forest", solved.groupDB.getTarget().getGroupName());

		// The single action is found by the solved-waypoint trigger id; visible 1 becomes
		// setGroupActivityTo true, and solution_id 7 resolves to the list ["red"].
		GroupAction action = store.boxFor(GroupAction.class).query()
				.equal(GroupAction_.trigger, GroupTrigger.WAYPOINT_SOLVED.getId()).build().findFirst();
		assertEquals(102, action.getWaypointId());
		assertTrue(action.getSetGroupActivityTo());
		assertEquals(Arrays.asList("red"), action.getSolutions());
		// Lake is reached only through the action's relation; it is inactive and holds just
		// waypoint 104, which is hidden because of its hide flag.
		Group lake = action.groupDB.getTarget();
		assertEquals("Lake", lake.getGroupName());
		assertEquals(1, lake.getFallbackGroup());
		assertFalse(lake.isActive());
		assertEquals(Arrays.asList(104), ids(lake.getWaypoints()));
		assertTrue(lake.getWaypoints().get(0).isHidden());
	}
}
