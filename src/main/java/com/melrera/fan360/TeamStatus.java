package com.melrera.fan360;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents the Team Status in a Stat Event
 */
public class TeamStatus implements Parcelable {

    /**
     * ids of the players currently active for the team
     */
    public List<String> currentlyActivePlayers = Collections.emptyList();

    /**
     * ids of the players previously active for the team
     */
    public List<String> previouslyActivePlayers = Collections.emptyList();

    /**
     * ids of the inactive players of the team
     */
    public List<String> inactivePlayers = Collections.emptyList();

    /**
     * An array of fields representing where and who is on the field
     */
    public List<PlayerPositionMetadata> playerFieldPositions = Collections.emptyList();

    /**
     * A list of substitutions performed during the match
     */
    public List<Substitution> substitutions = Collections.emptyList();

    /**
     * id for the team being tracked
     */
    public String teamId;

    /**
     * score for the current team
     */
    public Integer score;

    /**
     * scoring
     */
    public Map<EventPeriod, Integer> scores;

    /**
     * name of the formation
     */
    public String formationName;

    /**
     * the number of timeouts remaining in the game.
     */
    public Integer timeoutsRemaining;

    /**
     * Determines if this team has possession of the ball.
     */
    public Boolean hasPossession;

    /**
     * The lists start empty and scores starts null until assigned.
     */
    public TeamStatus() {

    }

    /**
     * Reads in the order writeToParcel writes. Each list is whatever readValue restores, so a list
     * written as null stays null and does not fall back to its empty default.
     */
    public TeamStatus(Parcel in) {
        teamId = in.readString();
        score = (Integer) in.readValue(Integer.class.getClassLoader());
        formationName = in.readString();
        currentlyActivePlayers = (List<String>) in.readValue(String.class.getClassLoader());
        previouslyActivePlayers = (List<String>) in.readValue(String.class.getClassLoader());
        inactivePlayers = (List<String>) in.readValue(String.class.getClassLoader());
        // The element class's loader is passed so readValue can resolve the entries inside the
        // list.
        playerFieldPositions = (List<PlayerPositionMetadata>) in.readValue(PlayerPositionMetadata.class.getClassLoader());
        substitutions = (List<Substitution>) in.readValue(Substitution.class.getClassLoader());
        timeoutsRemaining = (Integer) in.readValue(Integer.class.getClassLoader());
        hasPossession = (Boolean) in.readValue(Boolean.class.getClassLoader());

        // scores is always created here as a new map, so after unparceling it is never null, even
        // though the default constructor leaves it null.
        scores = new HashMap<>();
        in.readMap(scores, null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(teamId);
        dest.writeValue(score);
        dest.writeString(formationName);
        dest.writeValue(currentlyActivePlayers);
        dest.writeValue(previouslyActivePlayers);
        dest.writeValue(inactivePlayers);
        dest.writeValue(playerFieldPositions);
        dest.writeValue(substitutions);
        dest.writeValue(timeoutsRemaining);
        dest.writeValue(hasPossession);
        // Written last to match the constructor, which reads scores after every other field.
        dest.writeMap(scores);
    }

    /**
     * Parcelable
     */
    public static final Parcelable.Creator<TeamStatus> CREATOR = new Parcelable.Creator<TeamStatus>() {
        @Override
        public TeamStatus createFromParcel(Parcel in) {
            return new TeamStatus(in);
        }

        @Override
        public TeamStatus[] newArray(int size) {
            return new TeamStatus[size];
        }
    };
}
