package elreno.module.stats.core;

/**
 * Something that can be told to show pregame (season) stats instead of the game context.
 */
public interface StatsContextSwitchable {
    void forcePregameState(boolean pregame);
}
