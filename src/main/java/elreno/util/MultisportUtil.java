/*
 * Links an account's team preferences to the sub-organizations held by the app configuration
 * manager, and adds the current organization's mnemonic to file names in multisport mode.
 * getFavoriteSports and getDefaultSport read preference values and match them by mnemonic against
 * getSubOrgs. createMultisportPreferences and getFavoriteSportsString go the other way and write a
 * default mnemonic plus a comma-joined favorites string, which is the format getFavoriteSports
 * splits back apart.
 */
package elreno.util;

import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.account.Preference;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.PreferenceTypeCode;
import com.melrera.elreno.fan360.organization.OrganizationRelationship;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import elreno.ElrenoProxy;
import elreno.manager.ConfigurationManager;

public class MultisportUtil {
	
	/**
	 * Favorites may be spread over several FAVORITE_TEAM values, each holding comma-separated
	 * mnemonics. Each token adds the first sub-org with an equal mnemonic, so "abc,xyz" yields up
	 * to two orgs, in token order. A token that matches nothing is dropped, and a repeated token
	 * adds the same org twice. The result is an empty list when there is no manager, no sub-orgs
	 * or no account.
	 */
	public static List<OrganizationRelationship> getFavoriteSports(Account account) {
		List<OrganizationRelationship> favorites = new ArrayList<>();
		ConfigurationManager manager = ElrenoProxy.getInstance().getAppConfigurationManager();
		List<OrganizationRelationship> orgs = null;
		if (manager != null) {
			orgs = manager.getSubOrgs();
		}
		
		if (orgs != null && account != null) {
			List<String> prefs = account.getPreferenceValuesForKey(PreferenceTypeCode.FAVORITE_TEAM);
			for (String s : prefs) {
				// The split does not trim, so in "abc, xyz" the second token is " xyz" and only
				// matches a mnemonic with that leading space.
				String[] mnemonics = s.split(",");
				for (String mnemonic : mnemonics) {
					for (OrganizationRelationship org : orgs) {
						if (org.mnemonic.equals(mnemonic)) {
							favorites.add(org);
							break;
						}
					}
				}
			}
		}
		
		return favorites;
	}

	/**
	 * DEFAULT_TEAM values are checked in order and compared whole, without splitting on commas;
	 * the first sub-org that matches wins. Returns null when nothing matches or when the
	 * configuration or account is missing.
	 */
	public static OrganizationRelationship getDefaultSport(Account account) {

		ConfigurationManager manager = ElrenoProxy.getInstance().getAppConfigurationManager();
		List<OrganizationRelationship> orgs = null;
		if (manager != null) {
			orgs = manager.getSubOrgs();
		}

		if (orgs != null && account != null) {
			List<String> prefs = account.getPreferenceValuesForKey(PreferenceTypeCode.DEFAULT_TEAM);
			for (String s : prefs) {
				for (OrganizationRelationship org : orgs) {
					if (org.mnemonic.equals(s)) {
						return org;
					}
				}
			}
		}

		return null;
	}
	
	/**
	 * Always builds two preferences, DEFAULT_TEAM first and then FAVORITE_TEAM, in the shape that
	 * getDefaultSport and getFavoriteSports read back. An empty favorites collection gives an
	 * empty FAVORITE_TEAM value.
	 */
	public static List<Preference> createMultisportPreferences(Collection<OrganizationRelationship> favorites, OrganizationRelationship defaultSport) {
		List<Preference> preferences = new ArrayList<>();
		
		// Create default team preference against defaultSport
		Preference pref = new Preference();
		pref.name = new ReferenceTerm<>(PreferenceTypeCode.DEFAULT_TEAM);
		pref.value = defaultSport.mnemonic;
		preferences.add(pref);
		
		String favS = getFavoriteSportsString(favorites);
		// Create favorite team preferences against favoriteSports
		pref = new Preference();
		pref.name = new ReferenceTerm<>(PreferenceTypeCode.FAVORITE_TEAM);
		pref.value = favS;
		preferences.add(pref);
		
		return preferences;		
	}
	
	public static String getFavoriteSportsString(Collection<OrganizationRelationship> favs) {
		// Generate delimited list of org mnemonics
		StringBuilder sb = new StringBuilder();
		for (OrganizationRelationship relationship : favs) {
			sb.append(relationship.mnemonic).append(',');
		}
		String favS = sb.toString();
		// With no favorites the string is empty, and returning early here stops the trim below
		// from calling substring(0, -1).
		if (favS.isEmpty()) {
			return favS;
		}
		// Drops the trailing comma: orgs "a" and "b" build "a,b," and become "a,b".
		favS = favS.substring(0, favS.length()-1);
		return favS;
	}
	
	/**
	 * In multisport mode "schedule" with organization mnemonic "ABC" becomes "schedule_abc";
	 * otherwise the name is returned unchanged. A null manager falls back to the proxy's
	 * configuration manager. Locale.US keeps the lowercasing the same whatever the device locale
	 * is.
	 */
	public static String getContextualFileName(String name, ConfigurationManager manager) {
		if (ElrenoProxy.getInstance().isMultisport()) {
			ConfigurationManager cm = manager;
			if (cm == null) {
				cm = ElrenoProxy.getInstance().getConfigurationManager();
			}
			StringBuilder fname = new StringBuilder(name);
			fname.append('_').append(cm.getOrganization().mnemonic.toLowerCase(Locale.US));
			name = fname.toString();
		}
		return name;
	}
}
