/*
 * Turns player measurements into imperial display strings and orders rosters by jersey number
 * inside activity groups taken from a TeamStatus. getOrderedActivePlayers looks up each id in the
 * status lists with findPlayerById and keeps players that pass isValidPlayer. It removes each kept
 * player from a working copy so a player lands in one group only. Each group is sorted with the
 * number comparator and appended in the order current, previous, inactive. Roster players named in
 * no status list are left out of the result.
 */
package elreno.util;

import android.text.TextUtils;

import com.melrera.fan360.MeasurementUnit;
import com.melrera.fan360.Player;
import com.melrera.fan360.TeamFull;
import com.melrera.fan360.TeamStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerUtil {
	
	private static final float KG_TO_POUNDS_MULTIPLIER = 2.20462f;
	private static final float CM_TO_INCHES_MULTIPLIER = 0.393701f;
	
	public static String formatWeight(Player p) {
		return formatWeight(p, true);
	}
	
	/**
	 * Returns "N/A" when the player or weight is missing. Pounds are printed as stored; kilograms
	 * are converted and rounded, so 80 kg gives 176.3696, which rounds to 176. Any other unit
	 * prints no number, leaving just " lbs" when the label is on.
	 */
	public static String formatWeight(Player p, boolean includeLabel) {
		String formatted = "N/A";
		if (p != null && p.weight != null) {
			StringBuilder sb = new StringBuilder();
			if (p.weightUnit == MeasurementUnit.POUNDS) {
				sb.append(p.weight);
			} else if (p.weightUnit == MeasurementUnit.KILOGRAMS) {
				int lbs = Math.round(p.weight.intValue() * KG_TO_POUNDS_MULTIPLIER);
				sb.append(lbs);
			}
			if (includeLabel) {
				sb.append(" lbs");
			}
			formatted = sb.toString();
		}
		return formatted;
	}

	/**
	 * 74 inches gives 6'2". In centimeters, 188 converts to 74.0158, which rounds to 74 inches and
	 * also gives 6'2". Any other unit prints only the closing quote mark.
	 */
	public static String formatHeight(Player p) {
		String formatted = "N/A";
		if (p != null && p.height != null) {
			int feet = 0;
			StringBuilder sb = new StringBuilder();
			if (p.heightUnit == MeasurementUnit.INCHES) {
				feet = p.height.intValue() / 12;
				sb.append(feet).append('\'').append(p.height.intValue() % 12);
			} else if (p.heightUnit == MeasurementUnit.CENTIMETERS) {
				int inches = Math.round(p.height.intValue() * CM_TO_INCHES_MULTIPLIER);
				feet = inches / 12;
				sb.append(feet).append('\'').append(inches % 12);
			}
			sb.append('"');
			
			formatted = sb.toString();
		}
		return formatted;
	}
	
	// Players without a number sort last
	private static Comparator<Player> sortPlayersByNumber = new Comparator<Player>() {

		@Override
		public int compare(Player lhs, Player rhs) {
			Integer num1 = Integer.MAX_VALUE;
			Integer num2 = Integer.MAX_VALUE;
			
			if (lhs != null && lhs.number != null) {
				num1 = lhs.number;
			}
			if (rhs != null && rhs.number != null) {
				num2 = rhs.number;
			}
			
			return num1.compareTo(num2);
		}
		
	};
	
	/**
	 * Sorts in place, so the list passed in must be modifiable.
	 */
	public static void sortPlayersByNumber(List<Player> players) {
		Collections.sort(players, sortPlayersByNumber);
	}
	
	public static void sortPlayersByNumber(TeamFull teamFull) {
		if (teamFull.players != null) {
			sortPlayersByNumber(teamFull.players);
		}
	}
	
	public static List<Player> getOrderedActivePlayers(List<Player> playerList, TeamStatus status) {
		List<Player> ordered = new ArrayList<>();
		if (playerList != null && !playerList.isEmpty()) {
			// Removals work on this copy, not on the caller's list. Because each found player is
			// removed, a later lookup for the same id, in the same list or another one, returns
			// null and is skipped.
			List<Player> players = new CopyOnWriteArrayList<>(playerList);
			Player p = null;
			
			if (status != null && status.currentlyActivePlayers != null && !status.currentlyActivePlayers.isEmpty()) {
				// Build current active players list
				List<Player> currentlyActive = new ArrayList<>(status.currentlyActivePlayers.size());
				for (String id : status.currentlyActivePlayers) {
					p = findPlayerById(id, players);
					if (isValidPlayer(p)) {
						currentlyActive.add(p);
						players.remove(p);
					}
				}
				PlayerUtil.sortPlayersByNumber(currentlyActive);
				ordered.addAll(currentlyActive);
			}
			
			// With a null status the result stays empty; no roster player is added.
			if (status != null) {
				
				if (status.previouslyActivePlayers != null && !status.previouslyActivePlayers.isEmpty()) {
					// Build previously active players list
					List<Player> previouslyActive = new ArrayList<>(status.previouslyActivePlayers.size());
					for (String id : status.previouslyActivePlayers) {
						p = findPlayerById(id, players);
						if (isValidPlayer(p)) {
							previouslyActive.add(p);
							players.remove(p);
						}
					}
					PlayerUtil.sortPlayersByNumber(previouslyActive);
					ordered.addAll(previouslyActive);
				}
				
				if (status.inactivePlayers != null && !status.inactivePlayers.isEmpty()) {
					// Build inactive players list
					List<Player> inactive = new ArrayList<>(status.inactivePlayers.size());
					for (String id : status.inactivePlayers) {
						p = findPlayerById(id, players);
						if (isValidPlayer(p)) {
							inactive.add(p);
							players.remove(p);
						}
					}
					PlayerUtil.sortPlayersByNumber(inactive);
					ordered.addAll(inactive);
				}
			}
		}
		return ordered;
	}
	
	/**
	 * Ids not found on the roster arrive here as null and are rejected, as are players lacking an
	 * id or a statistics provider id.
	 */
	private static boolean isValidPlayer(Player p) {
		return p != null && !TextUtils.isEmpty(p.id) && 
				p.statisticsProvider != null && !TextUtils.isEmpty(p.statisticsProvider.providerId);
	}

	public static List<Player> getOrderedActivePlayers(TeamFull teamFull, TeamStatus status) {
		if (teamFull != null && teamFull.players != null && !teamFull.players.isEmpty()) {
			return getOrderedActivePlayers(teamFull.players, status);
		} else {
			return new ArrayList<>();
		}
	}

	/**
	 * Matches ids case-insensitively and returns the first match, or null if there is none. Each
	 * roster player must have a non-null id.
	 */
	public static Player findPlayerById( String id, List<Player> roster ) {
		Player foundPlayer = null;
		for( Player player : roster ) {
			if( player.id.equalsIgnoreCase( id ) ) {
				foundPlayer = player;
				break;
			}
		}
		return foundPlayer;
	}
}
