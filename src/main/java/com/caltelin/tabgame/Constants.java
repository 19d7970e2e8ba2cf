/*
 * Collects app-wide constants: time spans in milliseconds, storage path fragments built from
 * File.separator, format patterns for file names and timestamps, and numeric thresholds, limits
 * and sizes for other classes. The class is final and declares only static final fields.
 */
package com.caltelin.tabgame;

import java.io.File;

public final class Constants {
	
	/**
	 * Time spans are in milliseconds: 60 × 60 × 1000 = 3600000.
	 */
	public static final long ONE_HOUR = 3600000;
	
	public static final long ONE_DAY = 86400000;

	/**
	 * 7 × 86400000 = 604800000.
	 */
	public static final long ONE_WEEK = 604800000;

	/**
	 * 365 × 86400000 = 31536000000, which is beyond int's maximum of 2147483647, so the value
	 * needs long and the L suffix; leap days are not counted.
	 */
	public static final long ONE_YEAR = 31536000000L;

	/**
	 * The int spans are milliseconds as well, e.g. 10 × 1000 = 10000.
	 */
	public static final int TEN_SECONDS = 10000;
	
	public static final int ONE_MINUTE = 60000;

	public static final int TEN_MINUTES = 600000;

	/**
	 * 5 × 60000 = 300000.
	 */
	public static final int FIVE_MINUTE = 300000;

	public static final int GAMELOGS_MAX_TRIES = 3;

	public static final float MAP_SCALING_FAC_PHONE = 0.75f;

	public static final float MAP_SCALING_FAC_TABLET = 1.0f;

	public static final float MAP_COMPASS_SENSOR_SENSIBILITY = 0.75f;

	public static final float MAXIMAGEWIDTH = 2048;

	public static final float MAXIMAGEHEIGHT = 2048;

	public static final float MINIMAGEWIDTH = 1024;

	public static final float MINIMAGEHEIGHT = 1024;

	public static final int THREE_SECONDS = 3000;
	
	public static final int WEBVIEW_API_THRESHOLD = 16;

	/**
	 * Gives "/caltelin/" with the platform separator. The other paths below build on it.
	 */
	public static final String PATH_DEFAULT = File.separator + "caltelin" + File.separator;

	/**
	 * Holds two %s placeholders for String.format, filled in order. With "x" and "12" and a "/"
	 * separator it gives "/x/event_12/". Unlike the paths below, it does not build on
	 * PATH_DEFAULT.
	 */
	public static final String PATH_DEFAULT_EXTERNAL = File.separator + "%s" + File.separator + "event_%s" + File.separator;

	/**
	 * Gives "/caltelin/app/coins/" with a "/" separator.
	 */
	public static final String PATH_COINS = PATH_DEFAULT + "app" + File.separator + "coins" + File.separator;

	public static final String PATH_DEFAULT_PIC = PATH_DEFAULT + "picture" + File.separator;

	/**
	 * Nested under PATH_DEFAULT_PIC, so "/caltelin/picture/raetsel/"; the event, branding and
	 * indoormap folders below follow the same pattern.
	 */
	public static final String PATH_RAETSEL = PATH_DEFAULT_PIC + "raetsel" + File.separator;

	public static final String PATH_PICTURES = PATH_DEFAULT_PIC + "event" + File.separator;

	public static final String PATH_BRANDING = PATH_DEFAULT_PIC + "branding" + File.separator;

	public static final String PATH_INDOORMAP = PATH_DEFAULT_PIC + "indoormap" + File.separator;

	/**
	 * Needs one format argument, e.g. "12" gives "/caltelin/picture/solutions/event_12/".
	 */
	public static final String PATH_SOLUTIONS_MEDIA = PATH_DEFAULT_PIC + "solutions" + File.separator + "event_%s" + File.separator;

	public static final float MAPGROUNDOVERLAYLIST_SIGNIFICANT_DISTANCE_CHANGE = 25f;

	public static final long MAPGROUNDOVERLAYLIST_SIGNIFICANT_TIME_CHANGE = 10000;

	public static final float EVENTLIST_SIGNIFICANT_DISTANCE_CHANGE = 500f;

	public static final float WAYPOINTLIST_SIGNIFICANT_DISTANCE_CHANGE = 5000f;

	public static final int VIBRATION_OPCALL = 200;

	public static final int VIBRATION_AUTO_CHECKIN = 300;

	public static final int VIBRATION_BUTTON = 50;

	// Max. frequency for opcal vibration
	public static final int VIBRATION_OPCALL_LIMIT = 1000;

	// Max. accuracy for position send
	public static final float POSITION_SEND_MIN_ACCURACY = 40f;

