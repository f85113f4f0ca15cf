package com.melrera.fan360;

/**
 * Ranking of a college basketball team, the key of BasketballTeamStatsSummary.rankings. The app
 * reads no value, so any string the service sends reads as null.
 */
public enum NCAABasketballRankingType {
}
