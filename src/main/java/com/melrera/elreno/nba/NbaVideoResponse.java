/*
 * Mutable response holder whose status, message and media all start as null.
 */
package com.melrera.elreno.nba;

public class NbaVideoResponse
{
    public NbaStatusCode status;
    public String message;
    public NbaVideoMedia media;
}
