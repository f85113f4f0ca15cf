/*
 * Routes a piece of media content to the screen that displays it. A BaseContent is wrapped in a
 * ContentObject, and the content type then picks the path. Stories open a content view with the
 * content as JSON. Videos launch by provider or through a generic video intent. Galleries open a
 * photo pager at a chosen index. It also formats how long ago a date was in a short social style.
 */
package elreno.module.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.melrera.fan360.BaseContent;
import com.melrera.fan360.GalleryContent;
import com.melrera.fan360.PhotoContent;
import com.melrera.fan360.VideoContent;
import com.melrera.fan360.VideoUrlType;
import com.melrera.elreno.module.media.R;

import java.util.ArrayList;
import java.util.Date;

import elreno.module.media.domain.ContentObject;
import elreno.module.media.ooyala.MediaVideoOoyalaSDKActivity;
import elreno.util.JacksonUtil;
import elreno.view.StatusToast;

public class MediaUtil
{

    /**
     * Wraps the raw content with ContentObject.createContentObject and delegates. A null result
     * from that wrap does nothing in the overload below.
     */
    public static void showMediaContent(Context context, BaseContent item)
    {
        showMediaContent(context, ContentObject.createContentObject(item));
    }

    public static void showMediaContent(Context context, ContentObject contentObject)
    {
        // Null objects and objects without a type do nothing. Types other than STORY, VIDEO and
        // GALLERY fall through the switch with no action.
        if (contentObject != null && contentObject.getContentType() != null)
        {
            switch (contentObject.getContentType())
            {
                case STORY:
                    Intent intent = new Intent(context, MediaContentViewActivity.class);
                    // The receiving activity must read these same keys: the content as JSON under
                    // "mediaContentJson" and its type under "mediaType".
                    intent.putExtra("mediaContentJson", JacksonUtil.toJson(contentObject.getContent()));
                    intent.putExtra("mediaType", contentObject.getContentType());
                    context.startActivity(intent);
                    break;
                case VIDEO:
                    VideoContent videoContent = (VideoContent) contentObject.getContent();

                    // A video with no URL map does nothing, even if it has a provider such as
                    // OOYALA that plays from embed codes.
                    if (videoContent.videoUrl != null)
                    {
                        String videoUrl = videoContent.videoUrl.get(VideoUrlType.ANDROID);

                        if (videoContent.contentProvider == null && !TextUtils.isEmpty(videoUrl))
                        {
                            // Default to try and launch some sort of intent for video viewing
                            Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
                            videoIntent.setDataAndType(Uri.parse(videoUrl), "video/*");
                            context.startActivity(videoIntent);
                        }
                        else if (videoContent.contentProvider != null)
                        {
                            switch (videoContent.contentProvider)
                            {
                                case OOYALA:
                                    // Ooyala playback uses the embed and partner codes rather than
                                    // a URL. The partner code travels under the key
                                    // "providerCode".
                                    Intent ooyalaIntent = new Intent(context, MediaVideoOoyalaSDKActivity.class);
                                    ooyalaIntent.putExtra("embedCode", videoContent.embedCode);
                                    ooyalaIntent.putExtra("providerCode", videoContent.partnerCode);
                                    context.startActivity(ooyalaIntent);
                                    break;
                                case YOUTUBE:
                                    Intent youtubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
                                    context.startActivity(youtubeIntent);
                                    break;
                                case NBA:
                                    // NBA uses the LINK URL, not the ANDROID one.
                                    // NbaMediaVideoActivity resolves the link to a stream and
                                    // calls back here with a provider-less video, which takes the
                                    // generic path above.
                                    String url = videoContent.videoUrl.get(VideoUrlType.LINK);
                                    if (!TextUtils.isEmpty(url))
                                    {
                                        Intent nbaIntent = new Intent(context, NbaMediaVideoActivity.class);
                                        nbaIntent.putExtra(NbaMediaVideoActivity.URL, url);
                                        context.startActivity(nbaIntent);
                                    }
                                    else
                                    {
                                        StatusToast.showError(context, R.string.status_msg_generic_error);
                                    }
                                    break;
                            }
                        }
                    }
                    break;
                case GALLERY:
                    showGalleryContent(context, contentObject);
                    break;
            }
        }
    }

    /**
     * A gallery opened from a content object always starts at index 0.
     */
    private static void showGalleryContent(Context context, ContentObject contentObject)
    {
        // Default to using the first photo
        showGalleryContent(context, (GalleryContent) contentObject.getContent(), 0);
    }

    public static void showGalleryContent(Context context, GalleryContent galleryContent, int photoPosition)
    {
        // The photos are copied into an ArrayList because putParcelableArrayListExtra takes that
        // type. galleryContent and its photos list must be non-null.
        ArrayList<PhotoContent> photoContents = new ArrayList<PhotoContent>();

        for (PhotoContent photo : galleryContent.photos)
        {
            photoContents.add(photo);
        }

        Intent intent = new Intent(context, MediaPhotoViewActivity.class);
        intent.putExtra("galleryTitle", galleryContent.name);
        intent.putParcelableArrayListExtra("photoContents", photoContents);
        // photoPosition is passed on unchecked, so callers must give an index within the photo
        // list.
        intent.putExtra("mCurrentIndex", photoPosition);

        context.startActivity(intent);
    }

    /**
     * Returns the elapsed time in the largest whole unit below a day, truncated: 59 s gives "59s",
     * 3599 s gives "59m" and 7200 s gives "2h". One day or more gives the date as a month
     * abbreviation and day, such as "Mar 05". The four branches cover every long value, so the
     * empty default is never returned.
     */
    public static String socialElapsedSinceDate(Date date)
    {
        String result = "";

        Date now = new Date();

        long msecElapsed = now.getTime() - date.getTime();

        // Integer division drops fractions. A future date gives a negative count, which lands in
        // the seconds branch, for example "-5s".
        long secondsElapsed = msecElapsed / 1000;

        /* SECONDS */
        if (secondsElapsed < 60)
        {
            result = Long.toString(secondsElapsed) + "s";
        }

        /* MINUTES */
        else if (secondsElapsed >= 60 && secondsElapsed < 60 * 60)
        {
            result = Long.toString(secondsElapsed / 60) + "m";
        }

        /* HOURS */
        else if (secondsElapsed >= 60 * 60 && secondsElapsed < 60 * 60 * 24)
        {
            result = Long.toString(secondsElapsed / (60 * 60)) + "h";
        }

        else if (secondsElapsed >= 60 * 60 * 24)
        {
            result = DateFormat.format("MMM dd", date).toString();
        }

        return result;
    }

}
