/*
 * Keeps one moment as a local Date with its text and a UTC Date with its text, and each setter
 * fills all four from a Date, a "yyyy-MM-dd HH:mm:ss" string or epoch millis. Conversions run
 * through a SimpleDateFormat that starts in the device zone and is switched to UTC for the UTC
 * text. The Date and String setters ignore null or empty input. Instances cross a Parcel whole,
 * while the nested converter stores only the local text in ObjectBox.
 */
package com.dorvario.core.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.objectbox.converter.PropertyConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DorvarioDate implements Parcelable {
    private final static String LOG_TAG = DorvarioDate.class.getSimpleName();

    /**
     * Not the same instant as date: it is the UTC wall-clock text read as local time, so the two
     * differ by the zone offset.
     */
    private Date dateUTC;
    private String stringDateUTC = "";
    private Date date;
    private String stringDate = "";

    public DorvarioDate() {

    }

    /**
     * Must read in the order writeToParcel writes, two strings then two longs; -1 stands for a
     * null Date.
     */
    protected DorvarioDate(Parcel in) {
        stringDateUTC = in.readString();
        stringDate = in.readString();
        long tmpDateUTC = in.readLong();
        dateUTC = tmpDateUTC == -1 ? null : new Date(tmpDateUTC);
        long tmpDate = in.readLong();
        date = tmpDate != -1 ? new Date(tmpDate) : null;
    }

    public void setDate(Date date) {
        if (date == null) {
            return;
        }

        // A new formatter uses the device's default zone, so stringDate is local wall-clock text.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.date = date;
        stringDate = dateFormat.format(date);

        try {
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Reads the UTC wall-clock text in the local zone, as setUTCDate does, so dateUTC is
            // shifted back by the zone offset (local 12:00 at UTC+2 gives a 08:00 UTC instant).
            dateUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateFormat.format(date));
            stringDateUTC = dateFormat.format(date);
        } catch (ParseException e) {
            Log.e(LOG_TAG, "Could not parse date: " + date, e);
            e.printStackTrace();
        }
    }

    public void setDate(String date) {
        if (date == null || date.isEmpty()) {
            return;
        }
        // stringDate is assigned before parsing, so on a parse failure it holds the rejected text
        // while date and the UTC fields keep their previous values.
        stringDate = date;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // The input is read as local wall-clock time; the UTC fields then follow as in
            // setDate(Date).
            this.date = dateFormat.parse(date);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateFormat.format(this.date));
            stringDateUTC = dateFormat.format(this.date);
        } catch (ParseException e) {
            Log.e(LOG_TAG, "Could not parse string date: " + date, e);
        }
    }

    public void setDate(long time) {
        // There is no guard here: every value, 0 included, is treated as epoch millis.
        date = new Date(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        stringDate = dateFormat.format(date);
        try {
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateFormat.format(date));
            stringDateUTC = dateFormat.format(date);
        } catch (ParseException e) {
            Log.e(LOG_TAG, "Could not parse date: " + date, e);
            e.printStackTrace();
        }
    }

    /**
     * Warning: the date (with tz) is the one that is used. Setting a date in a different tz will actually result in another moment in time.
     */
    public void setUTCDate(Date dateUTC) {
        if (dateUTC == null) {
            return;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.dateUTC = dateUTC;
        try {
            // Captures the device zone so it can be restored after the UTC parse.
            TimeZone tz = dateFormat.getTimeZone();
            // The UTC Date is shown in the local zone, and that text is read as UTC to rebuild
            // date, reversing setDate: at UTC+2 a dateUTC displayed as 10:00 gives a date
            // displayed as 12:00.
            this.stringDateUTC = dateFormat.format(dateUTC);

            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = dateFormat.parse(this.stringDateUTC);
            // Switching back makes stringDate local text again.
            dateFormat.setTimeZone(tz);

            stringDate = dateFormat.format(date);
        } catch (ParseException e) {
            Log.e(LOG_TAG, "Could not parse date: " + dateUTC.toString(), e);
        }
    }

    public void setUTCDate(String date) {
        if (date == null || date.isEmpty()) {
            return;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.stringDateUTC = date;
        try {
            TimeZone tz = dateFormat.getTimeZone();
            // The same text is parsed twice, in the local zone for dateUTC and as UTC for date; at
            // UTC+2 a text ending 10:00:00 gives a stringDate ending 12:00:00.
            this.dateUTC = dateFormat.parse(date);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            this.date = dateFormat.parse(date);

            dateFormat.setTimeZone(tz);
            stringDate = dateFormat.format(this.date);
        } catch (ParseException e) {
            Log.e(LOG_TAG, "Could not parse string date: " + date, e);
        }
    }

    public void setUTCDate(long time) {
        // Same conversion as setUTCDate(Date), applied to any long without a check.
        this.dateUTC = new Date(time);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            TimeZone tz = dateFormat.getTimeZone();

            stringDateUTC = dateFormat.format(dateUTC);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = dateFormat.parse(stringDateUTC);

            dateFormat.setTimeZone(tz);
            stringDate = dateFormat.format(date);
        } catch (ParseException e) {
            Log.e(LOG_TAG, "Could not parse date: " + dateUTC.toString(), e);
        }
    }

    public String getStringDateUTC() {
        return stringDateUTC;
    }

    public Date getDateUTC() {
        return dateUTC;
    }

    public long getDateLongUTC() {
        // Returns 0 for an unset date, which cannot be told apart from the epoch itself.
        if (dateUTC == null) {
            return 0;
        } else {
            return dateUTC.getTime();
        }
    }

    public String getStringDate() {
        return this.stringDate;
    }

    public Date getDate() {
        return this.date;
    }

    public long getDateLong() {
        // Same 0 fallback as getDateLongUTC.
        if (date == null) {
            return 0;
        } else {
            return date.getTime();
        }
    }

    /**
     * Tests only the UTC text, which is empty on a new instance; setUTCDate(String) stores its
     * input there even when parsing then fails.
     */
    public boolean hasValidDate() {
        return !stringDateUTC.isEmpty();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DorvarioDate [");
        if (stringDateUTC != null) {
            builder.append("dateUTC=");
            builder.append(stringDateUTC);
            builder.append(", ");
        }
        if (stringDate != null) {
            builder.append("date=");
            builder.append(stringDate);
        }
        builder.append("]");
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stringDateUTC);
        dest.writeString(stringDate);
        dest.writeLong(dateUTC != null ? dateUTC.getTime() : -1);
        dest.writeLong(date != null ? date.getTime() : -1);
    }

    public static final Creator<DorvarioDate> CREATOR = new Creator<DorvarioDate>() {
        @Override
        public DorvarioDate createFromParcel(Parcel in) {
            return new DorvarioDate(in);
        }

        @Override
        public DorvarioDate[] newArray(int size) {
            return new DorvarioDate[size];
        }
    };

    /**
     * Persists only stringDate; loading rebuilds the other fields through setDate(String) in the
     * device's zone at load time, so a row read in a different zone yields a different instant.
     */
    public static class DorvarioDateConverter implements PropertyConverter<DorvarioDate, String> {

        @Override
        public DorvarioDate convertToEntityProperty(String databaseValue) {
            // A null or empty column gives an instance with empty strings and null Dates, for
            // which hasValidDate is false.
            DorvarioDate result = new DorvarioDate();
            result.setDate(databaseValue);
            return result;
        }

        @Override
        public String convertToDatabaseValue(DorvarioDate entityProperty) {
            return entityProperty.getStringDate();
        }
    }
}
