/*
 * Plays one video URI at a time on a MediaPlayer created by openVideo and prepared asynchronously.
 * The prepared flag gates start, seekTo and isPlaying, and a pending-start flag carries a start
 * made too early over to onPrepared. The Surface wraps the view's texture when it becomes
 * available and is handed to the current player, or opens the stored URI when no player exists.
 * Destroying the texture frees both player and surface, while the URI stays for the next available
 * texture.
 */
package elreno.module.media.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Video player view in the manner of VideoView, drawn on a TextureView so it can sit in scrolling
 * lists. The video is prepared as soon as its URI is set; its picture goes to the view's
 * SurfaceTexture once that is available. A start requested before the video is prepared happens
 * when it is.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "TextureVideoView";

    /**
     * Kept across release() so a later surface can open the same video again.
     */
    private Uri mUri;
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    /**
     * True only from onPrepared until the next release or error; start, seekTo and isPlaying check
     * it before touching the player.
     */
    private boolean mPrepared;
    private boolean mStartWhenPrepared;

    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;

    public TextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        // A start pending for the previous video must not start the new one.
        mStartWhenPrepared = false;
        openVideo();
    }

    private void openVideo() {
        if (mUri == null) {
            return;
        }
        // Frees any current player first, so only one player exists per view.
        release();

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
                // The pending start is used once; a later prepare of the same player does not
                // start it again.
                if (mStartWhenPrepared) {
                    mStartWhenPrepared = false;
                    mp.start();
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.w(TAG, "Error playing video " + mUri + ": " + what + ", " + extra);
                mPrepared = false;
                mStartWhenPrepared = false;
                // Returning true marks the error handled, so MediaPlayer does not go on to call
                // onCompletion.
                return true;
            }
        });
        // With no surface yet, the player is still prepared; onSurfaceTextureAvailable sets the
        // surface later.
        if (mSurface != null) {
            mMediaPlayer.setSurface(mSurface);
        }

        try {
            mMediaPlayer.setDataSource(getContext(), mUri);
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.w(TAG, "Unable to open video " + mUri, e);
            // The URI stays set, so the next available surface tries the video again.
            release();
        }
    }

    /**
     * Frees the player; the URI is kept, so a new surface opens the video again.
     */
    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }

    public void start() {
        if (mPrepared) {
            mMediaPlayer.start();
        } else {
            // Also covers the case with no player, for example after a failed open.
            mStartWhenPrepared = true;
        }
    }

    public void pause() {
        mStartWhenPrepared = false;
        if (isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    /**
     * Ignored until the video is prepared.
     */
    public void seekTo(int msec) {
        if (mPrepared) {
            mMediaPlayer.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        // Checking mPrepared first keeps a released, null player from being called.
        return mPrepared && mMediaPlayer.isPlaying();
    }

    public void stopPlayback() {
        mStartWhenPrepared = false;
        release();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        } else {
            // openVideo returns at once when no URI has been set.
            openVideo();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    /**
     * Like VideoView losing its surface, the player is released with the surface.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        release();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // True lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
