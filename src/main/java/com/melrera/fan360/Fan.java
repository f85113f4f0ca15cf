/*
 * A fan account with its profile, registration details, linked fans, social activity, aliases and
 * devices.
 */
package com.melrera.fan360;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class Fan {

	public String id;

	public MemberProfile memberProfile;

	public boolean superUser;

	public String profileAssetId;

	public Date registrationDate;

	public RegistrationPlatformType registrationPlatform;

	/**
	 * Held as a Set, so a connected fan id appears at most once.
	 */
	public Set<String> connectedFanIds;

	public String lastFacebookLike;

	public String lastTweetId;

	public List<MemberAlias> aliases;
	
	public List<OldDevice> devices;
}
