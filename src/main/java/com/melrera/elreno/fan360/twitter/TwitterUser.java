/*
 * Tweet author with a name, screen name and profile image URL, each defaulting to an empty string.
 */
package com.melrera.elreno.fan360.twitter;

public class TwitterUser {

	public String name= "";
	public String screen_name= "";
	public String profile_image_url= "";

}
