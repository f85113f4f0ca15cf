/*
 * Turns game stats into display text and picks event participants relative to the configured club.
 * Public entry points first adjust their input, for example treating a current event whose feed
 * still reports pre-game as in play. They then hand off to private helpers for each sport, and
 * only soccer and the two basketball sport types get real output. The helpers read string
 * resources, the application context and the organization's team id through the ElrenoProxy
 * singleton. Shared state is limited to a number format that is created on first use and a static
 * player comparator.
 */
package elreno.util;

import android.content.Context;
import android.text.TextUtils;

import com.melrera.fan360.EventPeriod;
import com.melrera.fan360.EventStatus;
import com.melrera.fan360.GameStats;
import com.melrera.fan360.Participant;
import com.melrera.fan360.ParticipantMetadata;
import com.melrera.fan360.ParticipantMetadataType;
import com.melrera.fan360.ParticipantType;
import com.melrera.fan360.Player;
import com.melrera.fan360.PlayerPosition;
import com.melrera.fan360.SportType;
import com.melrera.fan360.StatEvent;
import com.melrera.fan360.Team;
import com.melrera.fan360.TeamFull;
import com.melrera.fan360.TeamStatus;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.organization.Organization;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import elreno.ElrenoProxy;
import elreno.domain.TeamType;

/**
 * Class <code>StatsUtil</code> is a utility class for manipulating stats objects.
 */
public final class StatsUtil {
	// prevent creation of this class
	private StatsUtil() {
	}

	// These are constants defined for various cache and refresh times
	public static final long CACHE_TIME_HOUR = 3600000L;
    /**
     * These are plain counts, and nothing in this class reads them; read as milliseconds they are
     * one hour, five minutes, thirty seconds, one minute, twenty seconds and ten seconds. The hour
     * and five-minute values are long, while the rest are int.
     */
    public static final long CACHE_TIME_LONG = 300000L;
    public static final int CACHE_TIME_SHORT = 30000;
    public static final int REFRESH_TIME_LONG = 60000;
    public static final int REFRESH_TIME_MEDIUM = 20000;
    public static final int REFRESH_TIME_SHORT = 10000;

    /**
     * Holds the largest int value; it is public for other classes and is not read anywhere in this
     * class.
     */
    public static final int SHOW_NO_STATS_CODE = Integer.MAX_VALUE;
    private static DecimalFormat mDoubleFormat;

    /**
     * Get the formatted, localized, current time string for the specified sport.
     *
     * @param minutes
     * @param seconds
     * @param gameStatus
     * @param eventPeriod
     * @param displayStartTime
     * @param sport
     * @return
     */

    public static String getFormattedCurrentTimeString(int minutes, int seconds, EventStatus gameStatus, EventPeriod eventPeriod, Date displayStartTime, SportType sport) {
        // A null sport is treated as soccer, so the caller gets the soccer style: a minute mark, a
        // start time, or a half-time or final label.
        if (sport == null) {
            sport = SportType.SOCCER;
        }

        // Only the two basketball types and soccer are formatted; every other sport falls out of
        // the switch and returns an empty string.
        switch (sport) {
            case BASKETBALL:
            case MENS_COLLEGE_BASKETBALL:
                return getFormattedBasketballTimeString(minutes, seconds, gameStatus, eventPeriod, displayStartTime);
            case SOCCER:
                return getFormatterSoccerTimeString(minutes, gameStatus, eventPeriod, displayStartTime);
        }
        return "";
    }

    /**
     * Gets the formatted basketball time string, based in the minutes, seconds, status
     *
     * @param minutes
     * @param seconds
     * @param status
     * @param period
     * @param displayStartTime
     * @return
     */
    private static String getFormattedBasketballTimeString(int minutes, int seconds, EventStatus status, EventPeriod period, Date displayStartTime) {
        // A null status skips every label case and goes straight to the running clock.
        if (status != null) {
            switch (status) {
                case PRE_GAME:
                case GAME_DAY:
                    // Before tip-off, on both PRE_GAME and GAME_DAY, the scheduled start time is
                    // shown instead of a clock, formatted with the application context.
                    return DateFormatUtil.getTime(ElrenoProxy.getInstance().getApplicationContext(), displayStartTime);
                case POST_PERIOD:
                    return LocalizedStringUtil.getStringResourceAllCaps(R.string.stats_end_period);
                case HALF_TIME:
                    return LocalizedStringUtil.getStringResourceAllCaps(R.string.stats_half_time);
                case POST_GAME:
                    // A finished game picks the overtime final label when the last period was any
                    // numbered or generic overtime, and the plain final label otherwise.
                    switch (period) {
                        case OT1:
                        case OT10:
                        case OT2:
                        case OT3:
                        case OT4:
                        case OT5:
                        case OT6:
                        case OT7:
                        case OT8:
                        case OT9:
                        case OVERTIME:
                            return LocalizedStringUtil.getStringResourceAllCaps(R.string.stats_final_time_OT);
                        default:
                            return LocalizedStringUtil.getStringResourceAllCaps(R.string.stats_final_time);
                    }
            }

        }
        // The clock is built as minutes, a colon, and seconds padded to two digits, so 7 and 5
        // give "7:05" and 12 and 30 give "12:30". Minutes are never padded.
        StringBuilder time = new StringBuilder();
        time.append(minutes);
        time.append(':');
        if (seconds < 10) {
            time.append('0');
        }
        time.append(seconds);
        return time.toString();
    }

