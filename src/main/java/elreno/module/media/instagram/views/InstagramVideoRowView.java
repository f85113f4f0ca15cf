/*
 * Displays an Instagram video post inside a row with inline tap-to-play. update() decides whether
 * to rebuild the row. A rebuild creates a fresh TextureVideoView inside the container, tags it
 * with the post's low-resolution video URL, points it at that URL and loads a still image as a
 * preview. The row listens to its own player, so onPrepared and onCompletion drive the play
 * button, while play(), pause() and stopPlayback() switch between the preview and the video.
 * clear() and stopPlayback() null the tag, which forces the next update() to rebuild.
 */
package elreno.module.media.instagram.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melrera.elreno.fan360.instagram.InstagramMedia;
import com.melrera.elreno.fan360.instagram.InstagramMediaMetadata;
import com.melrera.elreno.module.media.R;

import elreno.module.media.view.TextureVideoView;
import elreno.view.SimpleAssetImageView;

public class InstagramVideoRowView extends InstagramBaseRowView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private TextureVideoView mediaVideo;

    private FrameLayout videoFrame;
    private ImageView videoPlayBtn;
    private View  instagramVideoClickView;
    private FrameLayout instagramVideoContainer;
    private SimpleAssetImageView instagramVideoPreview;

    public InstagramVideoRowView(Context context) {
        this(context, null);
    }

    public InstagramVideoRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InstagramVideoRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // These lookups run right after super(...) returns, so the content layout must already be
        // attached by then or these fields stay null.
        videoFrame = (FrameLayout) findViewById(R.id.instagramVideoFrame);

        videoPlayBtn = (ImageView)findViewById(R.id.instagramVideoPlayBtn);
        instagramVideoClickView = findViewById(R.id.instagramVideoClickView);
        instagramVideoContainer = (FrameLayout) findViewById(R.id.instagramVideoContainer);

        instagramVideoPreview = (SimpleAssetImageView) findViewById(R.id.instagramVideoPreview);
    }

    @Override
    protected int getContentResourceId() {
        return R.layout.media_instagram_video_content;
    }

    @Override
    public boolean update(final InstagramMedia media, boolean isScrolling) {
        boolean updated = false;
        // rebuild when the row content changed or the loaded video is not this post's video
        if (super.update(media, isScrolling) || mediaVideo == null || mediaVideo.getTag() == null || !mediaVideo.getTag().equals(media.videos.low_resolution.url)) {
            updated = true;

            boolean displayInline = media.videos != null && media.videos.low_resolution != null;

            if (displayInline) {
                // The listener is set only when the post has a low-resolution video. A tap toggles
                // by asking the player whether it is playing right now.
                instagramVideoClickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isPlaying()) {
                            pause();
                        } else {
                            play();
                        }
                    }
                });
            }

            if (!displayInline || media.videos == null || media.videos.low_resolution == null || TextUtils.isEmpty(media.videos.low_resolution.url)) {
                // The frame is hidden when there is no low-resolution video or its URL is empty,
                // so only rows with a usable URL show it.
                videoFrame.setVisibility(GONE);
            } else {
                videoFrame.setVisibility(VISIBLE);
            }

            // While the list scrolls, no player is built. The tag then still differs from this
            // post's URL, so the next update() with isScrolling false passes the check above and
            // builds it.
            if (!isScrolling  && displayInline) {
                // Any earlier player is removed, so each rebuild starts from a new
                // TextureVideoView instead of reusing one.
                instagramVideoContainer.removeAllViews();
                mediaVideo = new TextureVideoView(getContext());
                instagramVideoContainer.addView(mediaVideo, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER));
                mediaVideo.setOnPreparedListener(this);
                mediaVideo.setOnCompletionListener(this);

                // The play button stays hidden until onPrepared reports the source ready.
                videoPlayBtn.setVisibility(INVISIBLE);

                String videoUrl = media.videos.low_resolution.url;
                // Storing the URL as the tag is what lets the check at the top of update() skip a
                // rebuild when the same post is bound again.
                mediaVideo.setTag(videoUrl);
                Uri uri = Uri.parse(videoUrl);
                mediaVideo.setVideoURI(uri);

                if (media.images != null) {
                    // The standard-resolution image is preferred, with low resolution as the
                    // fallback. With neither, or with an empty URL, no preview is loaded.
                    InstagramMediaMetadata meta = media.images.standard_resolution != null ?
                            media.images.standard_resolution : media.images.low_resolution;
                    if (meta != null && !TextUtils.isEmpty(meta.url)) {
                        instagramVideoPreview.loadExternalAsset(Uri.parse(meta.url), false);
                    }
                }
            }
        }

        return updated;
    }

    @Override
    public void clear() {
        super.clear();
        // Nulling the tag makes the next update() rebuild the player, even for the same post.
        if (mediaVideo != null) {
            mediaVideo.setTag(null);
            mediaVideo.stopPlayback();
        }

        // Resets the row to its idle look: no play button, an empty preview shown, and the video
        // container hidden.
        videoPlayBtn.setVisibility(GONE);
        instagramVideoPreview.clearImageDrawable();
        instagramVideoPreview.setVisibility(VISIBLE);
        instagramVideoContainer.setVisibility(INVISIBLE);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        videoPlayBtn.setVisibility(VISIBLE);
        // Rewinds to the start, so a tap after the end replays from the beginning, and the play
        // button shows again.
        if (mp != null) {
            mp.seekTo(0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        videoPlayBtn.setVisibility(VISIBLE);
        mediaVideo.seekTo(0);
    }

    public boolean isPlaying() {
        if (mediaVideo != null) {
            // Any exception from the player is swallowed and reported as not playing, so the tap
            // toggle falls back to play().
            try {
                return mediaVideo.isPlaying();
            } catch (Exception ignored) {}
        }

        return false;
    }

    public void stopPlayback() {
        if (mediaVideo != null) {
            try {
                // Clears the tag as clear() does, so a later update() reloads the video, and
                // brings the preview back over it.
                mediaVideo.setTag(null);
                mediaVideo.stopPlayback();
                instagramVideoPreview.setVisibility(VISIBLE);
            } catch (Exception ignored) {}
        }
    }

    public void pause() {
        if (mediaVideo != null) {
            try {
                mediaVideo.pause();
                videoPlayBtn.setVisibility(VISIBLE);
            } catch (Exception ignored) {}
        }
    }

    public void play() {
        if (mediaVideo != null) {
            try {
                // The container is made visible first, and start() is posted to the video view's
                // queue, so it runs on a later pass of the UI thread. The preview is hidden 200 ms
                // after start(), so the image stays over the video until then.
                instagramVideoContainer.setVisibility(VISIBLE);
                mediaVideo.post(new Runnable() {
                    @Override
                    public void run() {
                        mediaVideo.start();
                        instagramVideoPreview.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                instagramVideoPreview.setVisibility(INVISIBLE);
                            }
                        }, 200);
                    }
                });

                // The play button is hidden at once, before the posted start() runs.
                videoPlayBtn.setVisibility(INVISIBLE);
            } catch (Exception ignored) {}
        }
    }

}
