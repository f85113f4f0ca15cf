package com.melrera.fan360;

/**
 * Status of a game (GameStats.status).
 */
public enum EventStatus {
    PRE_GAME, GAME_DAY, IN_GAME, HALF_TIME, POST_PERIOD, POST_GAME, POSTPONED
}
