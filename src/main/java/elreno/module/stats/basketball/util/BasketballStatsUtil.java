/*
 * Formats basketball records and shot counts, and supplies comparators for sorting players with
 * their stats. The stat comparators read a named public field by reflection from the player, the
 * stats or the summary object. They sort larger values first, fall back to minutesPlayed when a
 * zero is tied, and finally sort by last name. compareForNull and compareNumbers are the shared
 * building blocks: both sort null after non-null, and compareForNull returns Integer.MAX_VALUE to
 * tell the caller that both values are present and still need comparing.
 */
package elreno.module.stats.basketball.util;

import com.melrera.fan360.BasketballParticipantStatMetadata;
import com.melrera.fan360.BasketballPlayerStats;
import com.melrera.fan360.BasketballPlayerStatsSummary;
import com.melrera.fan360.BasketballTeamStatsSummary;
import com.melrera.fan360.Player;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import elreno.module.stats.basketball.domain.BasketballPlayerWithStats;
import elreno.util.StatsUtil;

public class BasketballStatsUtil {

    /**
     * A null summary is formatted as zero wins and zero losses.
     */
    public static String getFormattedRecord(BasketballTeamStatsSummary bts) {
        int wins = 0, losses = 0;
        if (bts != null) {
            wins = bts.wins;
            losses = bts.losses;
        }
        return StatsUtil.getFormattedRecord(wins, losses);
    }

    /**
     * Builds "makes/attempts", where attempts is made plus missed entries. For example, 3 made and
     * 2 missed give "3/5", and two null lists give "0/0".
     */
    public static String getFormattedMakesAndMisses(List<BasketballParticipantStatMetadata> made, List<BasketballParticipantStatMetadata> missed) {
        StringBuilder sb = new StringBuilder();

        int makes = 0;
        if (made != null) {
            makes = made.size();
        }
        sb.append(makes);

        sb.append('/');

        int attempts = makes;
        if (missed != null) {
            attempts += missed.size();
        }
        sb.append(attempts);

        return sb.toString();
    }

    /**
     * The stat comparator puts larger numbers first, so reversing it gives ascending order of the
     * player's number field. The reversal also flips the last-name tie-break, so equal numbers end
     * up in descending name order.
     */
    public static Comparator<BasketballPlayerWithStats> getPlayerNumberComparator() {
        return Collections.reverseOrder(getPlayerStatValueComparator("number", BasketballCompareType.PLAYER));
    }

    /**
     * Selects which object of a BasketballPlayerWithStats a comparator reads: the summary, the
     * stats, or the Player itself.
     */
    public enum BasketballCompareType {
        SUMMARY, STATS, PLAYER
    }

