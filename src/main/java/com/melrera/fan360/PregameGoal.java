/*
 * A goal entry: scorer id and name, with the minute as text.
 */
package com.melrera.fan360;

public class PregameGoal {
    public String playerId;
    public String playerName;
    public String minute;
}
