/*
 * Media descriptor holding a MIME type and a reference, both defaulting to empty strings.
 */
package com.melrera.elreno.nba;

public class NbaVideoMedia
{
    public String mimeType = "";
    public String ref = "";
}
