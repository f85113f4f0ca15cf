package elreno.util;

import android.graphics.Color;

import com.melrera.fan360.Team;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import elreno.domain.CIELABColor;
import elreno.domain.CIEXYZColor;

public class ColorUtil {
	
	public static boolean differentColors(int color1, int color2) {
		final CIEXYZColor cie1 = CIEXYZColor.rgb(color1);
		final CIELABColor lab1 = new CIELABColor(cie1);

		final CIEXYZColor cie2 = CIEXYZColor.rgb(color2);
		final CIELABColor lab2 = new CIELABColor(cie2);

		return lab1.different(lab2);
	}
	
	public static int getBestColor(Team preferredTeam, Team opponentTeam, int defaultColor) {
		// Integer.MIN_VALUE acts as a marker that the bad-color loops skip, so this overload
		// checks against no bad colors. A real color with that int value can never be listed as
		// bad.
		return getBestColor(preferredTeam, opponentTeam, defaultColor, new Integer[]{Integer.MIN_VALUE});
	}
	
	public static int getBestColor(Team preferredTeam, int defaultColor, Integer... badcolors) {
		return getBestColor(preferredTeam, null, defaultColor, badcolors);
	}
	
	/***
	 * Gets the best, non-conflicting color for the preferred team.
	 * If the light color does not conflict with the bad colors and the opponent's colors we will use that.
	 * If the dark color does not conflict with the bad colors and the opponent's colors we will use that.
	 * If none of the above criteria is satisfied the default color is used.
	 * 
	 * @param preferredTeam
	 * @param opponentTeam
	 * @param defaultColor
	 * @param badcolors
	 * @return
	 */
	public static int getBestColor(Team preferredTeam, Team opponentTeam, int defaultColor, List<Integer> badcolors) {
		// Color.parseColor throws IllegalArgumentException on a malformed value, and a null field
		// becomes "#null". The catch below turns that, and a null preferred team, into
		// defaultColor.
		try {
			if(preferredTeam == null) {
				throw new IllegalArgumentException();
			}
			// preferred team colors
			int	teamLight = Color.parseColor("#"+preferredTeam.lightColor);
			int teamDark = Color.parseColor("#"+preferredTeam.darkColor);
			
			//other opponent
			int opponentLight = Integer.MIN_VALUE;
			int opponentDark = Integer.MIN_VALUE;
			if(opponentTeam != null) {
				opponentLight = Color.parseColor("#"+opponentTeam.lightColor);
				opponentDark = Color.parseColor("#"+opponentTeam.darkColor);
			}
			
			boolean betterColorResult = true;
			// A null element fails on unboxing with NullPointerException, which the catch does not
			// cover.
			for(int badcolor : badcolors){
				if(badcolor == Integer.MIN_VALUE){
					continue;
				}
				betterColorResult &= differentColors(teamLight, badcolor);
				if (!betterColorResult) break; // short circuit loop
			}
			if(betterColorResult == true){
				if(opponentTeam != null){
					// The color passes if it differs from at least one opponent color. It does not
					// have to differ from both.
					boolean differentFromOpponent = differentColors(teamLight, opponentLight) || differentColors(teamLight, opponentDark);
					betterColorResult &= differentFromOpponent;
				}
			}
			// The dark color is tried only after the light one fails, so light wins whenever both
			// qualify.
			if(betterColorResult == false) {
				boolean worseColorResult = true;
				for(int badcolor : badcolors){
					if(badcolor == Integer.MIN_VALUE){
						continue;
					}
					worseColorResult &= differentColors(teamDark, badcolor);
					if (!worseColorResult) break; // short circuit loop
				}
				if(worseColorResult == true){
					if(opponentTeam != null){
						boolean differentFromOpponent = differentColors(teamDark, opponentLight) || differentColors(teamDark, opponentDark);
						worseColorResult &= differentFromOpponent;
					}
				}
				if(worseColorResult == true) {
					return teamDark;
				} else {
					return defaultColor;
				}
			} else {
				return teamLight;
			}
		} catch(IllegalArgumentException iae) {
			//This implies misconfiguration in fan360 JSON, falling back to default color
			return defaultColor;
		}
	}
	
	public static int getBestColor(Team preferredTeam, Team opponentTeam, int defaultColor, Integer... badcolors) {
		return getBestColor(preferredTeam, opponentTeam, defaultColor, Arrays.asList(badcolors));
	}
}
