/*
 * Copies twitter4j Status data into the app's own tweet model: a tweet with its user, its
 * retweeted tweet and its lists of hashtags, media, URLs and user mentions. The public entry point
 * fills a Tweet and hands the parts to private builders, recursing for the retweeted status. Each
 * entity builder maps one array to a list and copies the start and end offsets into a two-element
 * indices list. The media builder also maps the four size variants. No state is kept between
 * calls.
 */
package elreno.module.media.service.provider;

import com.melrera.elreno.fan360.twitter.Tweet;
import com.melrera.elreno.fan360.twitter.TweetEntities;
import com.melrera.elreno.fan360.twitter.TweetHashtag;
import com.melrera.elreno.fan360.twitter.TweetMedia;
import com.melrera.elreno.fan360.twitter.TweetMediaSize;
import com.melrera.elreno.fan360.twitter.TweetMediaSizes;
import com.melrera.elreno.fan360.twitter.TweetUrl;
import com.melrera.elreno.fan360.twitter.TweetUserMention;
import com.melrera.elreno.fan360.twitter.TwitterUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import twitter4j.HashtagEntity;
import twitter4j.MediaEntity;
import twitter4j.Status;
import twitter4j.URLEntity;
import twitter4j.User;
import twitter4j.UserMentionEntity;

/**
 * Static converters from twitter4j objects to the elreno twitter model. The single-object
 * converters return null for null input. The list converters return an empty immutable list for
 * null or empty arrays.
 */
public class TweetHelper {

    /**
     * Creates an elreno Tweet from a twitter4j Status.
     */
    public static Tweet createTweetFromStatus(Status status) {
        Tweet tweet = null;

        if (status != null) {
            tweet = new Tweet();
            tweet.entities = createTweetEntitiesFromStatus(status);
            // The numeric id is stored as its decimal text, e.g. 1234567890123 becomes
            // "1234567890123".
            tweet.id_str = String.valueOf(status.getId());
            tweet.favorite_count = status.getFavoriteCount();
            tweet.favorited = status.isFavorited();
            tweet.retweet_count = status.getRetweetCount();
            tweet.retweeted = status.isRetweeted();
            // Recursive call: a status that is itself a retweet gets a nested Tweet, and the
            // recursion ends where getRetweetedStatus returns null, which the null check above
            // turns into a null field.
            tweet.retweeted_status = createTweetFromStatus(status.getRetweetedStatus());
            tweet.text = status.getText();
            tweet.user = createTwitterUserFromUser(status.getUser());
            tweet.created_at_date = status.getCreatedAt();
        }

        return tweet;
    }

    /**
     * Copies only name, screen name and profile image URL; other user fields keep their defaults.
     */
    private static TwitterUser createTwitterUserFromUser(User user) {
        TwitterUser twitterUser = null;

        if (user != null) {
            twitterUser = new TwitterUser();
            twitterUser.name = user.getName();
            twitterUser.screen_name = user.getScreenName();
            twitterUser.profile_image_url = user.getProfileImageURL();
        }

        return twitterUser;
    }

    /**
     * Returns null when all four entity arrays are null or empty, so a Tweet without any entities
     * has a null entities field rather than an object holding four empty lists; callers must check
     * for null before reading the lists.
     */
    private static TweetEntities createTweetEntitiesFromStatus(Status status) {
        TweetEntities tweetEntities = null;

        if (status != null) {
            HashtagEntity[] hashtagEntity = status.getHashtagEntities();
            MediaEntity[] mediaEntities = status.getMediaEntities();
            URLEntity[] urlEntities = status.getURLEntities();
            UserMentionEntity[] userMentionEntities = status.getUserMentionEntities();

            // Only set if there is at least one type of entity (hashtag, mediaEntity, url, userMention)
            if (hashtagEntity != null && hashtagEntity.length != 0 || mediaEntities != null && mediaEntities.length != 0 ||
                    urlEntities != null && urlEntities.length != 0 || userMentionEntities != null && userMentionEntities.length != 0) {

                // Once at least one kind is present, every kind is filled, and the absent kinds
                // become empty lists from the builders below.
                tweetEntities = new TweetEntities();
                tweetEntities.hashtags = createTweetHashtagsFromEntities(hashtagEntity);
                tweetEntities.media = createTweetMediasFromEntities(mediaEntities);
                tweetEntities.urls = createTweetUrlsFromEntities(urlEntities);
                tweetEntities.user_mentions = createTweetUserMentionsFromEntities(userMentionEntities);
            }
        }

        return tweetEntities;
    }

