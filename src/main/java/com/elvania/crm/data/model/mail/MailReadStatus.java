/*
 * Pairs a mail id with a read-state string and passes it between Android components as a
 * Parcelable. The parcel holds the long id first and then the string, so the write and read halves
 * must stay in the same order.
 */
package com.elvania.crm.data.model.mail;

import android.os.Parcel;
import android.os.Parcelable;

public class MailReadStatus implements Parcelable {
    private long id;
    /**
     * The read state is kept as a string, not a boolean, and no value is checked or normalised
     * here.
     */
    private String is_read;

    public MailReadStatus() {}

    public MailReadStatus(long email_id, String is_read) {
        this.id = email_id;
        this.is_read = is_read;
    }

    public long getEmailId() {
        return id;
    }

    public void setEmailId(long email_id) {
        this.id = email_id;
    }

    public String getIsRead() {
        return is_read;
    }

    public void setIsRead(String is_read) {
        this.is_read = is_read;
    }

    @Override
    public String toString() {
        return "MailReadStatus{" + "email_id=" + id + ", is_read='" + is_read + '\'' + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.is_read);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, and reordering either side
     * would shift both values.
     */
    protected MailReadStatus(Parcel in) {
        this.id = in.readLong();
        this.is_read = in.readString();
    }

    /**
     * The Parcelable contract looks up this public static CREATOR to rebuild instances from a
     * parcel, and newArray supplies typed arrays of the requested size.
     */
    public static final Creator<MailReadStatus> CREATOR = new Creator<MailReadStatus>() {
        @Override
        public MailReadStatus createFromParcel(Parcel source) {
            return new MailReadStatus(source);
        }

        @Override
        public MailReadStatus[] newArray(int size) {
            return new MailReadStatus[size];
        }
    };
}
