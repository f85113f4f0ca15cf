package elreno.module.stats.core;

/**
 * A screen or adapter that switches between game and pregame stats from the action bar list and
 * refreshes its content on update.
 */
public interface StatsContextSwitcher extends StatsContextSwitchable {
    void forcePregameState(boolean pregame);

    boolean getPregameForced();

    void initializeContextNavigation();

    void update();
}
