/*
 * Stores one waypoint as an ObjectBox entity with its server data, check-in state and relations to
 * its group and quest, and computes distances and sort order for the waypoint list. updateDistance
 * caches the distance in a transient field. getDistance, getDistanceFromHereAsGermanString and
 * compareTo read that field without refreshing it, so updateDistance must run with a position
 * first. Beacon waypoints take their distance from IBeaconManager instead of the given position.
 * Sorting reads the column and direction from QuestListPreference on every comparison, while
 * equality and hashing use only waypointId.
 */
package com.caltelin.tabgame.model;

import com.caltelin.tabgame.enums.CheckInType;
import com.caltelin.tabgame.enums.WaypointStatus;
import com.dorvario.core.database.IntegerListConverter;
import com.dorvario.core.database.StringListConverter;
import com.dorvario.core.models.DorvarioDate;

import android.location.Location;

import com.caltelin.tabgame.enums.SortingColumns;
import com.caltelin.tabgame.ibeacon.IBeaconManager;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;

import java.util.ArrayList;
import java.util.Locale;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.relation.ToOne;

/**
 * A waypoint of the event, in its group, with its quest if it has one. Two waypoints are equal
 * when they have the same waypointId.
 */
@Entity
public class WaypointDB implements Comparable<WaypointDB> {

    /**
     * This is the local key from the object store. waypointId is the server id that equals and
     * hashCode use.
     */
    @Id
    private long id;
    private int waypointId;
    private long groupId;
    private int stationNummer;
    private String coinNr = "";
    private String coin = "";
    private int dosenType;
    /**
     * Read back through WaypointStatus.valueOf(int), so a stored id outside 0 to 3 makes loading
     * the waypoint throw.
     */
    @Convert(converter = WaypointStatus.WayPointStatusConverter.class, dbType = Integer.class)
    private WaypointStatus status;
    private boolean isMulti;
    private boolean isMuss;
    private String title = "";
    private String text = "";
    private String afterAnswer = "";
    private int number;
    private int subNumber;
    private int nextAvailable;
    private int points;
    @Convert(converter = CheckInType.CheckInTypeConverter.class, dbType = Integer.class)
    private CheckInType checkInType;
    private String password = "";
    /**
     * Boxed, so it can be null. When it is set, it matches an IndoorFloor's floorId.
     */
    private Integer indoorFloorId;
    private boolean isHidden;
    private int tries;
    private int answerTimeLimit;
    @Convert(converter = DorvarioDate.DorvarioDateConverter.class, dbType = String.class)
    private DorvarioDate checkInDate = new DorvarioDate();
    @Convert(converter = DorvarioDate.DorvarioDateConverter.class, dbType = String.class)
    private DorvarioDate checkOutDate = new DorvarioDate();
    private boolean isQrCheckInDone;
    private String arRemoteId = "";
    @Convert(converter = StringListConverter.class, dbType = String.class)
    private ArrayList<String> bilder = new ArrayList<>();
    @Convert(converter = StringListConverter.class, dbType = String.class)
    private ArrayList<String> descriptionSound = new ArrayList<>();
    /**
     * The check-in point is stored as text, and updateDistance parses both values on every call.
     * Text that is not a number leaves the distance unknown. mapLat and mapLon are separate
     * numeric fields that updateDistance does not use.
     */
    private String lat = "";
    private String lon = "";
    private double mapLat;
    private double mapLon;
    /**
     * Only a value above 0 overrides the app's radius in getCurrentRange.
     */
    private int range;
    /**
     * Stored as one String column through IntegerListConverter. setIbeacons replaces the list
     * object.
     */
    @Convert(converter = IntegerListConverter.class, dbType = String.class)
    private ArrayList<Integer> ibeacons = new ArrayList<>();
    /** 0 marks an info spot without quest. */
    private long questId;
    private boolean isInGame;

