/*
 * Timestamp plus integer x and y; these are the elements of the soccer stat lists.
 */
package com.melrera.fan360;

import java.util.Date;

public class ParticipantStatMetadata {
    public Date timestamp;
    public Integer x;
    public Integer y;
}
