/*
 * Two-value result status carried by NbaVideoResponse.status.
 */
package com.melrera.elreno.nba;

public enum NbaStatusCode
{
    success,
    error
}
