/*
 * Kinds of football play-by-play entries, each carrying a display label that toString returns, so
 * TEAMTIMEOUT prints as Timeout; valueOf still expects the constant name, not the label.
 */
package com.melrera.fan360.stats.football;

public enum FootballGameCastEntryType {
    COINTOSS("Coin Toss"),
    TIMEOUT,
    INJURYTIMEOUT("Injury Timeout"),
    TVTIMEOUT("TV Timeout"),
    CHALLENGE,
    REVIEW,
    QUARTEREND("Quarter End"),
    TWOMINUTESWARNING("Two Minute Warning"),
    MISCNOTE("Note"),
    GAMEOVER("Game End"),
    PENALTY,
    KICK("Kickoff"),
    PUNT,
    RUSH,
    PASS,
    TACKLE,
    FIELDGOAL("Field Goal"),
    EXTRAPOINT("Extra Point"),
    CONVERSION,
    TEAMTIMEOUT("Timeout"),
    TOUCHDOWN,
    SAFETY,
    ;
    private String name;

    FootballGameCastEntryType(String name) {
        this.name = name;
    }

    /**
     * Constants declared without a label use this constructor, so TIMEOUT prints as TIMEOUT;
     * name() is already set when this body runs.
     */
    FootballGameCastEntryType() {
        this.name = name();
    }

    @Override
    public String toString() {
        return name;
    }
}
