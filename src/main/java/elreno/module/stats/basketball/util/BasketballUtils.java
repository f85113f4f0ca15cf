/*
 * Turns game and player data into display strings: the game clock, the period or game status,
 * averages, win-loss records, and a birth date with age. The clock and status methods check
 * GameStats.status first. They return an empty string for a null game, a null status, or a status
 * they do not handle. Localized labels come from string resources, while "End", "Final", " Not
 * Available" and the age wrapper are written as English literals.
 */
package elreno.module.stats.basketball.util;

import android.content.Context;

import com.melrera.fan360.BasketballTeamStatsSummary;
import com.melrera.fan360.EventStatus;
import com.melrera.fan360.GameStats;
import com.melrera.elreno.module.stats.basketball.R;

import java.util.Calendar;
import java.util.Date;

import elreno.util.DateFormatUtil;
import elreno.util.LocalizedStringUtil;
import elreno.util.StatsUtil;

public class BasketballUtils {

    /**
     * Only IN_GAME shows the elapsed clock and only POST_PERIOD shows "End"; every other status
     * gives an empty string.
     */
    public static String getFormattedTime(GameStats gameStats) {
        String time = "";
        if ((gameStats != null) && (gameStats.status != null)) {
            if (gameStats.status.equals(EventStatus.IN_GAME)) {
                time = getFormattedTime(gameStats.elapsedMinutes, gameStats.elapsedSeconds);
            } else if (gameStats.status.equals(EventStatus.POST_PERIOD)) {
                time = "End";
            }
        }
        return time;
    }

    /**
     * Null parts count as 0. Seconds below 10 get a leading zero, but minutes are not padded: (5,
     * 7) gives "5:07", (12, 45) gives "12:45", and (null, null) gives "0:00".
     */
    public static String getFormattedTime(Integer min, Integer sec) {
        StringBuilder sb = new StringBuilder();
        if (min == null) {
            min = 0;
        }
        if (sec == null) {
            sec = 0;
        }
        sb.append(min).append(':');
        if (sec < 10) {
            sb.append('0');
        }
        sb.append(sec);
        return sb.toString();
    }

    public static String getFormattedGameStatus(GameStats gameStats) {
        String status = "";
        if ((gameStats != null) && (gameStats.status != null)) {
            int resId = 0;
            // IN_GAME and POST_PERIOD share the period labels, and HALF_TIME uses its own
            // resource. POST_GAME sets the literal "Final" directly, while any other status, or a
            // null period, leaves resId at 0.
            switch (gameStats.status) {

                case IN_GAME:
                case POST_PERIOD:
                    if (gameStats.period != null) {
                        switch (gameStats.period) {
                            case FIRST_QUARTER:
                                resId = R.string.stats_first_quarter_short;
                                break;
                            case SECOND_QUARTER:
                                resId = R.string.stats_second_quarter_short;
                                break;
                            case THIRD_QUARTER:
                                resId = R.string.stats_third_quarter_short;
                                break;
                            case FOURTH_QUARTER:
                                resId = R.string.stats_fourth_quarter_short;
                                break;
                            case OT1:
                                resId = R.string.stats_overtime_first_short;
                                break;
                            case OT2:
                                resId = R.string.stats_overtime_second_short;
                                break;
                            case OT3:
                                resId = R.string.stats_overtime_third_short;
                                break;
                            case OT4:
                                resId = R.string.stats_overtime_fourth_short;
                                break;
                            case OT5:
                                resId = R.string.stats_overtime_fifth_short;
                                break;
                            case OT6:
                                resId = R.string.stats_overtime_sixth_short;
                                break;
                            case OT7:
                                resId = R.string.stats_overtime_seventh_short;
                                break;
                            case OT8:
                                resId = R.string.stats_overtime_eighth_short;
                                break;
                            case OT9:
                                resId = R.string.stats_overtime_ninth_short;
                                break;
                            case OT10:
                                resId = R.string.stats_overtime_tenth_short;
                                break;
                        }
                    }
                    break;
                case HALF_TIME:
                    resId = R.string.stats_half_time;
                    break;
                case POST_GAME:
                    status = "Final";
                    break;
            }
            // resId 0 means no label was chosen, so status keeps "Final" or the empty string.
            if (resId > 0) {
                status = LocalizedStringUtil.getStringResource(resId);
            }
        }

        return status;
    }

    /**
     * Whole values drop the decimal, so 12.0 gives "12". Others, such as 12.35, go through
     * StatsUtil's single-decimal formatting, and null is treated as 0 and gives "0".
     */
    public static String getFormattedAverageStat(Double stat) {
        String result;
        if (stat == null) {
            stat = 0.0;
        }

        double floor = Math.floor(stat);
        if (stat == floor) {
            int value = (int) floor;
            result = String.valueOf(value);
        } else {
            result = StatsUtil.formatDoubleToSingleDecimal(stat);
        }

        return result;
    }

    /**
     * Unlike BasketballStatsUtil.getFormattedRecord, this reads the fields of bts directly, so bts
     * must not be null.
     */
    public static String getFormattedRecord(BasketballTeamStatsSummary bts) {
        return StatsUtil.getFormattedRecord(bts.wins, bts.losses);
    }

    /**
     * Returns the birth date from DateFormatUtil followed by " (Age N)". A null birthday gives "
     * Not Available" with its leading space. Both calendars use the default time zone and locale.
     */
    public static String getAgeBirthdate(Context c, Date birthday) {
        String result;
        if (birthday == null) {
            result = " Not Available";
        } else {
            StringBuilder sb = new StringBuilder();

            Calendar myTime = Calendar.getInstance();

            // Add our Birthday to our Calendar object
            myTime.setTimeInMillis(birthday.getTime());

            long sysCurTime = System.currentTimeMillis();

            // Get today's date using the calendar object.
            Calendar sysTime = Calendar.getInstance();
            sysTime.setTimeInMillis(sysCurTime);

            // calculate age from the difference in years.
            int age = sysTime.get(Calendar.YEAR) - myTime.get(Calendar.YEAR);

            // modify age by looking at month and day

            // if current month is greater, then they already had their birthday this year
            // if birth month is greater, then they haven't had their birthday yet this year
            // if month is the same, check if birth day is after the current day
            final int currentMonth = sysTime.get(Calendar.MONTH);
            // Calendar.MONTH is zero-based in both calendars, so comparing them directly is still
            // correct.
            final int birthMonth = myTime.get(Calendar.MONTH);
            // The year difference counts one year too many until this year's birthday arrives. A
            // year difference of 25 with the birth month later than the current month gives 24.
            // The same month with birth day 20 and current day 10 also gives 24, and on the
            // birthday itself the age stays 25.
            if (birthMonth > currentMonth) {
                age -= 1;
            } else if (currentMonth == birthMonth) {
                int currentDay = sysTime.get(Calendar.DAY_OF_MONTH);
                int birthDay = myTime.get(Calendar.DAY_OF_MONTH);
                if (birthDay > currentDay) {
                    age -= 1;
                }
            }
            
            sb.append(DateFormatUtil.getBirthDate(c, birthday));
            sb.append(" (Age ");
            sb.append(age);
            sb.append(")");
            result = sb.toString();
        }

        return result;
    }

}
