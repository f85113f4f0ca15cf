package elreno.module.stats.basketball.domain;

import com.melrera.fan360.PlayByPlay;

import java.util.List;

/**
 * Basketball play-by-play as parsed for the basketball screens, with entries of type
 * BasketballPlayByPlayEntryTemp. Entries may be null when the response has none.
 */
public class BasketballPlayByPlayTemp extends PlayByPlay {
    public List<BasketballPlayByPlayEntryTemp> entries;
}
