/*
 * Configures the shared stat loader to fetch only an event's play-by-play and gamecast data, with
 * play-by-play parsed by a class the caller supplies.
 */
package elreno.module.stats.core.manager;

import com.melrera.fan360.PlayByPlay;
import com.melrera.fan360.StatEvent;

import java.util.ArrayList;
import java.util.List;

import elreno.module.stats.core.domain.StatKeys;

/**
 * A class that gets data for Gamecast
 */
public class GamecastStatManager extends DefaultStatManager<GamecastStatManager> {

  /**
   * No default is set; whatever the constructor receives is handed to loadPlayByPlay as is.
   */
  private Class<? extends PlayByPlay> mPlayByPlayClass;

  public GamecastStatManager(Class<? extends PlayByPlay> playByPlayClass) {
    mPlayByPlayClass = playByPlayClass;
  }

  public void init(StatEvent event) {
    List<StatKeys> keys = new ArrayList<>();
    keys.add(StatKeys.PLAY_BY_PLAY);
    keys.add(StatKeys.GAMECAST);
    super.init(event, keys);
  }

  @Override
  public Class<? extends PlayByPlay> getPlayByPlayClass() {
    return mPlayByPlayClass;
  }
}
