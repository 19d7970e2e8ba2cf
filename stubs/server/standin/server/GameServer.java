/*
 * Stand-in for the game server, which is not part of this program. It answers the app's use cases
 * (POST <server>/<request name>, see com.caltelin.tabgame.system.UseCase), serves media files under
 * /media/ and plays the server's side of the WebSocket (SocketRelay, on the next port). Answers are computed from
 * the requests and the event data in stubs/server/data/events.json; users, teams and their progress live in memory.
 * Wire format: {"success":1,"data":{...}}, field errors {"success":0,"errors":{"<field>":"<code>"}},
 * a missing or unknown token HTTP 401.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.framing.CloseFrame;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameServer {

	/** The app's ids for the enum names used in events.json (enums WaypointStatus, CheckInType, QuestType, VotingType, WaypointDosenType). */
	private static final Map<String, Integer> STATUS = Map.of("inaktiv", 0, "aktiv", 1, "geloest", 2, "versemmelt", 3);
	private static final Map<String, Integer> CHECK_IN = Map.of("withGPS", 0, "withoutGPS", 1, "withQR", 2, "withIBeacon", 3, "withAR", 4, "withPassword", 5);
	private static final Map<String, Integer> QUEST_TYPE = Map.of("text", 0, "multipleChoice", 1, "foto", 2, "video", 3, "qr", 4, "ar", 5, "voting", 6);
	private static final Map<String, Integer> VOTING = Map.of("MC", 1, "Thumbs", 2, "Smileys", 3, "Stars", 4);
	private static final Map<String, Integer> DOSE = Map.of("single", 0, "milestone", 1, "multi", 2, "route", 3, "hiddenRoute", 4);

	/** What events.json leaves out. */
	private static final JsonObject EVENT_DEFAULTS = JsonParser.parseString("{\"main_event\":false,\"public\":false,\"max_points\":0,"
			+ "\"paused\":false,\"test_mode\":false,\"force_test_mode\":false,\"force_sync\":false,\"auto_checkin\":false,"
			+ "\"gps_disabled\":false,\"map_disabled\":false,\"offline_mode\":false,\"offline_download_auto\":false,"
			+ "\"opcalls_allowed\":false,\"chats_allowed\":false,\"chat_team_creation_allowed\":false,\"show_players\":false,\"show_quest_detail_header\":true,"
			+ "\"show_task_nr\":true,\"show_welcome_info\":false,\"may_change_name\":false,\"may_add_participants\":false,"
			+ "\"may_change_email\":false,\"max_players\":0,\"flexible_timer\":0,\"map_style\":\"\",\"indoormaps\":[],\"ibeacons\":[],"
			+ "\"custom_points\":\"\",\"custom_info\":\"\",\"custom_tasks\":\"\",\"custom_task_name\":\"\",\"custom_map\":\"\","
			+ "\"custom_highscore\":\"\",\"custom_task_checkin\":\"\",\"custom_task_solve\":\"\",\"custom_task_aac\":\"\","
			+ "\"custom_task_pass\":\"\",\"last_reset\":0,\"last_cs_time\":\"0\",\"branding\":[]}").getAsJsonObject();
	private static final JsonObject WAYPOINT_DEFAULTS = JsonParser.parseString("{\"tstatus\":\"aktiv\",\"group\":0,\"stat\":0,"
			+ "\"typ\":\"\",\"points\":0,\"tbild\":\"\",\"bilder\":[],\"tdose\":\"single\",\"scr\":30,\"wphead\":\"\",\"wptxt\":\"\","
			+ "\"after_answer\":\"\",\"waallow\":-1,\"multi\":false,\"muss\":false,\"indoor\":\"withGPS\",\"password\":\"\","
			+ "\"indoor_floor_id\":null,\"ibeacon_ids\":[],\"hide\":false,\"trials\":3,\"answer_time_limit\":0,\"combat\":false,\"ar_id\":\"\","
			+ "\"raetsel_id\":0}").getAsJsonObject();
	private static final JsonObject QUEST_DEFAULTS = JsonParser.parseString("{\"isVoteable\":false,\"max_votes\":0,"
			+ "\"max_votes_exact\":false,\"raname\":\"\",\"radescr\":\"\",\"ratask\":\"\",\"after_answer_comment_correct\":\"\","
			+ "\"after_answer_comment_wrong\":\"\",\"ar_sol_id\":\"\",\"rabilder\":{\"task\":[],\"descr\":[]},\"lsg\":[],"
			+ "\"lsg_correct\":[],\"user_input_json\":\"\"}").getAsJsonObject();
	private static final String[] PERSON_KEYS = {"mail", "nickname", "first_name", "last_name", "member_number"};
	/** Public events this close to the player's position are listed. */
	private static final double PUBLIC_EVENT_RADIUS_KM = 50;

	private final Path dataDir;
	private final Map<Integer, JsonObject> events = new LinkedHashMap<>();
	private final Map<String, User> users = new HashMap<>();
	private final Map<String, User> tokens = new HashMap<>();
	private final Map<String, Team> teams = new LinkedHashMap<>();
	/** The chat rooms of the teams (SocketRelay), by chat token. */
	final Map<String, JsonObject> chatRooms = new LinkedHashMap<>();
	/** The app settings of GETUSER. */
	private final JsonObject appSettings;
	private HttpServer http;
	private ExecutorService executor;
	private SocketRelay relay;
	private Path uploads;
	private String url;

	/** A player account; its id is also its team's id in every event. */
	static class User {
		int id;
		String credential;
		String token = "";
		JsonObject person = new JsonObject();
	}

	/** A user's team in one event and what it has done there. */
	static class Team {
		final int eventId;
		final User user;
		String name;
		List<String> participants = new ArrayList<>();
		List<String> emails = new ArrayList<>();
		boolean mayChangeName, mayAddParticipants, mayChangeEmail;
		String checkinTime = "0";
		final Map<Integer, String> checkins = new HashMap<>();
		final Map<Integer, String> checkouts = new HashMap<>();
		/** Waypoints solved (geloest) or failed for good (versemmelt). */
		final Map<Integer, String> status = new HashMap<>();
		final Map<Integer, Integer> wrongTries = new HashMap<>();
		final Map<Integer, List<String>> answers = new HashMap<>();
		/** Waypoints in the order the team reached them. */
		final Set<Integer> route = new LinkedHashSet<>();
		final List<Path> uploads = new ArrayList<>();
		/** The token of its chat with the organisers, and the operator calls it got. */
		final String operatorChat = UUID.randomUUID().toString();
		final List<JsonObject> opcalls = new ArrayList<>();

		Team(JsonObject event, User user) {
			this.eventId = event.get("id").getAsInt();
			this.user = user;
			this.name = user.person.get("nickname").getAsString();
			mayChangeName = event.get("may_change_name").getAsBoolean();
			mayAddParticipants = event.get("may_add_participants").getAsBoolean();
			mayChangeEmail = event.get("may_change_email").getAsBoolean();
			// with a time of its own per team, the team's time starts when it joins
			if (event.get("flexible_timer").getAsInt() > 0) checkinTime = now();
		}
	}

	/** An answer other than success: a field error, or an HTTP status with an error. */
	private static class Refusal extends Exception {
		final int httpStatus;
		final String field, code;

		Refusal(int httpStatus, String field, String code) {
			super(code);
			this.httpStatus = httpStatus;
			this.field = field;
			this.code = code;
		}
	}

	public GameServer() throws IOException {
		this(Paths.get("stubs/server/data"));
	}

	public GameServer(Path dataDir) throws IOException {
		this.dataDir = dataDir;
		JsonObject data = JsonParser.parseString(Files.readString(dataDir.resolve("events.json"))).getAsJsonObject();
		appSettings = data.getAsJsonObject("settings");
		for (JsonElement e : data.getAsJsonArray("events")) {
			JsonObject event = withDefaults(EVENT_DEFAULTS, e.getAsJsonObject());
			events.put(event.get("id").getAsInt(), event);
		}
		for (JsonElement u : data.getAsJsonArray("users")) {
			JsonObject person = u.getAsJsonObject().deepCopy();
			String password = person.remove("password").getAsString();
			addUser(person, sha1(password + person.get("mail").getAsString()));
		}
	}

	/**
	 * Starts HTTP on 127.0.0.1 (port 0: a free one) and the socket relay on the next port; returns the
	 * HTTP port.
	 */
	public synchronized int start(int port) throws IOException, InterruptedException {
		uploads = Files.createTempDirectory("standin-uploads");
		for (int attempt = 1; ; attempt++) {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			relay = new SocketRelay(this, http.getAddress().getPort() + 1);
			try {
				relay.startAndWait();
				break;
			} catch (IOException taken) {
				http.stop(0);
				if (port != 0 || attempt == 20) throw taken;
			}
		}
		http.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool();
		http.setExecutor(executor);
		http.start();
		url = "http://127.0.0.1:" + http.getAddress().getPort();
		return http.getAddress().getPort();
	}

	/** Not synchronized, as stopSocket. */
	public void stop() throws InterruptedException {
		http.stop(0);
		executor.shutdownNow();
		relay.stop();
	}

	/**
	 * Stops the socket relay, as when the app loses its connection to the server: the connections drop at once (the
	 * relay's stop leaves those open whose closing handshake takes longer); startSocket starts it again. Not
	 * synchronized: the relay's closing connections take the lock.
	 */
	public void stopSocket() throws InterruptedException {
		relay.getConnections().forEach(conn -> conn.closeConnection(CloseFrame.ABNORMAL_CLOSE, "server gone"));
		relay.stop();
	}

	/** Starts the socket relay again at its port. */
	public synchronized void startSocket() throws IOException, InterruptedException {
		relay = new SocketRelay(this, relay.getPort());
		relay.startAndWait();
	}

	public String getUrl() {
		return url;
	}

	public int getSocketPort() {
		return relay.getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		JsonObject body = new JsonObject();
		int httpStatus = 200;
		try {
			if (path.startsWith("/media/")) {
				sendFile(exchange, path.substring("/media/".length()));
				return;
			}
			Map<String, String> params = new HashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			Multipart.read(exchange, params, files);
			JsonObject data;
			synchronized (this) {
				data = answer(path.substring(1), params, files);
			}
			body.addProperty("success", 1);
			body.add("data", data);
		} catch (Refusal refusal) {
			httpStatus = refusal.httpStatus;
			JsonObject errors = new JsonObject();
			errors.addProperty(refusal.field, refusal.code);
			body.addProperty("success", 0);
			body.add("errors", errors);
		}
		send(exchange, httpStatus, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private JsonObject answer(String useCase, Map<String, String> p, Map<String, byte[]> files) throws Refusal, IOException {
		switch (useCase) {
			case "login": return login(p);
			case "register": return register(p);
			case "anonymous_register": return anonymousRegister(p);
			case "requestpasswordreset":
				if (!users.containsKey(p.getOrDefault("email", "").trim())) throw new Refusal(200, "email", "unknown_email");
				return new JsonObject();
			case "getuser":
				// Logged out, the splash screen asks with throwError=false and still gets the settings.
				if ("false".equals(p.get("throwError")) && !tokens.containsKey(p.get("token"))) return person(null);
				return person(user(p));
			case "updateuser": return updateUser(user(p), p);
			case "player_events": return playerEvents(user(p), p);
			case "read_new_event": return event(team(user(p), eventByQr(p)));
		}
		Team team = team(user(p), event(p));
		switch (useCase) {
			case "get_event":
			case "update_event": return event(team);
			case "get_all_wp": return waypoints(team);
			case "checkin_wp":
			case "checkin_wp_force": return checkIn(team, p);
			case "solve_wp":
			case "solve_wp_force": return solve(team, p);
			case "upload_image":
			case "upload_video": return upload(team, p, files);
			case "set_team_name": return setTeamName(team, p);
			case "set_team_participant": return setTeamParticipants(team, p);
			case "set_team_email": return setTeamEmails(team, p);
			case "team_info": return teamInfo(team);
			case "statistics_info": return statistics(team);
			case "get_custom_coins": return coins(team);
			default: throw new Refusal(404, "usecase", "unknown_usecase");
		}
	}

	// ----- users -----

	private User addUser(JsonObject person, String credential) {
		User user = new User();
		user.id = users.size() + 1;
		user.credential = credential;
		for (String key : PERSON_KEYS) {
			user.person.addProperty(key, person.has(key) ? person.get(key).getAsString() : "");
		}
		users.put(user.person.get("mail").getAsString(), user);
		return user;
	}

	private User user(Map<String, String> p) throws Refusal {
		User user = tokens.get(p.get("token"));
		if (user == null) throw new Refusal(401, "token", "auth_failed");
		return user;
	}

	/** Passwords arrive as the app sends them: SHA-1 hex of password + e-mail; generated ones as they are. */
	private JsonObject login(Map<String, String> p) throws Refusal {
		User user = users.get(p.getOrDefault("email", "").trim());
		if (user == null || !user.credential.equalsIgnoreCase(p.getOrDefault("password", ""))) {
			throw new Refusal(200, "email", "login_failed");
		}
		user.token = UUID.randomUUID().toString();
		tokens.put(user.token, user);
		return person(user);
	}

	private JsonObject register(Map<String, String> p) throws Refusal {
		String mail = checkMail(p.getOrDefault("email", "").trim(), null, "email");
		String username = p.getOrDefault("username", "").trim();
		if (username.isEmpty()) throw new Refusal(200, "username", "empty");
		if (!p.getOrDefault("password", "").equals(p.get("confirm_password"))) {
			throw new Refusal(200, "confirm_password", "passwords_not_equal");
		}
		JsonObject person = new JsonObject();
		person.addProperty("mail", mail);
		person.addProperty("nickname", username);
		person.addProperty("member_number", p.getOrDefault("member_number", ""));
		return person(addUser(person, p.get("password")));
	}

	/** A player without account gets a generated e-mail and password, which the app logs in with. */
	private JsonObject anonymousRegister(Map<String, String> p) {
		String name = p.getOrDefault("name", "").trim();
		JsonObject person = new JsonObject();
		person.addProperty("mail", "anonymous" + (users.size() + 1) + "@anonymous.invalid");
		person.addProperty("nickname", name.isEmpty() ? "Player " + (users.size() + 1) : name);
		String password = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
		addUser(person, password);
		JsonObject data = new JsonObject();
		data.add("email", person.get("mail"));
		data.addProperty("password", password);
		return data;
	}

	private JsonObject updateUser(User user, Map<String, String> p) throws Refusal {
		if (p.containsKey("mail")) {
			String mail = checkMail(p.get("mail").trim(), user, "mail");
			users.remove(user.person.get("mail").getAsString());
			users.put(mail, user);
		}
		for (String key : PERSON_KEYS) {
			if (p.containsKey(key)) user.person.addProperty(key, p.get(key).trim());
		}
		return person(user);
	}

	private String checkMail(String mail, User owner, String field) throws Refusal {
		if (!mail.matches("[^@\\s]+@[^@\\s]+")) throw new Refusal(200, field, "invalid_email");
		if (users.containsKey(mail) && users.get(mail) != owner) throw new Refusal(200, field, "email_exists");
		return mail;
	}

	/** The person (empty when logged out) with its token and the app settings. */
	private JsonObject person(User user) {
		JsonObject data = user == null ? new JsonObject() : user.person.deepCopy();
		data.addProperty("token", user == null ? "" : user.token);
		JsonObject settings = new JsonObject();
		JsonObject main = events.values().stream().filter(e -> e.get("main_event").getAsBoolean()).findFirst().orElse(null);
		settings.addProperty("main_event_id", main == null ? 0 : main.get("id").getAsInt());
		settings.addProperty("main_event_name", main == null ? "" : main.get("name").getAsString());
		appSettings.entrySet().forEach(setting -> settings.add(setting.getKey(), setting.getValue()));
		data.add("settings", settings);
		return data;
	}

	// ----- events -----

	private JsonObject event(Map<String, String> p) throws Refusal {
		JsonObject event = events.get(toInt(p.get("eventId")));
		if (event == null) throw new Refusal(200, "eventId", "unknown_event");
		return event;
	}

	/** READ_NEW_EVENT: an event QR code or one of its login QR codes, a waypoint QR's event id, or "emptyQR" for the main event. */
	private JsonObject eventByQr(Map<String, String> p) throws Refusal {
		String qr = p.getOrDefault("qr", "");
		for (JsonObject event : events.values()) {
			if (p.containsKey("microevent_id") ? event.get("id").getAsString().equals(p.get("microevent_id"))
					: "emptyQR".equals(qr) ? event.get("main_event").getAsBoolean()
					: qr.equals(str(event, "qr")) || event.has("login_qr") && event.getAsJsonArray("login_qr").contains(new JsonPrimitive(qr))) {
				return event;
			}
		}
		throw new Refusal(200, "qr", "unknown_qr");
	}

	private Team team(User user, JsonObject event) {
		return teams.computeIfAbsent(event.get("id").getAsInt() + "/" + user.id, key -> new Team(event, user));
	}

	private JsonObject event(Team team) {
		JsonObject event = events.get(team.eventId);
		JsonObject data = event.deepCopy();
		for (String key : new String[]{"qr", "login_qr", "coins", "waypoints", "group", "solution", "group_action"}) {
			data.remove(key);
		}
		data.add("branding", mediaPaths(team.eventId, "", event.getAsJsonArray("branding")));
		String now = now();
		boolean running = now.compareTo(str(event, "evdatum") + " " + str(event, "evstart")) >= 0
				&& now.compareTo(str(event, "evenddatum") + " " + str(event, "evende")) <= 0;
		data.addProperty("active", running || event.get("test_mode").getAsBoolean());
		data.addProperty("status_id", running ? 3 : 0);
		data.addProperty("time_of_response", now);
		data.addProperty("checkin_time", team.checkinTime);
		data.addProperty("may_change_name", team.mayChangeName);
		data.addProperty("may_add_participants", team.mayAddParticipants);
		data.addProperty("may_change_email", team.mayChangeEmail);
		return data;
	}

	/** Own events, or with public=true the public ones near lat/lng, nearest first. */
	private JsonObject playerEvents(User user, Map<String, String> p) {
		JsonArray list = new JsonArray();
		if ("true".equals(p.get("public"))) {
			double lat = toDouble(p.get("lat")), lng = toDouble(p.get("lng"));
			events.values().stream()
					.filter(e -> e.get("public").getAsBoolean())
					.filter(e -> km(lat, lng, e.get("evstartlat").getAsDouble(), e.get("evstartlon").getAsDouble()) <= PUBLIC_EVENT_RADIUS_KM)
					.sorted((a, b) -> Double.compare(km(lat, lng, a.get("evstartlat").getAsDouble(), a.get("evstartlon").getAsDouble()),
							km(lat, lng, b.get("evstartlat").getAsDouble(), b.get("evstartlon").getAsDouble())))
					.forEach(e -> list.add(event(teams.getOrDefault(e.get("id").getAsInt() + "/" + user.id, new Team(e, user)))));
		} else {
			for (Team team : teams.values()) {
				if (team.user == user) list.add(event(team));
			}
		}
		JsonObject data = new JsonObject();
		data.add("events", list);
		return data;
	}

	private JsonObject coins(Team team) {
		JsonObject data = new JsonObject();
		data.add("fileList", mediaPaths(team.eventId, "coins/", events.get(team.eventId).getAsJsonArray("coins")));
		return data;
	}

	private JsonArray mediaPaths(int eventId, String dir, JsonArray names) {
		JsonArray paths = new JsonArray();
		if (names != null) {
			for (JsonElement name : names) {
				paths.add("/media/event_" + eventId + "/" + dir + name.getAsString());
			}
		}
		return paths;
	}

	// ----- waypoints -----

	/** GET_ALL_WP as response/QuestListResponse.kt reads it, with the team's progress. */
	private JsonObject waypoints(Team team) {
		JsonObject event = events.get(team.eventId);
		JsonObject list = new JsonObject();
		list.addProperty("baseUrl", url + "/media/event_" + team.eventId);
		list.addProperty("serverUrl", "ws://127.0.0.1:" + relay.getPort() + "/socket");
		for (JsonElement element : event.getAsJsonArray("waypoints")) {
			JsonObject w = withDefaults(WAYPOINT_DEFAULTS, element.getAsJsonObject());
			int id = w.get("id").getAsInt();
			if (!w.has("lat")) w.addProperty("lat", w.get("map_lat").getAsString());
			if (!w.has("lon")) w.addProperty("lon", w.get("map_lon").getAsString());
			w.addProperty("tstatus", STATUS.get(team.status.getOrDefault(id, str(w, "tstatus"))));
			w.addProperty("indoor", CHECK_IN.get(str(w, "indoor")));
			w.addProperty("tdose", DOSE.get(str(w, "tdose")));
			w.addProperty("trials", triesLeft(team, w));
			w.addProperty("checkin_time", team.checkins.getOrDefault(id, "0"));
			w.addProperty("checkout_time", team.checkouts.getOrDefault(id, "0"));
			if (w.has("raetsel")) {
				JsonObject quest = withDefaults(QUEST_DEFAULTS, w.getAsJsonObject("raetsel"));
				quest.add("raetsel_id", w.get("raetsel_id"));
				quest.addProperty("ralsgtyp", QUEST_TYPE.get(str(quest, "ralsgtyp")));
				JsonElement votingType = quest.remove("voting_type");
				quest.addProperty("voting_type_id", votingType == null ? 0 : VOTING.get(votingType.getAsString()));
				JsonArray userInput = new JsonArray();
				team.answers.getOrDefault(id, List.of()).forEach(userInput::add);
				quest.add("user_input", userInput);
				w.add("raetsel", quest);
			}
			list.add(String.valueOf(id), w);
		}
		JsonObject data = new JsonObject();
		for (String key : new String[]{"group", "solution", "group_action"}) {
			data.add(key, event.has(key) ? event.get(key).deepCopy() : new JsonArray());
		}
		data.add("eventwaypoints", list);
		return data;
	}

	private JsonObject waypoint(Team team, Map<String, String> p, String key) throws Refusal {
		for (JsonElement w : events.get(team.eventId).getAsJsonArray("waypoints")) {
			if (w.getAsJsonObject().get("id").getAsString().equals(p.get(key))) {
				return withDefaults(WAYPOINT_DEFAULTS, w.getAsJsonObject());
			}
		}
		throw new Refusal(200, key, "unknown_waypoint");
	}

	private int triesLeft(Team team, JsonObject waypoint) {
		int id = waypoint.get("id").getAsInt();
		return Math.max(waypoint.get("trials").getAsInt() - team.wrongTries.getOrDefault(id, 0), 0);
	}

	private JsonObject checkIn(Team team, Map<String, String> p) throws Refusal {
		int id = waypoint(team, p, "waypointID").get("id").getAsInt();
		String date = p.getOrDefault("date", now());
		team.checkins.putIfAbsent(id, date);
		team.route.add(id);
		if (team.checkinTime.equals("0")) team.checkinTime = date;
		JsonObject data = new JsonObject();
		data.addProperty("waypointID", id);
		data.addProperty("checkin_time", team.checkins.get(id));
		return data;
	}

	/**
	 * Judges the answers lsgwort, lsgwort_2 ... lsgwort_<lsgwortCount> against the quest's lsg_correct
	 * (text, QR, AR: one of them; multiple choice: exactly them). Photo, video and voting are solved
	 * with any answer, a waypoint without quest by passing it. A wrong answer costs a try; without
	 * tries left the waypoint has failed, as it has with an answer given after its answer_time_limit
	 * (seconds from the check-in). A combat spot is solved by the first team only; the event's
	 * max_points (0: none) may not be exceeded.
	 */
	private JsonObject solve(Team team, Map<String, String> p) throws Refusal {
		JsonObject w = waypoint(team, p, "waypointID");
		int id = w.get("id").getAsInt();
		if (team.status.containsKey(id)) throw new Refusal(200, "waypointID", "cant_play_again");
		if (w.get("combat").getAsBoolean() && teams.values().stream().anyMatch(o -> o.eventId == team.eventId && "geloest".equals(o.status.get(id)))) {
			throw new Refusal(200, "waypointID", "combat_spot_already_solved");
		}
		int maxPoints = events.get(team.eventId).get("max_points").getAsInt();
		if (maxPoints > 0 && points(team) + w.get("points").getAsInt() > maxPoints) throw new Refusal(200, "waypointID", "max_points_reached");
		List<String> answers = new ArrayList<>();
		for (int i = 1; i <= toInt(p.get("lsgwortCount")); i++) {
			answers.add(p.getOrDefault(i == 1 ? "lsgwort" : "lsgwort_" + i, ""));
		}
		JsonObject quest = w.has("raetsel") ? withDefaults(QUEST_DEFAULTS, w.getAsJsonObject("raetsel")) : null;
		Set<String> correct = normalized(quest == null ? List.of() : strings(quest.getAsJsonArray("lsg_correct")));
		boolean right;
		switch (quest == null ? "" : str(quest, "ralsgtyp")) {
			case "": right = true; break;
			case "foto": case "video": case "voting": right = !answers.isEmpty() && !answers.get(0).isEmpty(); break;
			case "multipleChoice": right = normalized(answers).equals(correct); break;
			default: right = answers.size() == 1 && correct.contains(normalized(answers).iterator().next());
		}
		String date = p.getOrDefault("date", now());
		int limit = w.get("answer_time_limit").getAsInt();
		boolean late = limit > 0 && team.checkins.containsKey(id) && seconds(team.checkins.get(id), date) >= limit;
		team.answers.put(id, answers);
		team.checkouts.put(id, date);
		team.route.add(id);
		if (right && !late) {
			team.status.put(id, "geloest");
		} else {
			// a late answer costs all tries
			team.wrongTries.merge(id, late ? w.get("trials").getAsInt() : 1, Integer::sum);
			if (triesLeft(team, w) == 0) team.status.put(id, "versemmelt");
		}
		String status = team.status.getOrDefault(id, "aktiv");
		JsonObject data = new JsonObject();
		data.addProperty("tstatus", STATUS.get(status));
		data.addProperty("trials", triesLeft(team, w));
		data.addProperty("correct_answer", status.equals("aktiv") || quest == null ? ""
				: String.join("\n\r", strings(quest.getAsJsonArray("lsg_correct"))));
		data.addProperty("message", "");
		return data;
	}

	/** Gallery or solution photos and videos (multipart), kept in a temporary folder. */
	private JsonObject upload(Team team, Map<String, String> p, Map<String, byte[]> files) throws Refusal, IOException {
		if (files.isEmpty()) throw new Refusal(200, "file", "no_file");
		if ("1".equals(p.get("isSolutionImage"))) waypoint(team, p, "waypointId");
		Path dir = Files.createDirectories(uploads.resolve("event_" + team.eventId).resolve("team_" + team.user.id));
		for (Map.Entry<String, byte[]> file : files.entrySet()) {
			Path saved = dir.resolve(Paths.get(p.getOrDefault("filename", file.getKey())).getFileName());
			Files.write(saved, file.getValue());
			team.uploads.add(saved);
		}
		return new JsonObject();
	}

	// ----- team -----

	private JsonObject setTeamName(Team team, Map<String, String> p) throws Refusal {
		if ("1".equals(p.get("want_change"))) {
			String name = p.getOrDefault("teamname", "").trim();
			if (name.isEmpty()) throw new Refusal(200, "teamname", "empty");
			team.name = name;
		}
		team.mayChangeName = false;
		JsonObject data = new JsonObject();
		data.addProperty("teamname", team.name);
		return data;
	}

	/** Names come as name, name1, name2 ... with their number in nameCount. */
	private JsonObject setTeamParticipants(Team team, Map<String, String> p) throws Refusal {
		int count = toInt(p.get("nameCount"));
		int maxPlayers = events.get(team.eventId).get("max_players").getAsInt();
		if (maxPlayers > 0 && count > maxPlayers) throw new Refusal(200, "nameCount", "too_many_participants");
		team.participants = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			team.participants.add(p.getOrDefault(i == 0 ? "name" : "name" + i, ""));
		}
		team.mayAddParticipants = false;
		JsonObject data = new JsonObject();
		JsonArray names = new JsonArray();
		team.participants.forEach(names::add);
		data.add("participants", names);
		return data;
	}

	/** The addresses come comma separated (and comma terminated). */
	private JsonObject setTeamEmails(Team team, Map<String, String> p) throws Refusal {
		List<String> emails = new ArrayList<>();
		for (String mail : p.getOrDefault("email", "").split(",")) {
			if (mail.isBlank()) continue;
			if (!mail.trim().matches("[^@\\s]+@[^@\\s]+")) throw new Refusal(200, "email", "invalid_email");
			emails.add(mail.trim());
		}
		team.emails = emails;
		team.mayChangeEmail = false;
		JsonObject data = new JsonObject();
		JsonArray list = new JsonArray();
		emails.forEach(list::add);
		data.add("emails", list);
		return data;
	}

	private int points(Team team) {
		int points = 0;
		for (JsonElement w : events.get(team.eventId).getAsJsonArray("waypoints")) {
			JsonObject waypoint = w.getAsJsonObject();
			if ("geloest".equals(team.status.get(waypoint.get("id").getAsInt()))) points += waypoint.get("points").getAsInt();
		}
		return points;
	}

	/** TEAM_INFO: the team's rank among the event's teams by points. */
	private JsonObject teamInfo(Team team) {
		int points = points(team);
		int rank = 1;
		for (Team other : teams.values()) {
			if (other.eventId == team.eventId && points(other) > points) rank++;
		}
		JsonObject data = new JsonObject();
		data.add("event_name", events.get(team.eventId).get("name"));
		data.addProperty("rank", String.valueOf(rank));
		data.addProperty("points", points);
		data.addProperty("username", team.name);
		return data;
	}

	/** STATISTICS_INFO: per team of the event its name, points and the distance (km) from the start along the waypoints it reached. */
	private JsonObject statistics(Team team) {
		JsonObject stats = new JsonObject();
		for (Team other : teams.values()) {
			if (other.eventId != team.eventId) continue;
			JsonObject event = events.get(other.eventId);
			double lat = event.get("evstartlat").getAsDouble(), lon = event.get("evstartlon").getAsDouble(), km = 0;
			for (int id : other.route) {
				for (JsonElement w : event.getAsJsonArray("waypoints")) {
					JsonObject waypoint = w.getAsJsonObject();
					if (waypoint.get("id").getAsInt() == id && waypoint.has("map_lat")) {
						double nextLat = waypoint.get("map_lat").getAsDouble(), nextLon = waypoint.get("map_lon").getAsDouble();
						km += km(lat, lon, nextLat, nextLon);
						lat = nextLat;
						lon = nextLon;
					}
				}
			}
			JsonObject stat = new JsonObject();
			stat.addProperty("name", other.name);
			stat.addProperty("points", points(other));
			stat.addProperty("distance", Math.round(km * 100) / 100.0);
			stats.add(String.valueOf(other.user.id), stat);
		}
		JsonObject data = new JsonObject();
		data.addProperty("own_team_id", team.user.id);
		data.add("teams", stats);
		return data;
	}

	/** The files the teams have uploaded, in the order they came. */
	public synchronized List<Path> getUploads() {
		List<Path> all = new ArrayList<>();
		teams.values().forEach(team -> all.addAll(team.uploads));
		return all;
	}

	/**
	 * The organiser resets the event: its teams start again from nothing, and last_reset (seconds) tells the apps
	 * with their next event update. A second reset within the same second still gets a later last_reset.
	 */
	public synchronized void resetEvent(int eventId) {
		JsonObject event = events.get(eventId);
		event.addProperty("last_reset", Math.max(System.currentTimeMillis() / 1000, event.get("last_reset").getAsLong() + 1));
		teams.replaceAll((key, team) -> team.eventId == eventId ? new Team(event, team.user) : team);
	}

	/** For SocketRelay: the team of a token in an event, or null. */
	synchronized Team team(String token, int eventId) {
		User user = tokens.get(token);
		return user == null ? null : teams.get(eventId + "/" + user.id);
	}

	synchronized List<Team> teamsOf(int eventId) {
		List<Team> list = new ArrayList<>();
		teams.values().stream().filter(team -> team.eventId == eventId).forEach(list::add);
		return list;
	}

	synchronized boolean showsPlayers(int eventId) {
		return events.get(eventId).get("show_players").getAsBoolean();
	}

	// ----- helpers -----

	private void sendFile(HttpExchange exchange, String name) throws IOException {
		Path media = dataDir.resolve("media").normalize();
		Path file = media.resolve(URLDecoder.decode(name, StandardCharsets.UTF_8)).normalize();
		if (!file.startsWith(media) || !Files.isRegularFile(file)) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		String type = Files.probeContentType(file);
		send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static JsonObject withDefaults(JsonObject defaults, JsonObject values) {
		JsonObject merged = defaults.deepCopy();
		values.entrySet().forEach(e -> merged.add(e.getKey(), e.getValue().deepCopy()));
		return merged;
	}

	private static String str(JsonObject object, String key) {
		return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
	}

	private static List<String> strings(JsonArray array) {
		List<String> list = new ArrayList<>();
		array.forEach(e -> list.add(e.getAsString()));
		return list;
	}

	private static Set<String> normalized(List<String> answers) {
		Set<String> set = new HashSet<>();
		answers.forEach(a -> set.add(a.trim().toLowerCase(Locale.ROOT)));
		return set;
	}

	private static int toInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static double toDouble(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Seconds from one date (as now() writes it) to another; 0 when one cannot be read. */
	private static long seconds(String from, String to) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return (format.parse(to).getTime() - format.parse(from).getTime()) / 1000;
		} catch (ParseException e) {
			return 0;
		}
	}

	/** Great-circle distance in km. */
	private static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	static String sha1(String value) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(value.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