    /**
     * Gets the formatted soccer time string, based on status and minutes
     *
     * @param minutes
     * @param status
     * @param period
     * @param displayStartTime
     * @return
     */
    private static String getFormatterSoccerTimeString(int minutes, EventStatus status, EventPeriod period, Date displayStartTime) {
        // Unlike the basketball version, GAME_DAY and POST_PERIOD have no case here, so those
        // statuses show the minute mark.
        if (status != null) {
            switch (status) {
                case PRE_GAME:
                    return DateFormatUtil.getTime(ElrenoProxy.getInstance().getApplicationContext(), displayStartTime);
                case HALF_TIME:
                    return LocalizedStringUtil.getStringResourceAllCaps(R.string.stats_half_time);
                case POST_GAME:
                    return LocalizedStringUtil.getStringResourceAllCaps(R.string.stats_final_time);
            }
        }
        // The running soccer time is the elapsed minute with an apostrophe, for example 67 gives
        // "67'".
        return minutes + "'";
    }

    /**
     * Get the formatted new scoreboard.
     *
     * @param result
     * @return
     */

    public static String getFormattedNewScoreboard(GameStats result) {
        // Soccer shows only the time. Basketball shows the short period and then the time, and any
        // other sport or a null sport gives an empty string.
        if (result.sportType != null) {
            switch (result.sportType) {
                //Special scoreboard needed for Soccer and Basketball
                case SOCCER:
                    return getFormattedNewTime(result);
                case BASKETBALL:
                case MENS_COLLEGE_BASKETBALL:
                    String period = getFormattedNewPeriod(result);
                    String time = getFormattedNewTime(result);
                    // A null period, meaning an unmatched period value, yields just the time. An
                    // empty period, which is what a finished game gives, still adds the space
                    // before the time.
                    return period != null ? period + " " + time : time;
            }
        }
        return "";
    }

    /**
     * Get the formatted new time.
     * <p/>
     * If sport is null or not supported, returns an empty string.
     *
     * @param result
     * @return
     */
    private static String getFormattedNewTime(GameStats result) {
        // This chooses between the two GameStats-based time helpers, so adding a sport here also
        // needs a helper of its own.
        if (result.sportType != null) {
            switch (result.sportType) {
                case SOCCER:
                    return getFormattedSoccerTimeString(result);
                case BASKETBALL:
                case MENS_COLLEGE_BASKETBALL:
                    return getFormattedBasketballTimeString(result);
            }
        }
        return "";
    }

    /**
     * Get the formatted soccer time string based on whether the game is in HALF TIME, POST GAME or play.
     *
     * @param result
     * @return
     */
    private static String getFormattedSoccerTimeString(GameStats result) {
        //Special cases for soccer
        if (result.status != null) {
            // Half time and full time replace the minute count with localized all-caps labels;
            // every other status, including a null one, shows minutes.
            switch (result.status) {
                case HALF_TIME:
                    return LocalizedStringUtil.getStringResourceAllCaps(R.string.stats_half_time);
                case POST_GAME:
                    return LocalizedStringUtil.getStringResourceAllCaps(R.string.stats_final_time);
            }
        }
        StringBuilder builder = new StringBuilder();
        // Stoppage time is shown past the regulation mark of the half. With 48 minutes in the
        // first half the builder makes "45' +3'", and with 93 in the second half it makes "90'
        // +3'". Any other case, such as 67, or a period that is neither half, simply gives "67'".
        if (result.elapsedMinutes > 45 && result.period == EventPeriod.FIRST_HALF) {
            builder.append("45").append('\'').append(' ').append('+').append(String.valueOf(result.elapsedMinutes - 45));
        } else if (result.elapsedMinutes > 90 && result.period == EventPeriod.SECOND_HALF) {
            builder.append("90").append('\'').append(' ').append('+').append(String.valueOf(result.elapsedMinutes - 90));
        } else {
            builder.append(String.valueOf(result.elapsedMinutes));
        }
        builder.append('\'');
        return builder.toString();
    }

    /**
     * Get the formatted basketball time string, based on whether the game is in a HALF TIME, POST GAME, POST PERIOD or play.
     *
     * @param result
     * @return
     */
    private static String getFormattedBasketballTimeString(GameStats result) {
        // Unlike the int-based basketball helper, there are no PRE_GAME or GAME_DAY cases here, so
        // those statuses show the elapsed clock rather than a start time.
        if (result.status != null) {
            switch (result.status) {
                case POST_PERIOD:
                    return LocalizedStringUtil.getStringResourceAllCaps(R.string.stats_end_period);
                case HALF_TIME:
                    return LocalizedStringUtil.getStringResourceAllCaps(R.string.stats_half_time);
                case POST_GAME:
                    switch (result.period) {
                        case OT1:
                        case OT10:
                        case OT2:
                        case OT3:
                        case OT4:
                        case OT5:
                        case OT6:
                        case OT7:
                        case OT8:
                        case OT9:
                        case OVERTIME:
                            return LocalizedStringUtil.getStringResourceAllCaps(R.string.stats_final_time_OT);
                        default:
                            return LocalizedStringUtil.getStringResourceAllCaps(R.string.stats_final_time);
                    }
            }

        }
        //Default
        StringBuilder time = new StringBuilder();
        // The clock has the same "m:ss" shape as the other basketball helper, but reads minutes
        // and seconds from the stats object, so 3 minutes and 9 seconds become "3:09".
        time.append(result.elapsedMinutes);
        time.append(':');
        if (result.elapsedSeconds < 10) {
            time.append('0');
        }
        time.append(result.elapsedSeconds);
        return time.toString();
    }

