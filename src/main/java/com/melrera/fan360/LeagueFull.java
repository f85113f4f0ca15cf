/*
 * Pairs one league with a list of full conference records.
 */
package com.melrera.fan360;

import java.util.List;

public class LeagueFull {
    public League league;
    public List<ConferenceFull> conferences;
}
