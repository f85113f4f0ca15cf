package com.melrera.fan360;

import java.util.List;

/**
 * A brand links a client to a venue, team and stats league, and lists the widgets, channels, tweet
 * keys and side nav groups it uses.
 */
public class Brand {
	public String id;

	/**
	 * List fields have no default and stay null when not set.
	 */
	public String brandIdentifier;

	public String clientId;

	// The venue this brand is associated with.
	public String venueId;

	// The team this brand is associated with.
	public String teamId;

	/**
	 * The stats league id for this brand.
	 */
	public String statsLeagueId;

	/**
	 * The list of widgets enabled for this brand.
	 */
	public List<String> widgets;

	/**
	 * The list of content channels enabled for this brand.
	 */
	public List<Channel> channels;

	/**
	 * The list of tweet keys associated with this brand.
	 */
	public List<String> tweetKeys;

	/**
	 * The list of side nav groups associated with this brand.
	 */
	public List<SideNavGroup> sideNavGroups;

	/**
	 * The twitter consumer key of the brand.
	 */
	public String twitterConsumerKey;

	/**
	 * The twitter consumer secret of the brand.
	 */
	public String twitterConsumerSecret;

	/**
	 * The twitter token key of the brand.
	 */
	public String twitterTokenKey;

	/**
	 * The twitter token secret of the brand.
	 */
	public String twitterTokenSecret;

	/**
	 * The country code for this brand.
	 */
	public String countryCode;

	/**
	 * The skin for this brand.
	 */
	public Skin skin;

	public String ssid;
}