    /**
     * Get the formatted new period for the new scoreboard.  Supports only Basketball.
     *
     * @param result
     * @return
     */
    private static String getFormattedNewPeriod(GameStats result) {
        if (result.sportType != null) {
            switch (result.sportType) {
                case BASKETBALL:
                case MENS_COLLEGE_BASKETBALL:
                    // A finished game returns an empty string rather than null, so the scoreboard
                    // still adds its space in front of the final label.
                    if (result.status != null && result.status == EventStatus.POST_GAME) {
                        return "";
                    }
                    Context context = ElrenoProxy.getInstance().getApplicationContext();
                    // Only the four quarters and OT1 to OT10 have labels. OVERTIME and any half or
                    // pre-game period find no case and reach the null return below.
                    switch (result.period) {
                        case OT1:
                            return context.getString(R.string.stats_overtime_first_short);
                        case OT2:
                            return context.getString(R.string.stats_overtime_second_short);
                        case OT3:
                            return context.getString(R.string.stats_overtime_third_short);
                        case OT4:
                            return context.getString(R.string.stats_overtime_fourth_short);
                        case OT5:
                            return context.getString(R.string.stats_overtime_fifth_short);
                        case OT6:
                            return context.getString(R.string.stats_overtime_sixth_short);
                        case OT7:
                            return context.getString(R.string.stats_overtime_seventh_short);
                        case OT8:
                            return context.getString(R.string.stats_overtime_eighth_short);
                        case OT9:
                            return context.getString(R.string.stats_overtime_ninth_short);
                        case OT10:
                            return context.getString(R.string.stats_overtime_tenth_short);
                        case FIRST_QUARTER:
                            return context.getString(R.string.stats_first_quarter_short);
                        case SECOND_QUARTER:
                            return context.getString(R.string.stats_second_quarter_short);
                        case THIRD_QUARTER:
                            return context.getString(R.string.stats_third_quarter_short);
                        case FOURTH_QUARTER:
                            return context.getString(R.string.stats_fourth_quarter_short);
                    }
            }
        }
        // Null means "no period to show"; getFormattedNewScoreboard checks for it and then shows
        // the time alone.
        return null;
    }


    /**
     * An event passes only when its first two participants are both of TEAM type and each has a
     * non-empty detail id; any participants after the second are ignored.
     */
    public static boolean checkParticipants(StatEvent event) {
        boolean validParticipants = true;
        // The size check alone already rejects an empty list, so a list of one participant and an
        // empty list both fail here.
        if (event.participants == null || event.participants.isEmpty() || event.participants.size() < 2) {
            validParticipants = false;
        } else {
            // Any exception while reading the first two entries, such as a null element causing a
            // NullPointerException, is turned into an invalid result instead of being passed on.
            try {
                final Participant participant1 = event.participants.get(0);
                final Participant participant2 = event.participants.get(1);
                if (participant1.detailType != ParticipantType.TEAM ||
                        participant2.detailType != ParticipantType.TEAM ||
                        TextUtils.isEmpty(participant1.detailId) ||
                        TextUtils.isEmpty(participant2.detailId)) {
                    validParticipants = false;
                }
            } catch (Exception e) {
                validParticipants = false;
            }
        }
        return validParticipants;
    }


    /**
     * Player ids are matched ignoring case, and null roster entries are skipped. A null team or a
     * null roster gives false, while the given player itself must be non-null.
     */
    public static boolean teamHasPlayer(TeamFull homeTeam, Player player) {
        boolean playerFound = false;

        if (homeTeam != null && homeTeam.players != null) {
            for (Player p : homeTeam.players) {
                if (p != null && p.id.equalsIgnoreCase(player.id)) {
                    playerFound = true;
                    break;
                }
            }
        }
        return playerFound;
    }


    /**
     * Only the basketball types use periods; soccer and every other sport, including null, return
     * false.
     */
    public static boolean showPeriod(SportType sport) {
        if (sport != null) {
            switch (sport) {
                case BASKETBALL:
                case MENS_COLLEGE_BASKETBALL:
                    return true;
            }
        }
        return false;
    }

