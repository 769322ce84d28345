package com.Evtatro.tvservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An event from the TV service: type says what happened, value what it concerns (for
 * TYPE_CHANNEL_FOUND, the index of the channel found).
 */
public class DVBEvent implements Parcelable {
	public static final int TYPE_CHANNEL_FOUND = 1;

	public final int type;
	public final int value;

	public DVBEvent(int type, int value) {
		this.type = type;
		this.value = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(value);
	}

	public static final Parcelable.Creator<DVBEvent> CREATOR = new Parcelable.Creator<DVBEvent>() {
		public DVBEvent createFromParcel(Parcel in) {
			return new DVBEvent(in.readInt(), in.readInt());
		}

		public DVBEvent[] newArray(int size) {
			return new DVBEvent[size];
		}
	};
}
