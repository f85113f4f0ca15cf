package com.melrera.fan360;

/**
 * channelNumber and enabled are primitives, so a channel with no data reads as number 0 and
 * disabled.
 */
public class Channel {

	// The unique identifier for this sport channel.
	public String id;

	// The name for this sport channel.
	public String displayName;

	// 2nd line name for this sport channel.
	public String displayName2;

	// The system name for this sport channel.
	public String systemName;

	// The display channel number for this sport channel.
	public int channelNumber;

	// Asset id of small image for this sport channel.
	public String smallImageAsset;

	// Asset id of large/background image for this sport channel.
	public String largeImageAsset;

	// Whether the sport channel is enabled or not.
	public boolean enabled;
}
