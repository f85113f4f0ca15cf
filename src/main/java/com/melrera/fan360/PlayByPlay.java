/*
 * Base play-by-play record that identifies itself and its event by id.
 */
package com.melrera.fan360;

public class PlayByPlay {
    public String id;
    public String eventId;
}
