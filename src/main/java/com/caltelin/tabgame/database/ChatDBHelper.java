/*
 * Stores chat messages and operator calls in one SQLite table and returns them as cursors filtered
 * by event. Each query method adds an SQL qualifier to the event filter in getCursorForEvent,
 * which queries through getReadableDatabase whatever database is passed in. The delete methods run
 * on the caller's database and report whether any row was removed. getLastMessageTime opens and
 * closes its own helper, while cursors from the other methods belong to the caller.
 */
package com.caltelin.tabgame.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ChatDBHelper extends SQLiteOpenHelper {

	   private static final String LOG_TAG = ChatDBHelper.class.getSimpleName();
	   /**
	    * The constructor opens a database file named after base_db_name, while getDBName appends
	    * db_name to it, so the table inside is tabgame_operator_calls.
	    */
	   private static String base_db_name = "tabgame";
	   private static final String db_name = "_operator_calls"; // DO NOT CHANGE!!
	   /**
	    * Any increase makes onUpgrade drop and recreate the table, so every stored row is lost.
	    */
	   private static final int DB_VERSION = 11;
	   public static String COLUMN_ID = "_id";
	   public static String COLUMN_FROM = "sender";
	   public static String COLUMN_TIME = "time";
	   public static String COLUMN_TIME_SERVER = "timeserver";
	   public static String COLUMN_MESSAGE = "message";
	   public static String COLUMN_MESSAGETOKEN = "messagetoken";
	   public static String COLUMN_EVENT_ID = "event";
	   public static String COLUMN_CHATTOKEN = "chattoken";
	   public static String COLUMN_SEEN = "seen";
	   public static String COLUMN_IS_OPCALL = "isopcall";
	   public static String COLUMN_SEEN_AS_OPCALL = "seenasopcall";
	   public static String COLUMN_CHECKSUM = "checksum";

	   public ChatDBHelper (Context context){
		   super (context, "" + base_db_name, null, DB_VERSION);
	   }
	   public static String getDBName() {
		   return base_db_name + db_name;
	   }

	   // Escapes the value as an SQL string literal
	   private static String quote(String value) {
		   // String.valueOf maps null to the text null, so a null argument is compared against the
		   // string 'null' rather than SQL NULL.
		   return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	   }

		/**
		 * Returns the server time of the row with the latest local time in the given chat. It
		 * returns 1 when no row matches or the query throws SQLException, and the cursor and this
		 * private helper are closed in finally either way.
		 */
		public static long getLastMessageTime(Context context, Integer event_id, String token){
			Cursor c = null;
			long result = 1;
			ChatDBHelper helper = new ChatDBHelper(context);
			// The ORDER BY travels inside the qualifier because getCursorForEvent appends it after
			// the event filter. LIKE treats % and _ in the token as wildcards.
			String condition = " AND " + COLUMN_CHATTOKEN + " LIKE "
					+ quote(token) + " ORDER BY " +  COLUMN_TIME +  " DESC;";
			try {
				c = helper.getCursorForEvent(helper.getReadableDatabase(), event_id, condition);
				if (c.moveToFirst()){
					result = c.getLong(c.getColumnIndex(COLUMN_TIME_SERVER));
				}
			} catch (SQLException e){
				Log.e(LOG_TAG,"Error while trying to get notification from database",e);
			} finally {
				if ((c != null) && (!c.isClosed())){
					c.close();
				}
				helper.close();
			}
			return result;
		}

	@Override
	public void onCreate (SQLiteDatabase db){
		db.execSQL(getCreateStatement());
	}

	@Override
	public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion){
		// DB will be erased here!
		db.execSQL(getDropStatement());
		onCreate(db);
	}

	   protected String getDropStatement ()
	   {
	      return "DROP TABLE IF EXISTS " + getDBName ();
	   }
	   protected String getCreateStatement ()
	   {
		   // Sender defaults to -1, the value getUnreadChatMessages excludes. The time columns
		   // have no default, so a row inserted without them holds NULL, which getUnsentMessages
		   // and deleteChatMessages both match.
		   return "CREATE  TABLE " + getDBName () + " (" + COLUMN_ID +" INTEGER PRIMARY KEY  AUTOINCREMENT, "
		               + COLUMN_FROM + " INTEGER DEFAULT -1, "
		               + COLUMN_MESSAGE + " TEXT, "
		               + COLUMN_MESSAGETOKEN + " TEXT, "
		               + COLUMN_EVENT_ID + " INTEGER, "
			       + COLUMN_CHATTOKEN + " TEXT,"
		               + COLUMN_SEEN + " INTEGER,"
		              	+ COLUMN_IS_OPCALL + " INTEGER, "
		              	+ COLUMN_SEEN_AS_OPCALL + " INTEGER, "
		               	+ COLUMN_TIME + " INTEGER, "
		               	+ COLUMN_TIME_SERVER + " INTEGER, "
		               	+ COLUMN_CHECKSUM + " TEXT)";
	   }

	   /**
	    * The db argument is replaced by the readable database, as in
	    * getOpCallWithServerTimeAndMessage and getCursorForEvent.
	    */
	   public Cursor getEntryWithMessageToken (SQLiteDatabase db, String message_token)
	   {
		   db = getReadableDatabase();
		   Cursor cursor =  db.rawQuery("SELECT * FROM "
					+ getDBName()  + " WHERE " + COLUMN_MESSAGETOKEN + " = " + quote(message_token), null);
		   return cursor;
	   }
	   public Cursor getUnreadChatMessages (SQLiteDatabase db, Integer event_id)
	   {
		   return getCursorForEvent (db, event_id, " AND "
				   + COLUMN_SEEN + " = 0 AND "
				   + COLUMN_IS_OPCALL + " = 0 AND " + COLUMN_FROM + " != -1 ");
	   }
	   public Cursor getOpCallWithServerTimeAndMessage(SQLiteDatabase db, String message, String servertime){
		   db = getReadableDatabase();
		   Cursor cursor = db.rawQuery("SELECT * FROM "
					+ getDBName() + " WHERE "
					+ COLUMN_TIME_SERVER +  " = ?"
					+ " AND " + COLUMN_MESSAGE + " = ?", new String[]{servertime, message});
		   return cursor;
	   }
	   public Cursor getUnreadOpCalls (SQLiteDatabase db, Integer event_id)
	   {
		   // Operator calls carry two separate read flags: this method tests seenasopcall and
		   // getUnreadOpCallsAsChatMessage tests seen, so a call can be read in one view and
		   // unread in the other.
		   return getCursorForEvent (db, event_id, " AND " + COLUMN_SEEN_AS_OPCALL + " = 0 AND " + COLUMN_IS_OPCALL + " = 1 ");
	   }

	   public Cursor getUnreadOpCallsAsChatMessage (SQLiteDatabase db, Integer event_id)
	   {
		   return getCursorForEvent (db, event_id, " AND " + COLUMN_SEEN + " = 0 AND " + COLUMN_IS_OPCALL + " = 1 ");
	   }

	   public boolean deleteEntryById (SQLiteDatabase db, long _id)
	   {
		   return db.delete (getDBName (), COLUMN_ID + " = " + _id, null) > 0;
	   }

	   public boolean deleteChatMessages (SQLiteDatabase db, Integer event_id, long server_time)
	   {
		   // Removes rows at or before server_time, plus rows with no server time. With
		   // server_time 1000, rows at 900, at 1000 and with null go, and a row at 1001 stays.
		   return db.delete (getDBName (), COLUMN_EVENT_ID
					+ " = " + event_id + " AND ("
					+ COLUMN_TIME_SERVER+ " <= " + server_time
					+ " OR " + COLUMN_TIME_SERVER + " is null)", null) > 0;
	   }

	   public boolean deleteChatMessagesByChatToken (SQLiteDatabase db, Integer event_id, String channel_id)
	   {
		   return db.delete (getDBName (), COLUMN_EVENT_ID
					+ " = " + event_id + " AND "
					+ COLUMN_CHATTOKEN + " LIKE " + quote(channel_id), null) > 0;
	   }

	   public boolean deleteChatMessagesByEvent (SQLiteDatabase db, Integer event_id)
	   {
		   return db.delete (getDBName (), COLUMN_EVENT_ID
					+ " = " + event_id, null) > 0;
	   }

	   public Cursor getEntriesForEvent (SQLiteDatabase db, Integer event_id)
	   {
		   return getCursorForEvent (db, event_id, "");
	   }

	   public Cursor getEntriesForChatroom(SQLiteDatabase db, Integer event_id, String chatroom_id)
	   {
		   return getCursorForEvent (db, event_id, " AND " + COLUMN_CHATTOKEN + " LIKE " + quote(chatroom_id));
	   }

	   public Cursor getUnsentMessages(SQLiteDatabase db, Integer event_id){
		   return getCursorForEvent(db, event_id, " AND ("
					+ COLUMN_TIME_SERVER + " IS NULL OR "
					+ COLUMN_TIME_SERVER + " = 0)");
	   }
	   
	   
	   private Cursor getCursorForEvent (SQLiteDatabase db, Integer event_id, String qualifier)
	   {
	      db = getReadableDatabase ();
	      // The qualifier must be empty or begin with a space and AND. event_id is concatenated
	      // into the SQL, so a null event_id yields event = null, which matches no rows.
	      return db.rawQuery ("SELECT * FROM " + getDBName () + " WHERE " + COLUMN_EVENT_ID + " = "
	                        + event_id + qualifier, null);
	   }
}
