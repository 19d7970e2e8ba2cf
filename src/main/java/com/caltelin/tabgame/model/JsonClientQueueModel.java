/*
 * Holds one queued request: a UseCase with a string parameter map, plus a queue id, an event id
 * and a count of send attempts kept by the caller. Entries sort by queue id through compareTo.
 * isFile and containsWaypoint answer only by looking up fixed keys in the map.
 */
package com.caltelin.tabgame.model;

import com.caltelin.tabgame.system.UseCase;

import java.util.Map;

/**
 * 
 * Via dieser Klasse wird ein Event ausgestattet mit Elementen (Waypointinformationen, Speicherort, etc...), 
 * die für den Server benötigt werden, um auf ein UseCase reagieren zu können.
 * 
 *
 */
public class JsonClientQueueModel implements Comparable<JsonClientQueueModel> {
	private final String KEY_FILENAME = "filename";
	private static final String KEY_WAYPOINT_ID = "waypointID";
	
	private UseCase useCase;
	private Map<String, String> params;
	/**
	 * id and event_id stay -1 until set; the two-argument constructor leaves event_id at -1.
	 */
	private int sendCount = 0, id = -1, event_id = -1;
	private boolean isFile = false;
	
	public JsonClientQueueModel(int event_id, UseCase useCase, Map<String, String> params){
		this(useCase, params);
		this.event_id = event_id;
	}
	
	public JsonClientQueueModel(UseCase useCase, Map<String, String> params){
		super();
		this.params = params;
		this.useCase = useCase; 
	}

	public int getEventID() {
		return event_id;
	}

	public void setEventID(int event_id){
		this.event_id = event_id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id){
		this.id = id;
	}

	public Map<String, String> getParams(){
		return params;
	}

	public UseCase getUseCase() {
		return useCase;
	}

	public int getSendCount() {
		return sendCount;
	}

	public void setSendCount(int sendCount){
		this.sendCount = sendCount;
	}

	/**
	 * True only when the map exists and has a filename key, whatever its value.
	 */
	public boolean isFile(){
		if(params != null){
			if(params.containsKey(KEY_FILENAME)){
				return true;
			}
		}
		return false;
	}
	
	public boolean containsWaypoint(WaypointDB wp) {
		if(wp == null){
			return false;
		}
		if(params.containsKey(KEY_WAYPOINT_ID)){
			String values = params.get(KEY_WAYPOINT_ID);
			// The waypoint id is turned into its decimal string and compared exactly; for example,
			// 42 matches "42" but not "042" or " 42".
			if(String.valueOf(wp.getWaypointId()).equals(values)){
				return true;
			}
		}
		return false;
	}

    @Override
    public int compareTo(JsonClientQueueModel another) {
        // Orders entries by ascending id: ids 3 and 7 give -4, so 3 sorts first.
        return getId() - another.getId();
    }

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("QueueModel [");
		if (useCase != null) {
			builder.append("useCase=");
			builder.append(useCase);
			builder.append(", ");
		}
		if (params != null) {
			builder.append("params=");
			builder.append(params);
		}
		builder.append("]");
		return builder.toString();
	}
}