    /**
     * ToOne relations resolved by the object store. getQuest and setQuest go through questDB.
     * questId is a separate plain field that this class does not keep in step with the relation.
     */
    public ToOne<Group> groupDB = new ToOne<>(this, WaypointDB_.groupDB);
    public ToOne<QuestDB> questDB = new ToOne<>(this, WaypointDB_.questDB);

    /** Set when the entity is put, so its relations resolve through the store. */
    transient BoxStore __boxStore;

    /**
     * metres from the last position given to updateDistance to the check-in point, -1 when unknown
     */
    private transient float distance = -1;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getWaypointId() {
        return waypointId;
    }

    public void setWaypointId(int waypointId) {
        this.waypointId = waypointId;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public int getStationNummer() {
        return stationNummer;
    }

    public void setStationNummer(int stationNummer) {
        this.stationNummer = stationNummer;
    }

    public String getCoinNr() {
        return coinNr;
    }

    public void setCoinNr(String coinNr) {
        this.coinNr = coinNr;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    /**
     * The id of a WaypointDosenType.
     */
    public int getDosenType() {
        return dosenType;
    }

    public void setDosenType(int dosenType) {
        this.dosenType = dosenType;
    }

    public WaypointStatus getStatus() {
        return status;
    }

    public void setStatus(WaypointStatus status) {
        this.status = status;
    }

    public boolean isMulti() {
        return isMulti;
    }

    public boolean getMulti() {
        return isMulti;
    }

    public void setMulti(boolean multi) {
        isMulti = multi;
    }

    public boolean isMuss() {
        return isMuss;
    }

    public boolean getMuss() {
        return isMuss;
    }

    public void setMuss(boolean muss) {
        isMuss = muss;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAfterAnswer() {
        return afterAnswer;
    }

    public void setAfterAnswer(String afterAnswer) {
        this.afterAnswer = afterAnswer;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getSubNumber() {
        return subNumber;
    }

    public void setSubNumber(int subNumber) {
        this.subNumber = subNumber;
    }

    /**
     * The number shown to the user: "12", or "12.3" with a sub number.
     */
    public String getWegpunktNummer() {
        // Only a subNumber above 0 counts: number 12 with subNumber 0 or -1 gives "12", and with 3
        // it gives "12.3".
        return subNumber > 0 ? number + "." + subNumber : String.valueOf(number);
    }

    /**
     * The waypointId of the next waypoint; 0 or the own id means none, a negative value ends a
     * single or milestone chain.
     */
    public int getNextAvailable() {
        return nextAvailable;
    }

    public void setNextAvailable(int nextAvailable) {
        this.nextAvailable = nextAvailable;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public CheckInType getCheckInType() {
        return checkInType;
    }

    public void setCheckInType(CheckInType checkInType) {
        this.checkInType = checkInType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getIndoorFloorId() {
        return indoorFloorId;
    }

    public void setIndoorFloorId(Integer indoorFloorId) {
        this.indoorFloorId = indoorFloorId;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public boolean getHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public int getTries() {
        return tries;
    }

    public void setTries(int tries) {
        this.tries = tries;
    }

    public int getAnswerTimeLimit() {
        return answerTimeLimit;
    }

    public void setAnswerTimeLimit(int answerTimeLimit) {
        this.answerTimeLimit = answerTimeLimit;
    }

    public DorvarioDate getCheckInDate() {
        return checkInDate;
    }

    public DorvarioDate getCheckOutDate() {
        return checkOutDate;
    }

    /**
     * Server time as "yyyy-MM-dd HH:mm:ss"; "" when not checked in.
     */
    public String getQuestCheckinDate() {
        return checkInDate.getStringDate();
    }

    public void setQuestCheckinDate(String date) {
        // A new object each time, so a DorvarioDate handed out earlier by getCheckInDate keeps its
        // old value.
        checkInDate = new DorvarioDate();
        checkInDate.setDate(date);
    }

    /**
     * Server time as "yyyy-MM-dd HH:mm:ss"; "" when not solved or failed yet.
     */
    public String getQuestCheckOutDate() {
        return checkOutDate.getStringDate();
    }

    public void setQuestCheckOutDate(String date) {
        // As for the check-in date, a new object replaces the old one.
        checkOutDate = new DorvarioDate();
        checkOutDate.setDate(date);
    }

    /**
     * In milliseconds; 0 when not checked in.
     */
    public long getCheckInTimeStamp() {
        return checkInDate.getDateLong();
    }

    /**
     * In milliseconds; 0 when not checked out.
     */
    public long getCheckOutTimeStamp() {
        return checkOutDate.getDateLong();
    }

    public boolean isCheckedIn() {
        // Derived from the stored date, so there is no separate flag to keep in sync.
        // isQrCheckInDone is an unrelated field.
        return getCheckInTimeStamp() > 0;
    }

    public boolean isQrCheckInDone() {
        return isQrCheckInDone;
    }

    public void setQrCheckInDone(boolean qrCheckInDone) {
        isQrCheckInDone = qrCheckInDone;
    }

    public String getArRemoteId() {
        return arRemoteId;
    }

    public void setArRemoteId(String arRemoteId) {
        this.arRemoteId = arRemoteId;
    }

    /**
     * The pictures of an info spot; a quest has its own.
     */
    public ArrayList<String> getBilder() {
        return bilder;
    }

    public void addBild(String bild) {
        bilder.add(bild);
    }

    public ArrayList<String> getDescriptionSound() {
        return descriptionSound;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public double getMapLat() {
        return mapLat;
    }

    public void setMapLat(double mapLat) {
        this.mapLat = mapLat;
    }

    public double getMapLon() {
        return mapLon;
    }

    public void setMapLon(double mapLon) {
        this.mapLon = mapLon;
    }

    /**
     * The check-in radius in metres.
     */
    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public ArrayList<Integer> getIbeacons() {
        return ibeacons;
    }

    public void setIbeacons(ArrayList<Integer> ibeacons) {
        this.ibeacons = ibeacons;
    }

    public long getQuestId() {
        return questId;
    }

    public void setQuestId(long questId) {
        this.questId = questId;
    }

    public boolean isInGame() {
        return isInGame;
    }

    public void setInGame(boolean inGame) {
        isInGame = inGame;
    }

    public QuestDB getQuest() {
        // Resolved through the ToOne relation; null when no quest is linked.
        return questDB.getTarget();
    }

    public void setQuest(QuestDB quest) {
        questDB.setTarget(quest);
    }

    /**
     * Measures the distance from the location to the check-in point; without a location it is unknown.
     * A beacon waypoint takes the distance to its nearest beacon instead.
     */
    public void updateDistance(Location location) {
        // Reset first, so every path that finds no distance leaves -1. The getters and compareTo
        // treat -1 as unknown.
        distance = -1;
        if (checkInType == CheckInType.withIBeacon) {
            // Beacon waypoints ignore the location argument, even a null one. IBeaconManager's
            // result, which can be negative, is taken as is and cast to float.
            distance = (float) IBeaconManager.getInstance(null).getDistanceToBluLoc(this);
        } else if (location != null) {
            try {
                float[] result = new float[1];
                // Location.distanceBetween writes the metres into result[0]. Text that is not a
                // number makes parseDouble throw NumberFormatException, which is caught below, so
                // the distance stays -1.
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), Double.parseDouble(lat), Double.parseDouble(lon), result);
                distance = result[0];
            } catch (NumberFormatException e) {
                // no check-in point
            }
        }
    }

    public float getDistance() {
        return distance;
    }

    /**
     * @return the distance of the last updateDistance, "" when unknown
     */
    public String getDistanceFromHereAsGermanString() {
        if (distance < 0) {
            return "";
        }
        // Below 1000 the metres are rounded, so 437.6 gives "438 m". From 1000 on it gives
        // kilometres with one decimal in German format, so 1234.0 gives "1,2 km".
        return distance < 1000 ? Math.round(distance) + " m" : String.format(Locale.GERMAN, "%.1f km", distance / 1000);
    }

    /**
     * @return true when the location is within the radius for automatic check-ins
     */
    public boolean isInRangeForAutoCheckIn(Location location) {
        // Refreshes the cached distance as a side effect, so later getDistance calls and sorting
        // by distance see this location. For a non-beacon waypoint, a null location gives -1 and
        // so false.
        updateDistance(location);
        // For example, with no own range, an automatic radius of 50 and a distance of 42.3 the
        // result is true. An unknown distance of -1 always gives false.
        return distance >= 0 && distance <= getCurrentRange(true);
    }

    /**
     * @return whether one of the waypoint's beacons was heard in the last 13 s, less than 30 m away
     */
    public boolean isValidBeaconDistance() {
        // Queries IBeaconManager afresh and, unlike updateDistance, leaves the cached distance
        // unchanged.
        return IBeaconManager.getInstance(null).getDistanceToBluLoc(this) >= 0;
    }

    /**
     * @return the check-in radius in metres: the waypoint's own range, else the app's radius for automatic or
     * manual check-ins
     */
    public int getCurrentRange(boolean autoCheckIn) {
        // A range of 0 or less falls back to the settings. Range 25 gives 25 whatever autoCheckIn
        // is.
        if (range > 0) {
            return range;
        }
        // The int cast drops any fraction of the setting.
        return (int) (autoCheckIn ? SettingsPreference.getMaxAutoCheckinRadius() : SettingsPreference.getMaxCheckinRadius());
    }

    /**
     * Orders by the column and direction chosen in QuestListPreference; an unknown distance comes last.
     */
    @Override
    public int compareTo(WaypointDB other) {
        int result;
        // Column and direction are read on each call, so one sort uses whatever
        // QuestListPreference holds while it runs.
        SortingColumns column = QuestListPreference.INSTANCE.getSortingColumns();
        if (column == SortingColumns.name) {
            // Names compare without regard to case, so "Bach" and "bach" compare as 0.
            result = title.compareToIgnoreCase(other.title);
        } else if (column == SortingColumns.points) {
            result = Integer.compare(points, other.points);
        } else if (column == SortingColumns.icon) {
            // coinNr is text and compares character by character, so "10" sorts before "9".
            result = coinNr.compareTo(other.coinNr);
        } else if (column == SortingColumns.distance) {
            // An unknown distance of -1 is replaced by Float.MAX_VALUE, so ascending order puts it
            // after every known distance. For example, 120 against -1 compares 120 with MAX_VALUE
            // and sorts first.
            result = Float.compare(distance < 0 ? Float.MAX_VALUE : distance, other.distance < 0 ? Float.MAX_VALUE : other.distance);
        } else {
            // The number column, and a null column, order by number and then subNumber. So 3.2
            // sorts before 3.10 because 2 < 10, and 3.5 sorts before 4.1.
            result = number != other.number ? Integer.compare(number, other.number) : Integer.compare(subNumber, other.subNumber);
        }
        // Descending order negates the result. The comparisons above return -1, 0, 1 or
        // differences of characters or lengths, so negation cannot overflow.
        return QuestListPreference.INSTANCE.isAscending() ? result : -result;
    }

    @Override
    public boolean equals(Object other) {
        // Only waypointId counts. Two copies that differ in status or local id are equal, for
        // example in a list's contains or remove.
        return other instanceof WaypointDB && ((WaypointDB) other).waypointId == waypointId;
    }

    @Override
    public int hashCode() {
        // The waypointId itself serves as the hash, matching equals. compareTo can return 0 for
        // waypoints that are not equal here, such as two with the same points, so a sorted set
        // would keep only one of them.
        return waypointId;
    }

    @Override
    public String toString() {
        // Shows the display number through getWegpunktNummer, for example number=12.3.
        return "WaypointDB [waypointId=" + waypointId + ", number=" + getWegpunktNummer() + ", title=" + title
                + ", status=" + status + ", isInGame=" + isInGame + "]";
    }
}