    private static List<TweetHashtag> createTweetHashtagsFromEntities(HashtagEntity[] entities) {

        List<TweetHashtag> tweetHashtagList;
        // Null and empty input share the immutable empty list, while non-empty input gets a
        // mutable ArrayList, so code that adds to a returned list must handle both.
        if (entities == null || entities.length == 0) {
            tweetHashtagList = Collections.emptyList();
        }
        else {
            // Loop through each entity and translate to tweet hashtag
            tweetHashtagList = new ArrayList<TweetHashtag>(entities.length);
            for (HashtagEntity entity : entities) {
                TweetHashtag hashtag = new TweetHashtag();
                // Offsets go into a new mutable list in [start, end] order, e.g. a hashtag
                // spanning characters 10 to 18 gives [10, 18]; media, URLs and mentions use the
                // same shape.
                hashtag.indices = new ArrayList<Integer>(Arrays.asList(entity.getStart(), entity.getEnd()));
                hashtag.text = entity.getText();

                tweetHashtagList.add(hashtag);
            }
        }

        return tweetHashtagList;
    }

    private static List<TweetMedia> createTweetMediasFromEntities(MediaEntity[] entities) {
        List<TweetMedia> tweetMediaList;

        if (entities == null || entities.length == 0) {
            tweetMediaList = Collections.emptyList();
        }
        else {
            tweetMediaList = new ArrayList<TweetMedia>(entities.length);
            for (MediaEntity entity : entities) {
                TweetMedia media = new TweetMedia();
                media.display_url = entity.getDisplayURL();
                media.expanded_url = entity.getExpandedURL();
                // The media id becomes decimal text the same way as the tweet id.
                media.id_str = String.valueOf(entity.getId());
                media.indices = new ArrayList<Integer>(Arrays.asList(entity.getStart(), entity.getEnd()));
                media.media_url = entity.getMediaURL();
                media.media_url_https = entity.getMediaURLHttps();
                media.type = entity.getType();
                media.url = entity.getURL();

                // Sizes are looked up by twitter4j's Integer keys; any of the four variants that
                // is absent yields a null size field, and when the map is null or empty the sizes
                // field is left unassigned.
                Map<Integer, MediaEntity.Size> sizes = entity.getSizes();
                if (sizes != null && sizes.size() > 0) {
                    TweetMediaSizes tweetMediaSizes = new TweetMediaSizes();
                    tweetMediaSizes.large = createTweetMediaFromMediaEntitySize(sizes.get(MediaEntity.Size.LARGE));
                    tweetMediaSizes.medium = createTweetMediaFromMediaEntitySize(sizes.get(MediaEntity.Size.MEDIUM));
                    tweetMediaSizes.small = createTweetMediaFromMediaEntitySize(sizes.get(MediaEntity.Size.SMALL));
                    tweetMediaSizes.thumb = createTweetMediaFromMediaEntitySize(sizes.get(MediaEntity.Size.THUMB));
                    media.sizes = tweetMediaSizes;
                }

                tweetMediaList.add(media);
            }
        }

        return tweetMediaList;
    }

    private static List<TweetUrl> createTweetUrlsFromEntities(URLEntity[] entities) {
        List<TweetUrl> tweetUrlList;

        if (entities == null || entities.length == 0) {
            tweetUrlList = Collections.emptyList();
        }
        else {
            tweetUrlList = new ArrayList<TweetUrl>(entities.length);
            for (URLEntity entity : entities) {
                TweetUrl tweetUrl = new TweetUrl();
                tweetUrl.display_url = entity.getDisplayURL();
                tweetUrl.expanded_url = entity.getExpandedURL();
                tweetUrl.indices = new ArrayList<Integer>(Arrays.asList(entity.getStart(), entity.getEnd()));
                tweetUrl.url = entity.getURL();
                tweetUrlList.add(tweetUrl);
            }
        }

        return tweetUrlList;
    }

    private static List<TweetUserMention> createTweetUserMentionsFromEntities(UserMentionEntity[] entities) {
        List<TweetUserMention> tweetMentionList;

        if (entities == null || entities.length == 0) {
            tweetMentionList = Collections.emptyList();
        }
        else {
            tweetMentionList = new ArrayList<TweetUserMention>(entities.length);
            for (UserMentionEntity entity : entities) {
                TweetUserMention mention = new TweetUserMention();
                // The mentioned user's numeric id is stored as decimal text.
                mention.id_str = String.valueOf(entity.getId());
                mention.indices = new ArrayList<Integer>(Arrays.asList(entity.getStart(), entity.getEnd()));
                mention.name = entity.getName();
                mention.screen_name = entity.getScreenName();
                tweetMentionList.add(mention);
            }
        }

        return tweetMentionList;
    }

    /**
     * Converts one size variant, returning null when that variant was not in the map.
     */
    private static TweetMediaSize createTweetMediaFromMediaEntitySize(MediaEntity.Size size) {
        TweetMediaSize tweetMediaSize = null;

        if (size != null) {
            tweetMediaSize = new TweetMediaSize();
            tweetMediaSize.h = size.getHeight();
            tweetMediaSize.w = size.getWidth();
            // The resize mode arrives as a number and is stored as its decimal text.
            tweetMediaSize.resize = String.valueOf(size.getResize());
        }

        return tweetMediaSize;
    }
}
