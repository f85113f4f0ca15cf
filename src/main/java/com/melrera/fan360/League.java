/*
 * Adds a primary asset id and a sport type to the fields inherited from Org.
 */
package com.melrera.fan360;

public class League extends Org {
    public String primaryAssetId;
    public SportType sport;
}