    /**
     * Compares stat values in descending order. If the values are equal and one
     * of them is zero, the minutesPlayed stat is compared instead.
     * @param fieldName the name of a numeric stat field
     */
    public static <T> int compareStatValues(T obj1, T obj2, String fieldName, Class<T> clazz) {
        // Keeps its last assigned value if anything below throws, so the method itself never
        // throws.
        int value = 0;
        try {
            Number num1 = getStatValue(obj1, fieldName, clazz);
            Number num2 = getStatValue(obj2, fieldName, clazz);
            // The arguments are swapped to sort in descending order: num1 = 5 and num2 = 8 give
            // compareNumbers(8, 5) = 1, so obj2 comes first.
            value = compareNumbers(num2, num1);

            // if values are zero, then compare based on minutesPlayed
            if ((value == 0) && ((num1.intValue() == 0) || (num2.intValue() == 0))) {
                double d1 = getStatValue(obj1, "minutesPlayed", clazz).doubleValue();
                double d2 = getStatValue(obj2, "minutesPlayed", clazz).doubleValue();

                // if both values are zero, then don't compare minutesPlayed (return value 0)
                if (!((d1 == 0) && (d2 == 0))) {
                    value = compareNumbers(d2, d1);
                }
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Reads a public field by name, inherited ones included. A null object, a missing field or a
     * non-numeric value all read as Integer 0, while a field holding null is returned as null.
     */
    private static <T> Number getStatValue(T obj, String fieldName, Class<T> clazz) {
        Number value = 0;
        if (obj == null) {
            value = 0;
        } else {
            try {
                Field field = clazz.getField(fieldName);
                value = (Number) field.get(obj);
            } catch (Exception e) {
                value = 0;
            }
        }
        return value;
    }

    public static Comparator<BasketballPlayerWithStats> getPlayerStatValueComparator(final String fieldName, final BasketballCompareType compareType) {
        return new Comparator<BasketballPlayerWithStats>() {
            @Override
            public int compare(BasketballPlayerWithStats p1, BasketballPlayerWithStats p2) {
                // compareType picks both the object taken from each player and the class whose
                // field is read.
                int value = 0;
                switch (compareType) {
                    case STATS:
                        value = compareStatValues(p1.getPlayerStats(), p2.getPlayerStats(), fieldName, BasketballPlayerStats.class);
                        break;
                    case SUMMARY:
                        value = compareStatValues(p1.getPlayerStatsSummary(), p2.getPlayerStatsSummary(), fieldName, BasketballPlayerStatsSummary.class);
                        break;
                    case PLAYER:
                        value = compareStatValues(p1.getPlayer(), p2.getPlayer(), fieldName, Player.class);
                        break;
                }
                // if the stat values are equal, then sort by name
                return ((value != 0) ? value : comparePlayerNames(p1.getPlayer(), p2.getPlayer()));
            }
        };
    }

    /**
     * This compare is different from the others because it must compare on the total attempts, not the value of a single stat.
     */
    public static Comparator<BasketballPlayerWithStats> getShotsAttemptedComparator() {
        // Attempts are made plus missed shots, with more attempts first. For example, 7 made + 3
        // missed and 4 made + 6 missed both give 10, so the player with 7 makes comes first. Null
        // stats or lists count as zero, and any remaining tie goes to last name.
        return new Comparator<BasketballPlayerWithStats>() {
            @Override
            public int compare(BasketballPlayerWithStats p1, BasketballPlayerWithStats p2) {
                // compare on attempts, then makes
                BasketballPlayerStats stats1 = p1.getPlayerStats();
                BasketballPlayerStats stats2 = p2.getPlayerStats();

                Integer attempts1 = 0;
                Integer attempts2 = 0;
                Integer makes1 = 0;
                Integer makes2 = 0;

                if (stats1 == null) {
                    attempts1 = 0;
                } else {
                    if (stats1.shotsMade != null) {
                        makes1 = stats1.shotsMade.size();
                        attempts1 += makes1;
                    }
                    if (stats1.shotsMissed != null) {
                        attempts1 += stats1.shotsMissed.size();
                    }
                }

                if (stats2 == null) {
                    attempts2 = 0;
                } else {
                    if (stats2.shotsMade != null) {
                        makes2 = stats2.shotsMade.size();
                        attempts2 += makes2;
                    }
                    if (stats2.shotsMissed != null) {
                        attempts2 += stats2.shotsMissed.size();
                    }
                }

                // The arguments are swapped so that more attempts, and then more makes, sort
                // first.
                int value = attempts2.compareTo(attempts1);
                if (value == 0) {
                    value = makes2.compareTo(makes1);

                    // players have the same number of attempts and makes
                    if (value == 0) {
                        value = comparePlayerNames(p1.getPlayer(), p2.getPlayer());
                    }
                }

                return value;
            }
        };
    }


    /**
     * Null sorts after non-null: (null, x) gives 1, (x, null) gives -1, and two nulls give 0.
     * Integer.MAX_VALUE is a sentinel meaning both are non-null and the caller must compare them
     * itself.
     */
    public static int compareForNull(Object obj1, Object obj2) {
        int value;
        if ((obj1 == null) && (obj2 == null)) {
            value = 0;
        } else if ((obj1 == null) && (obj2 != null)) {
            value = 1;
        } else if ((obj1 != null) && (obj2 == null)) {
            value = -1;
        } else {
            value = Integer.MAX_VALUE;
        }
        return value;
    }


    /**
     * Compares in ascending order when both numbers are Integer or both are Double. In a mixed
     * pair an Integer zero sorts first (Integer 0 versus Double 3.5 gives -1); any other pair,
     * including other Number classes, compares equal.
     */
    public static <T extends Number> int compareNumbers(T n1, T n2) {
        int value = compareForNull(n1, n2);
        if (value == Integer.MAX_VALUE) {
            if ((n1 instanceof Integer) && (n2 instanceof Integer)) {
                Integer i1 = (Integer) n1;
                Integer i2 = (Integer) n2;
                value = i1.compareTo(i2);
            } else if ((n1 instanceof Double) && (n2 instanceof Double)) {
                Double d1 = (Double) n1;
                Double d2 = (Double) n2;
                value = Double.compare(d1, d2);
            } else if ((n1 instanceof Integer) && (((Integer) n1) == 0)) {
                value = -1;
            } else if ((n2 instanceof Integer) && (((Integer) n2) == 0)) {
                value = 1;
            } else {
                value = 0;
            }
        }
        return value;
    }

    /**
     * Compares players by last name, with null players sorted last.
     */
    public static int comparePlayerNames(Player p1, Player p2) {
        int value = compareForNull(p1, p2);
        if (value == Integer.MAX_VALUE) {
            // String.compareTo orders by character code, so it is case-sensitive: "Zeller" sorts
            // before "adams".
            value = p1.lastName.compareTo(p2.lastName);
        }
        return value;
    }

}