    /**
     * Both the stats object and the event must be non-null here, since their fields are read
     * directly.
     */
    public static String getFormattedPeriod(GameStats gameStats, StatEvent event) {
        EventPeriod period = gameStats.period;
        EventStatus gameStatus = gameStats.status;

        // When the event is current but the feed still says PRE_GAME for both period and status,
        // the game is treated as in play. Its period becomes the first quarter for basketball or
        // the first half for soccer, so a live label appears instead of the start time.
        if (EventUtil.isCurrent(event) && period == EventPeriod.PRE_GAME && gameStatus == EventStatus.PRE_GAME) {
            gameStatus = EventStatus.IN_GAME;

            if (event.sport != null) {
                switch (event.sport) {
                    case BASKETBALL:
                    case MENS_COLLEGE_BASKETBALL:
                        period = EventPeriod.FIRST_QUARTER;
                        break;
                    case SOCCER:
                        period = EventPeriod.FIRST_HALF;
                        break;
                }
            }
        }
        return getFormattedPeriod(gameStatus, period, event.sport);
    }

    /**
     * Gets the formatted period, based on the sport type and status.
     *
     * @param gameStatus present status of game
     * @param period     game period
     * @param sport      sport
     * @return
     */
    private static String getFormattedPeriod(EventStatus gameStatus, EventPeriod period, SportType sport) {
        // The result is empty unless both the application context and the sport exist and the
        // sport is a basketball type. Soccer and other sports therefore always get an empty
        // string.
        Context context = ElrenoProxy.getInstance().getApplicationContext();
        if (context != null && sport != null) {
            switch (sport) {
                case BASKETBALL:
                case MENS_COLLEGE_BASKETBALL:
                    if (gameStatus == null) {
                        return "";
                    }

                    // A null status was handled above, so this switch on the enum cannot hit a
                    // null value.
                    switch (gameStatus) {
                        // Because the outer case lets in only basketball sports, a pre-game status
                        // resolves to the basketball event-time label.
                        case PRE_GAME:
                            switch (sport) {
                                case SOCCER:
                                    return LocalizedStringUtil.getStringResourceAllCaps(R.string.event_time_soccer);
                                case BASKETBALL:
                                case MENS_COLLEGE_BASKETBALL:
                                    return LocalizedStringUtil.getStringResourceAllCaps(R.string.event_time_basketball);
                                default:
                                    return LocalizedStringUtil.getStringResourceAllCaps(R.string.event_time_other);
                            }

                        // Finished games and half time show no period text at all.
                        case POST_GAME:
                        case HALF_TIME:
                            return "";

                        default:
                            // Every other status, such as IN_GAME, POST_PERIOD or GAME_DAY, maps
                            // the period to a short quarter or overtime label. OVERTIME and the
                            // halves break out and end with an empty string.
                            switch (period) {
                                case FIRST_QUARTER:
                                    return context.getString(R.string.stats_first_quarter_short);
                                case SECOND_QUARTER:
                                    return context.getString(R.string.stats_second_quarter_short);
                                case THIRD_QUARTER:
                                    return context.getString(R.string.stats_third_quarter_short);
                                case FOURTH_QUARTER:
                                    return context.getString(R.string.stats_fourth_quarter_short);
                                case OT1:
                                    return context.getString(R.string.stats_overtime_first_short);
                                case OT2:
                                    return context.getString(R.string.stats_overtime_second_short);
                                case OT3:
                                    return context.getString(R.string.stats_overtime_third_short);
                                case OT4:
                                    return context.getString(R.string.stats_overtime_fourth_short);
                                case OT5:
                                    return context.getString(R.string.stats_overtime_fifth_short);
                                case OT6:
                                    return context.getString(R.string.stats_overtime_sixth_short);
                                case OT7:
                                    return context.getString(R.string.stats_overtime_seventh_short);
                                case OT8:
                                    return context.getString(R.string.stats_overtime_eighth_short);
                                case OT9:
                                    return context.getString(R.string.stats_overtime_ninth_short);
                                case OT10:
                                    return context.getString(R.string.stats_overtime_tenth_short);
                            }
                            break;
                    }
                    break;
            }
        }
        return "";
    }

