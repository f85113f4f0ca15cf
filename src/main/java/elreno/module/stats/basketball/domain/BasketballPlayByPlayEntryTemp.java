package elreno.module.stats.basketball.domain;

import com.melrera.fan360.BasketballPlayByPlayEntry;

/**
 * Play-by-play entry of the basketball screens. It has the fields of BasketballPlayByPlayEntry
 * (type, teamId, eventOrder, second, plus period, minute and text).
 */
public class BasketballPlayByPlayEntryTemp extends BasketballPlayByPlayEntry {
}
