/*
 * Live state of one game: sport, both team statuses, elapsed clock, period and status. It
 * implements Parcelable so Android can pass it between components. writeToParcel writes the fields
 * in a fixed order, the Parcel constructor reads them back in that same order, and CREATOR hands
 * each parcel to that constructor. Both sides must change together.
 */
package com.melrera.fan360;

import android.os.Parcel;
import android.os.Parcelable;

public class GameStats implements Parcelable {

	public String id;
		
	public String eventId;
	
	public SportType sportType;
		
	public TeamStatus homeTeamStatus;

	public TeamStatus awayTeamStatus;

	public Integer elapsedMinutes;
	
	public Integer elapsedSeconds;

	public EventPeriod period;
	
	public EventStatus status;

	public String timeRemaining = "";

	public GameStats() {
	}
	
	/**
	 * Mirrors writeToParcel step by step; adding, dropping or reordering a read without the
	 * matching write shifts every later field onto the wrong bytes.
	 */
	public GameStats(Parcel in) {
		id = in.readString();
		eventId = in.readString();
		sportType = (SportType) in.readValue(SportType.class.getClassLoader());
		homeTeamStatus = in.readParcelable(TeamStatus.class.getClassLoader());
		awayTeamStatus = in.readParcelable(TeamStatus.class.getClassLoader());
		// Boxed values come back through readValue, so a null written by writeValue is restored as
		// null.
		elapsedMinutes = (Integer) in.readValue(null);
		elapsedSeconds = (Integer) in.readValue(null);
		period = (EventPeriod) in.readValue(null);
		status = (EventStatus) in.readValue(null);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(eventId);
		dest.writeValue(sportType);
		// Team statuses are read back with readParcelable
		dest.writeParcelable(homeTeamStatus, flags);
		dest.writeParcelable(awayTeamStatus, flags);
		dest.writeValue(elapsedMinutes);
		dest.writeValue(elapsedSeconds);
		dest.writeValue(period);
		dest.writeValue(status);
	}

	/**
	 * Android looks up this static field by name to rebuild GameStats objects and arrays from a
	 * parcel.
	 */
	@SuppressWarnings("unused")
	public static final Parcelable.Creator<GameStats> CREATOR = new Parcelable.Creator<GameStats>() {
		@Override
		public GameStats createFromParcel(Parcel in) {
			return new GameStats(in);
		}

		@Override
		public GameStats[] newArray(int size) {
			return new GameStats[size];
		}
	};
}
