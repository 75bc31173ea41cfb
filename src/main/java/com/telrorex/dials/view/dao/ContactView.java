/*
 * Carries one contact's id, display name, email list, phone list and uri, and can travel as either
 * a Java Serializable or an Android Parcelable. writeToParcel and the Parcel constructor must read
 * and write the same fields in the same order, and each list is preceded by a one-byte flag so a
 * null list comes back as null.
 */
package com.telrorex.dials.view.dao;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ContactView implements Serializable, Parcelable {
    public static final long serialVersionUID = 1L;
    public String id;
    public String displayName;
    /**
     * Both lists start empty, not null, but the Parcel constructor can set them to null when the
     * flag byte is 0.
     */
    public List<String> email = new ArrayList<String>();
    public List<PhoneInfo> phone = new ArrayList<PhoneInfo>();
    public String uri;

    public ContactView () { }


    /**
     * Splits displayName on whitespace and returns the first token, so "Ana Maria Lopez" gives
     * "Ana"; an empty or all-blank name gives "".
     */
    public String firstName () {
        StringTokenizer st = new StringTokenizer(displayName);
        if (st.hasMoreElements()) {
            return (String) st.nextElement();
        }
        else return "";
    }

    /**
     * Returns the second whitespace token, so "Ana Maria Lopez" gives "Maria" and a one-word name
     * gives "".
     */
    public String lastName () {
        StringTokenizer st = new StringTokenizer(displayName);
        if (st.hasMoreElements()) {
            // skip the first name
            st.nextElement();
            if (st.hasMoreElements()) return (String) st.nextElement();
            else return "";
        }
        else return "";
    }

    /**
     * Reads in the order writeToParcel writes: id, name, email flag and list, phone flag and list,
     * uri.
     */
    protected ContactView (Parcel in) {
        id = in.readString();
        displayName = in.readString();
        if (in.readByte() == 0x01) {
            email = new ArrayList<String>();
            in.readList(email, String.class.getClassLoader());
        } else {
            email = null;
        }
        if (in.readByte() == 0x01) {
            phone = new ArrayList<PhoneInfo>();
            in.readList(phone, PhoneInfo.class.getClassLoader());
        } else {
            phone = null;
        }
        uri = in.readString();
    }

    @Override
    public int describeContents () {
        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(displayName);
        // A 0 byte marks a null list and a 1 byte precedes the list; the reader relies on this
        // byte to decide whether to read a list.
        if (email == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(email);
        }
        if (phone == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(phone);
        }
        dest.writeString(uri);
    }

    /**
     * The standard Parcelable factory Android uses to rebuild a ContactView through the Parcel
     * constructor.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ContactView> CREATOR = new Parcelable.Creator<ContactView>() {
        @Override
        public ContactView createFromParcel (Parcel in) {
            return new ContactView(in);
        }

        @Override
        public ContactView[] newArray (int size) {
            return new ContactView[size];
        }
    };
}
