/*
 * Configures the shared stat loader to fetch an event's game stats together with either basic or
 * full team records. Game stats are parsed with GameStats or with a subtype given to the
 * constructor.
 */
package elreno.module.stats.core.manager;

import com.melrera.fan360.GameStats;
import com.melrera.fan360.StatEvent;

import java.util.ArrayList;
import java.util.List;

import elreno.module.stats.core.domain.StatKeys;

/**
 * A class that gets Game Stats data
 */
public class GameStatsManager extends DefaultStatManager<GameStatsManager> {

  /**
   * Overriding getGameStatsClass below makes the base loader both request and cast with this
   * class.
   */
  private Class<? extends GameStats> mGameStatsClass = GameStats.class;
  public static final String TAG = "gameStatsManager";

  public GameStatsManager() {
  }

  public GameStatsManager(Class<? extends GameStats> clazz) {
    mGameStatsClass = clazz;
  }

  @Override
  public Class<? extends GameStats> getGameStatsClass() {
    return mGameStatsClass;
  }

  public void init(StatEvent event) {
    init(event, false);
  }

  /**
   * loadPlayers switches the team key from TEAMS to TEAM_FULLS; no player stat key is added here.
   */
  public void init(StatEvent event, boolean loadPlayers) {
    List<StatKeys> keys = new ArrayList<>();
    if(loadPlayers) {
      keys.add(StatKeys.TEAM_FULLS);
    }
    else {
      keys.add(StatKeys.TEAMS);
    }
    keys.add(StatKeys.GAME_STATS);
    super.init(event, keys);
  }
}
