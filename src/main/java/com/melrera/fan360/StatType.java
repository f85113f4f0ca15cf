package com.melrera.fan360;

/**
 * Kind of a stat leader; its name is also sent as the statType query parameter.
 */
public enum StatType {
    POINTS, REBOUNDS, ASSISTS, BLOCKS, STEALS, TURNOVERS, MINUTES, FIELD_GOAL_PERCENTAGE,
    FREE_THROW_PERCENTAGE, THREE_POINT_PERCENTAGE
}