	// Position send interval (when connection is BAD)
	public static final Integer POSITION_SEND_MIN_INTERVAL_CONNECTION_BAD_TIME = 30000;

	public static final Integer POSITION_SEND_MIN_INTERVAL_CONNECTION_BAD_COUNT = 2;

	// Position send interval (when connection is GOOD)
	public static final Integer POSITION_SEND_MIN_INTERVAL_CONNECTION_GOOD_TIME = 15000;

	public static final Integer POSITION_SEND_MIN_INTERVAL_CONNECTION_GOOD_COUNT = 1;

	public static final Integer MAX_RETRY_FAILED_TRANSFER = 5;

	// Position measure check
	public static final Integer POS_MEASURE_MIN_TIME = 25000;

	public static final Integer POS_MEASURE_MIN_TIME_TO_FIND_POS = 500;

	public static final float POS_MEASURE_MIN_DST = 20f;

	public static final float POS_MEASURE_MIN_DST_TO_FIND_POS = 0f;

	/**
	 * Three %s slots and a final %d. The %d needs an integral argument or String.format throws
	 * IllegalFormatConversionException. For example, "3", "8", "21", 5 gives
	 * "event_3_wp_8_player_21_5.jpg".
	 */
	public static final String FILE_PHOTO_FORMAT = "event_%s_wp_%s_player_%s_%d.jpg";

	/**
	 * Same slots as FILE_PHOTO_FORMAT, with an .mp4 extension.
	 */
	public static final String FILE_VIDEO_FORMAT = "event_%s_wp_%s_player_%s_%d.mp4";

	public static final int JPEG_QUALITY = 95;

	public static final int IBEACON_SCAN_PERIOD = 2000;

	public static final int IBEACON_MEDIAN_SIZE = 5;

	public static final int MAX_IBEACON_POSITION_VALID_TIME = 13000;

	public static final double MIN_IBEACON_CHECKIN_DISTANCE = 3.50;

	public static final int MIN_IBEACON_DISTANCE = 30;

	public static final int STATUS_ID_CREATING = 1;

	public static final int STATUS_ID_TESTING = 2;

	public static final int STATUS_ID_DEFAULT = 3;

	/**
	 * Shares the value 3 with STATUS_ID_DEFAULT, so a status of 3 equals both constants.
	 */
	public static final int STATUS_ID_LIVE = 3;

	public static final int STATUS_ID_FINISHED = 4;

	public static final float DEFAULT_INDOOR_MAP_SWITCH_MIN_ACC = 50.0f;

	public static final float DEFAULT_MAX_AUTO_CHECKIN_RADIUS = 50.0f;

	public static final float DEFAULT_MAX_CHECKIN_RADIUS = 80.0f;

	public static final int DEMO_DIALOG_DELAY = 300000;

	public static final int MIN_EVENT_UPDATE_TIME = 60000;

	public static final int ONE_SECOND = 1000;

	// Statistic bar
	public static final int STATISTIC_BAR_HEIGHT = 60;

	public static final int STATISTIC_BAR_HEIGHT_TABLET = 90;

	public static final int STATISTIC_BAR_TEXTSIZE = 12;

	public static final int STATISTIC_BAR_TEXTSIZE_TABLET = 16;

	public static final int STATISTIC_ITEM_NAME_LENGTH = 18;

	public static final int STATISTIC_ITEM_NAME_LENGTH_TABLET = 30;

	public static final int STATISTIC_NAME_LENGTH = 16;

	public static final int STATISTIC_NAME_LENGTH_TABLET = 21;

	public static final int STATISTIC_SPACE_TOP = 15;

	public static final int STATISTIC_SPACE_TOP_TABLET = 8;

	public static final int STATISTIC_TEXTSIZE = 16;

	public static final int STATISTIC_TEXTSIZE_TABLET = 26;

	public static final int STATISTIC_MARGIN_RIGHT = 5;

	public static final int STATISTIC_MARGIN_RIGHT_TABLET = 10;

	// Easy event selection
	public static final int EASY_EVENT_SELECTION_EVENT_NAME = 30;
	public static final int EASY_EVENT_SELECTION_EVENT_NAME_TABLET = 42;

	// Webviews.
	public static final int WEBVIEW_TEXTSIZE = 22;

	public static final int WEBVIEW_TEXTSIZE_TABLET = 32;
	
	/**
	 * Date pattern where MM is the month, mm the minutes and HH the hour from 0 to 23.
	 */
	public static final String TIMEDATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * A newline followed by a carriage return, the reverse of "\r\n", so splitting on this string
	 * does not split "\r\n" text.
	 */
	public static final String GAMELOGS_SOLUTION_DELIMITER = "\n\r";

	public static final int PRIVACY_POLICY_CURRENT = 3;
}
