/*
 * One play-by-play line: period, minute as text, and description.
 */
package com.melrera.fan360;

public class PlayByPlayEntry {
    public EventPeriod period;
    public String minute;
    public String text;
}
