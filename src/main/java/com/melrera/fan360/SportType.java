/*
 * Lists the sports a stat event can be tagged with; StatEvent stores one of these constants in its
 * sport field.
 */
package com.melrera.fan360;

public enum SportType {

    AMERICAN_FOOTBALL,

    AUSTRALIAN_FOOTBALL,

    AUTO_RACING,

    BASEBALL,

    BASKETBALL,

    CRICKET,

    CYCLING,

    EXTREME_SPORTS,

    HANDBALL,

    ICE_HOCKEY,

    LACROSSE,

    MENS_COLLEGE_BASKETBALL,

    OLYMPIC_SPORTS,

    OTHER,

    RUGBY_LEAGUE,

    RUGBY_UNION,

    SOCCER,

    TENNIS,

    VOLLEYBALL,

    WOMENS_COLLEGE_BASKETBALL
}