    /**
     * Gives "First Last" when both names are present and "Last" when only the last name exists.
     * When only the first name exists, the result keeps the trailing space, as in "First ". A null
     * player gives an empty string.
     */
    public static String getFormattedName(Player player) {
        String formattedName = "";
        if (player != null) {
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(player.firstName)) {
                builder.append(player.firstName);
                builder.append(' ');
            }
            if (!TextUtils.isEmpty(player.lastName)) {
                builder.append(player.lastName);
            }
            formattedName = builder.toString();
        }
        return formattedName;
    }

    /**
     * Shortens the first name to its initial, so "John" and "Smith" become "J. Smith". With no
     * last name the result is "J. " with a trailing space.
     */
    public static String getFormattedShortName(Player player) {
        String formattedShortName = "";
        if (player != null) {
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(player.firstName)) {
                char firstInitial = player.firstName.charAt(0);
                builder.append(firstInitial);
                builder.append('.');
                builder.append(' ');
            }
            if (!TextUtils.isEmpty(player.lastName)) {
                builder.append(player.lastName);
            }
            formattedShortName = builder.toString();
        }
        return formattedShortName;
    }

    /**
     * Get the default position.
     * <p/>
     * If none found or player is null, returns empty string.
     *
     * @param player
     * @return
     */
    public static String getDefaultPosition(Player player) {
        // The position shown is the first one returned by the collection's iterator, so for
        // unordered collections which one wins depends on that collection's order.
        String position = "";
        if (player != null && player.positions != null && !player.positions.isEmpty()) {
            //Assume the first one
            PlayerPosition positionEnum = player.positions.iterator().next();
            position = LocalizedStringUtil.getString(positionEnum.name);
        }
        return position;
    }

    /**
     * Format a Double object to have only a single decimal place.
     * <p/>
     * examples:
     * <p/>
     * 50.000 = 50
     * 68.40  = 68.4
     * 70.51  = 70.5
     * 12.49  = 12.5
     * 100.00 = 100
     *
     * @param value
     * @return
     */
    public static String formatDoubleToSingleDecimal(Double value) {
        // The shared format is built on the first call and reused by every later call.
        if (mDoubleFormat == null) {
            initializeFormat();
        }
        // A null value is formatted as zero, which the whole-number branch turns into "0".
        if (value == null) {
            value = 0d;
        }
        //Check to see if the double is a whole number; if so, just show the integer port of the value
        double whole = Math.floor(value);
        // A value counts as whole when it equals its own floor, so 50.0 passes and 50.01 does not.
        final boolean isWholeNumber = value - whole == 0;

        //Hard-coded case to handle the full 100% case
        if (value == 100 || isWholeNumber) {
            // Whole values, 100 among them, drop the decimal part, so 50.0 gives "50" and 100.0
            // gives "100".
            return String.valueOf(Math.round(value));
        }

        // Fractional values are rounded to exactly one decimal by the shared format: 68.40 gives
        // "68.4" and 70.51 gives "70.5". Separators and grouping follow the default locale.
        return mDoubleFormat.format(value);
    }

    /**
     * Format an Integer object; if null, displays 0.
     *
     * @param value
     * @return
     */
    public static String formatIntegerObject(Integer value) {
        // Null is shown as "0", and any other value as its decimal digits.
        if (value == null) {
            value = 0;
        }
        return String.valueOf(value);
    }


    /**
     * With a minimum and maximum of one fraction digit, every non-whole value has exactly one
     * decimal, and the integer minimum keeps the leading zero, so 0.3 is shown as "0.3".
     * DecimalFormat's default grouping and locale symbols are left as they are.
     */
    private static void initializeFormat() {
        //Double format
        DecimalFormat format = new DecimalFormat();
        format.setMinimumFractionDigits(1);
        format.setMinimumIntegerDigits(1);
        format.setMaximumFractionDigits(1);
        mDoubleFormat = format;
    }

    /**
     * Get the team abbreviation.  Defaults to short name, then empty string if null.
     * @param team
     * @return
     */
    public static String getTeamAbbreviation(Team team) {
        // The localized abbreviation is tried first, and the localized short name is used when the
        // abbreviation comes back empty. A null team gives an empty string.
        String abbreviation = "";
        if (team != null) {
            abbreviation = LocalizedStringUtil.getString(team.abbreviation);
            if (TextUtils.isEmpty(abbreviation)) {
                abbreviation = LocalizedStringUtil.getString(team.shortName);
            }
        }
        return abbreviation;
    }

    /**
     * This is the event-based form of showPeriod; a null event or null sport gives false before
     * the sport check runs.
     */
    public static boolean showPeriod(StatEvent event) {
        return event != null && event.sport != null && showPeriod(event.sport);
    }

    /**
     * Checks if the stats is in overtime.
     *
     * @param stats
     * @return
     */
    public static boolean isOvertime(GameStats stats) {
        // Any numbered overtime from OT1 to OT10, or the generic OVERTIME period, counts; null
        // stats or a null period give false.
        if (stats != null && stats.period != null) {
            switch (stats.period) {
                case OT1:
                case OT2:
                case OT3:
                case OT4:
                case OT5:
                case OT6:
                case OT7:
                case OT8:
                case OT9:
                case OT10:
                case OVERTIME:
                    return true;
            }
        }
        return false;
    }

    /**
     * Get the 'vs' or 'at' string based on the mapping of the home/away teams to the participants.
     *
     * @param participants
     */
    public static String getVsAtText(Collection<Participant> participants) {
        // The participants are copied into a new list first, because orderParticipants reorders
        // its list in place and the caller's collection must stay untouched.
        if (participants != null && !participants.isEmpty()) {
            List<Participant> participantsList = new ArrayList<Participant>();
            participantsList.addAll(participants);
            participantsList = orderParticipants(participantsList);
            //The client or home team is placed in position [0]; its home/away type comes from the metadata
            Participant firstParticipant = participantsList.iterator().next();
            if (firstParticipant != null && firstParticipant.metadata != null) {
                // OTHER entries with an empty value are skipped and the search goes on; the first
                // non-empty one ends the loop whatever it holds.
                for (ParticipantMetadata metadata : firstParticipant.metadata) {
                    if (metadata.dataType != null && metadata.dataType == ParticipantMetadataType.OTHER) {
                        if (!TextUtils.isEmpty(metadata.dataValue)) {
                            final TeamType type;
                            try {
                                type = TeamType.valueOf(metadata.dataValue);
                            } catch (IllegalArgumentException e) {
                                // A value that is not a TeamType name stops the search and falls
                                // through to "vs".
                                break;
                            }
                            // "at" is returned only when the first participant is marked VISITOR;
                            // HOME or any other outcome gives "vs".
                            if (type == TeamType.VISITOR) {
                                return LocalizedStringUtil.getStringResource(R.string.card_event_at);
                            }
                            break;
                        }
                    }
                }
            }
        }
        return LocalizedStringUtil.getStringResource(R.string.card_event_vs);
    }

    /**
     * Order the participants list of an event so that the client team, or else the home team, is in position 0.
     * <p/>
     * If neither is found, the list is returned unchanged. If participants are null or empty, this will return an empty list.
     *
     * @param participants
     * @return
     */
    public static List<Participant> orderParticipants(List<Participant> participants) {
        // The list is reordered in place and the same instance is returned, so it must support
        // remove and add. A null or empty input instead gets a new empty list.
        if (participants != null && !participants.isEmpty()) {
            //First try to look for the client team participant from the organization
            Organization organization = ElrenoProxy.getInstance().getConfigurationManager().getOrganization();
            if (organization != null && !TextUtils.isEmpty(organization.getTeamId())) {
                final String wrapperTeamId = organization.getTeamId();
                Participant wrapperParticipant = null;
                for (Participant participant : participants) {
                    if (participant.detailId != null && participant.detailId.equals(wrapperTeamId)) {
                        wrapperParticipant = participant;
                        break;
                    }
                }
                //If there is a wrapper participant, place this in the first spot
                if (wrapperParticipant != null) {
                    // remove drops the first element equal to the match and add puts it at index
                    // 0; the other elements keep their relative order.
                    participants.remove(wrapperParticipant);
                    participants.add(0, wrapperParticipant);
                    //Just return the list
                    return participants;
                }
            }

            // Second choice is a participant whose OTHER metadata value equals TeamType.HOME's
            // string form.
            Participant homeParticipant = null;
            //Look up the home participant
            for (final Participant participant : participants) {
                if (participant.metadata != null && !participant.metadata.isEmpty()) {
                    for (ParticipantMetadata metadata : participant.metadata) {
                        if (metadata.dataType != null && metadata.dataType == ParticipantMetadataType.OTHER) {
                            if (!TextUtils.isEmpty(metadata.dataValue)) {
                                if (metadata.dataValue.equals(TeamType.HOME.toString())) {
                                    homeParticipant = participant;
                                    // This break leaves only the metadata loop, and the outer loop
                                    // keeps scanning. If two participants are both marked HOME,
                                    // the later one is moved to the front.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // When neither the club team nor a home team is found, the list is left in its
            // original order.
            if (homeParticipant != null) {
                participants.remove(homeParticipant);
                participants.add(0, homeParticipant);
            }
        } else {
            participants = new ArrayList<Participant>();
        }
        return participants;
    }

    /**
     * A null player or a null number counts as zero, so such players sort with any number-0
     * players at the front of an ascending order. This differs from mPlayerSorter, which puts them
     * last.
     */
    public static Comparator<Player> getPlayerNumberComparator() {
        return new Comparator<Player>() {
            @Override
            public int compare(Player player, Player player2) {
                Integer number1 = Integer.valueOf(0);

                if (player != null && player.number != null) {
                    number1 = player.number;
                }

                Integer number2 = Integer.valueOf(0);

                if (player2 != null && player2.number != null) {
                    number2 = player2.number;
                }

                return number1.compareTo(number2);
            }
        };
    }

    /**
     * Unlike teamHasPlayer, the team, its roster list and the given player's id must all be
     * non-null. Ids are compared with case, and roster entries with empty ids are skipped.
     */
    public static boolean playerIsOnTeam(TeamFull homeTeam, Player player) {
        boolean playerOnTeam = false;
        List<Player> players = homeTeam.players;
        for (Player t : players) {
            if (t != null && !TextUtils.isEmpty(t.id)) {
                if (player.id.equals(t.id)) {
                    playerOnTeam = true;
                    break;
                }
            }
        }
        return playerOnTeam;
    }

    /**
     * Gets the formatted current time string
     *
     * @param gameStats
     * @param event
     * @return the formatted current time string
     */
    public static String getFormattedCurrentTimeString(GameStats gameStats, StatEvent event) {
        //Default
        int minutes = 0;
        // Null stats fall back to a 0:00 clock with no status or period, which in basketball ends
        // as "0:00" and in soccer as "0'". The event must still be non-null.
        int seconds = 0;
        if (gameStats != null) {
            minutes = gameStats.elapsedMinutes;
            seconds = gameStats.elapsedSeconds;
        }
        EventStatus gameStatus = gameStats != null ? gameStats.status : null;
        EventPeriod period = gameStats != null ? gameStats.period : null;

        // The same promotion as in getFormattedPeriod: a current event still reported as pre-game
        // is shown as in play from its first period.
        if (EventUtil.isCurrent(event) && period == EventPeriod.PRE_GAME && gameStatus == EventStatus.PRE_GAME) {
            gameStatus = EventStatus.IN_GAME;

            if (event.sport != null) {
                switch (event.sport) {
                    case BASKETBALL:
                    case MENS_COLLEGE_BASKETBALL:
                        period = EventPeriod.FIRST_QUARTER;
                        break;
                    case SOCCER:
                        period = EventPeriod.FIRST_HALF;
                        break;
                }
            }
        }

        // The event supplies the sport and the scheduled start time, which the pre-game cases
        // show.
        return getFormattedCurrentTimeString(minutes, seconds, gameStatus, period, event.displayStartTime, event.sport);
    }

    /**
     * Get the formatted stats view record string, given two integers, assuming there are no draws
     */
    public static String getFormattedRecord(Integer wins, Integer losses) {
        // Draws are left out, so 3 wins and 2 losses give "3-2".
        return getFormattedRecord(wins, losses, 0, false);
    }

    /**
     * Get the formatted stats view record string, given wins, losses, and draws
     */
    public static String getFormattedRecord(Integer wins, Integer losses, Integer draws) {
        // Draws are always shown, so 3, 2 and 1 give "3-2-1".
        return getFormattedRecord(wins, losses, draws, true);
    }

    /**
     * Gets the formatted record, with or without draws included.
     *
     * @param wins
     * @param losses
     * @param draws
     * @param includeDraws
     * @return the formatted record
     */
    public static String getFormattedRecord(Integer wins, Integer losses, Integer draws, boolean includeDraws) {
        // Each null count becomes zero, so null wins, 4 losses and null draws with draws included
        // give "0-4-0".
        if (wins == null) {
            wins = 0;
        }

        if (losses == null) {
            losses = 0;
        }

        if (draws == null) {
            draws = 0;
        }

        StringBuilder builder = new StringBuilder();
        builder.append(wins).append('-').append(losses);

        // The draw count is added only when asked for, so it is normalized but unused in the
        // two-part form.
        if (includeDraws) {
            builder.append('-').append(draws);
        }
        return builder.toString();
    }

    /**
     * Orders the player list by their number; players without a number go last
     *
     * @param players
     * @return list of Player objects sorted by their numbers, in ascending order
     */
    public static List<Player> getSortedPlayerList(List<Player> players) {
        // The list is sorted in place and the same instance is returned. Collections.sort is
        // stable, so players without numbers keep their incoming order among themselves.
        Collections.sort(players, mPlayerSorter);
        return players;
    }

    /**
     * Sorts by ascending number, with players that have no number placed after all numbered ones
     * and treated as equal to each other. The Player elements themselves must be non-null.
     */
    private static Comparator<Player> mPlayerSorter = new Comparator<Player>() {
        @Override
        public int compare(Player lhsValue, Player rhsValue) {
            if (lhsValue.number != null && rhsValue.number != null) {
                return lhsValue.number.compareTo(rhsValue.number);
            } else if (lhsValue.number == null && rhsValue.number != null) {
                return 1;
            } else if (rhsValue.number == null && lhsValue.number != null) {
                return -1;
            } else {
                return 0;
            }
        }

    };

    /**
     * Gets whether the game status is within the game
     *
     * @param stats
     * @return true or false
     */
    public static boolean inGame(GameStats stats) {
        // Half time, play, post-period, post-game and postponed all count as in the game;
        // pre-game, game day and a null status do not.
        if (stats != null && stats.status != null) {
            switch (stats.status) {
                case HALF_TIME:
                case IN_GAME:
                case POST_GAME:
                case POST_PERIOD:
                case POSTPONED:
                    return true;
            }
        }
        return false;
    }

    /**
     * Get the appropriate participant for the assigned TeamType
     *
     * @param participants
     * @param teamType
     * @return
     */
    public static Participant getParticipantForType(List<Participant> participants, TeamType teamType) {
        //First try to look for the home or away metadata values
        if (participants != null && teamType != null) {
            // For each participant only the first OTHER metadata entry is parsed. The first
            // participant whose parsed value matches the requested type is returned.
            for (final Participant participant : participants) {
                if (participant.metadata != null) {
                    for (ParticipantMetadata metadata : participant.metadata) {
                        if (metadata.dataType == ParticipantMetadataType.OTHER) {
                            try {
                                // A null value or a name that is not a TeamType throws here and is
                                // swallowed, so that participant is passed over and the search
                                // moves on.
                                final TeamType value = TeamType.valueOf(metadata.dataValue);
                                if (teamType == value) {
                                    return participant;
                                }
                            } catch (Exception e) {
                                //Ignore
                            }
                            //Only the first OTHER metadata is considered
                            break;
                        }
                    }
                }
            }
        }
        //Just return the in index order
        if (participants != null && teamType != null) {
            // When no metadata matches, list position decides: HOME takes index 0 and VISITOR
            // takes index 1. HOME falls through to the VISITOR case only for an empty list, where
            // it also gets null. A single unmarked participant is returned for HOME but gives null
            // for VISITOR.
            switch (teamType) {
                case HOME:
                    if (participants.size() > 0) {
                        return participants.get(0);
                    }
                case VISITOR:
                    if (participants.size() > 1) {
                        return participants.get(1);
                    }
            }
        }
        return null;
    }

    /**
     * Gets the client string result; one of win, draw or loss.
     *
     * @param participant
     * @param gameStats
     * @return the string for the game stats
     */
    public static String getClientResultString(Participant participant, GameStats gameStats) {
        // With no HOME or VISITOR marker, or when either team lacks a score, the result is an
        // empty string.
        String result = "";

        TeamType homeAway = null;
        try {
            // A null participant, a missing OTHER value or an unknown name all raise an exception
            // here. Each is caught and leaves the side unknown.
            final String homeAwayMetadata = participant.getMetadataValueByType(ParticipantMetadataType.OTHER);
            homeAway = TeamType.valueOf(homeAwayMetadata);
        } catch (Exception e) {
            homeAway = null;
        }

        if (homeAway != null) {
            TeamStatus clientStatus = null;
            TeamStatus opponentStatus = null;

            // The participant's own team status is the home status when it is marked HOME and the
            // away status when marked VISITOR; gameStats must be non-null at this point.
            switch (homeAway) {
                case HOME:
                    clientStatus = gameStats.homeTeamStatus;
                    opponentStatus = gameStats.awayTeamStatus;
                    break;
                case VISITOR:
                    clientStatus = gameStats.awayTeamStatus;
                    opponentStatus = gameStats.homeTeamStatus;
                    break;
            }
            //Calculate result
            if (clientStatus != null && opponentStatus != null && clientStatus.score != null && opponentStatus.score != null) {
                final int clientScore = clientStatus.score;
                final int opponentScore = opponentStatus.score;
                // The client's score is compared with the opponent's: 3 against 1 gives the short
                // win label, 2 against 2 the draw label, and 1 against 3 the loss label.
                int resultInt = Integer.compare(clientScore, opponentScore);
                if (resultInt > 0) {
                    result = LocalizedStringUtil.getStringResource(R.string.win_short);
                } else if (resultInt == 0) {
                    result = LocalizedStringUtil.getStringResource(R.string.draw_short);
                } else {
                    result = LocalizedStringUtil.getStringResource(R.string.loss_short);
                }
            }
        }
        return result;
    }

    /**
     * Gets the formatted client score
     *
     * @param participant
     * @param gameStats
     * @return the formatted client score
     */
    public static String getFormattedClientScore(Participant participant, GameStats gameStats, boolean spaces) {
        // The score is formatted from the participant's side, so its own score comes first
        // whatever its home or away status.
        String result = "";

        TeamType homeAway = null;
        try {
            final String homeAwayMetadata = participant.getMetadataValueByType(ParticipantMetadataType.OTHER);
            homeAway = TeamType.valueOf(homeAwayMetadata);
        } catch (Exception e) {
            homeAway = null;
        }

        if (homeAway != null) {
            TeamStatus clientStatus = null;
            TeamStatus opponentStatus = null;

            switch (homeAway) {
                case HOME:
                    clientStatus = gameStats.homeTeamStatus;
                    opponentStatus = gameStats.awayTeamStatus;
                    break;
                case VISITOR:
                    clientStatus = gameStats.awayTeamStatus;
                    opponentStatus = gameStats.homeTeamStatus;
                    break;
            }
            //Calculate score
            if (clientStatus != null && opponentStatus != null && clientStatus.score != null && opponentStatus.score != null) {
                final int clientScore = clientStatus.score;
                final int opponentScore = opponentStatus.score;
                // A visiting client with 2 away goals against 1 at home gives "2 - 1" with spaces
                // and "2-1" without.
                StringBuilder scoreStringBuilder = new StringBuilder();
                scoreStringBuilder.append(clientScore);
                if (spaces) {
                    scoreStringBuilder.append(' ');
                }
                scoreStringBuilder.append('-');
                if (spaces) {
                    scoreStringBuilder.append(' ');
                }
                scoreStringBuilder.append(opponentScore);
                result = scoreStringBuilder.toString();
            }
        }
        return result;
    }

    /**
     * This form always adds spaces around the dash.
     */
    public static String getFormattedClientScore(Participant participant, GameStats gameStats) {
        return getFormattedClientScore(participant, gameStats, true);
    }

    /**
     * Get the client participant, based on a match of the Organization team id and the participant detailId.
     *
     * @param participants
     * @return the client participant
     */
    public static Participant getClientParticipant(List<Participant> participants) {
        //Fetch team ID from the Organization
        if (participants != null && !participants.isEmpty()) {
            Organization organization = ElrenoProxy.getInstance().getConfigurationManager().getOrganization();
            if (organization != null) {
                final String organizationTeamId = organization.getTeamId();
                if (!TextUtils.isEmpty(organizationTeamId)) {
                    for (final Participant participant : participants) {
                        // The equals call is made on the organization id, so a participant with a
                        // null detail id is simply not matched.
                        if (organizationTeamId.equals(participant.detailId)) {
                            return participant;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Gets the client opponent participant, if there are two participants and the client
     * is one of those.
     *
     * @param participants
     * @return the client opponent participant.
     */
    public static Participant getClientOpponentParticipant(List<Participant> participants) {
        // The opponent is the first participant, in list order, whose detail id differs from the
        // client's. With more than two participants the others are never considered, and if every
        // id equals the client's the result is null.
        Participant clientParticipant = getClientParticipant(participants);
        if (clientParticipant != null) {
            for (Participant participant : participants) {
                // Every participant needs a non-null detail id here, since equals is called on it.
                if (!participant.detailId.equals(clientParticipant.detailId)) {
                    return participant;
                }
            }
        }
        return null;
    }


}
