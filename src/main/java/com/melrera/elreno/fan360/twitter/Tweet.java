/*
 * Deserialized tweet whose getRetweet... accessors read from the embedded retweeted_status when
 * one is present, and from the tweet itself otherwise. String fields default to empty, counts to 0
 * and flags to false, so unset values are not null. created_at_date carries EmitterIgnore, unlike
 * the raw created_at string. The two setters write a flag to both the wrapper and the inner tweet.
 */
package com.melrera.elreno.fan360.twitter;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melrera.elreno.fan360.annotation.EmitterIgnore;

import java.util.Date;

public class Tweet {
	public String created_at ="";
	@EmitterIgnore public Date created_at_date;
	public String id_str ="";
	public Integer favorite_count = 0;
	public Boolean favorited = false;
	public Integer retweet_count = 0;
	public Boolean retweeted = false;
	public String text ="";

	public TwitterUser user;

	public TweetEntities entities;

	/**
	 * The accessors look only one level deep, and a retweeted_status of the inner tweet is never
	 * followed.
	 */
	public Tweet retweeted_status; //Will be null for not retweeted tweets


	@JsonIgnore
	public String getRetweetCreatedAt(){
		// Falls back to this tweet's own created_at when there is no inner tweet.
		return retweeted_status != null ? retweeted_status.created_at : created_at;
	}

	@JsonIgnore
	public Date getRetweetCreatedAtDate(){
		return retweeted_status != null ? retweeted_status.created_at_date : created_at_date;
	}

	@JsonIgnore
	public TweetEntities getRetweetEntities(){
		return retweeted_status != null ? retweeted_status.entities : entities;
	}

	@JsonIgnore
	public String getRetweetId(){
		// For a wrapper with id_str "2" around an inner tweet with id_str "1", this returns "1".
		// For a plain tweet it returns "2".
		return retweeted_status != null ? retweeted_status.id_str : id_str;
	}

	@JsonIgnore
	public Integer getRetweetFavoriteCount(){
		return retweeted_status != null ? retweeted_status.favorite_count : favorite_count;
	}

	@JsonIgnore
	public Boolean getRetweetFavorited(){
		return retweeted_status != null ? retweeted_status.favorited : favorited;
	}
	@JsonIgnore
	public Integer getRetweetRetweetedCount(){
		return retweeted_status != null ? retweeted_status.retweet_count : retweet_count;
	}
	@JsonIgnore
	public Boolean getRetweetRetweeted(){
		return retweeted_status != null ? retweeted_status.retweeted : retweeted;
	}
	@JsonIgnore
	public String getRetweetedText(){
		return retweeted_status != null ? retweeted_status.text : text;
	}
	@JsonIgnore
	public TwitterUser getRetweetedUser(){
		return retweeted_status != null ? retweeted_status.user : user;
	}

	@JsonIgnore
	public void setIsFavorited(boolean isFavorited){
		// Both copies are set, so the wrapper field and getRetweetFavorited agree after a toggle.
		favorited = isFavorited;
		if(retweeted_status != null){
			retweeted_status.favorited = isFavorited;
		}
	}

	@JsonIgnore
	public void setIsRetweeted(boolean isRetweeted){
		// Mirrors setIsFavorited: getRetweetRetweeted reads the inner flag when there is an inner
		// tweet, so both flags are updated.
		retweeted = isRetweeted;
		if(retweeted_status != null){
			retweeted_status.retweeted = isRetweeted;
		}
	}

}
