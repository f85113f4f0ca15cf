/*
 * Resolves an NBA video link into a playable stream and hands it off for playback. parseExtras
 * reads the link under URL. onPostCreate then shows a loading layout and progress indicator and
 * asks the media content service for the video response. On success it builds a provider-less
 * VideoContent whose ANDROID URL is the returned media ref and passes it to
 * MediaUtil.showMediaContent. A failed response shows an error and closes the activity.
 */
package elreno.module.media;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.melrera.fan360.ContentType;
import com.melrera.fan360.VideoContent;
import com.melrera.fan360.VideoUrlType;
import com.melrera.elreno.module.media.R;
import com.melrera.elreno.nba.NbaStatusCode;
import com.melrera.elreno.nba.NbaVideoResponse;

import java.util.HashMap;
import java.util.Map;

import elreno.module.ModuleActivity;
import elreno.module.media.domain.ContentObject;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;

public class NbaMediaVideoActivity extends ModuleActivity
{
    public static final String URL = "url";


    private String mUrl;

    @Override
    public void parseExtras(Bundle extras)
    {
        super.parseExtras(extras);
        if (extras != null && extras.containsKey(URL))
        {
            mUrl = extras.getString(URL);
        }
    }

    @Override
    public int getContentResourceID()
    {
        return R.layout.default_loading_icon;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // An empty or missing link stops here with an error and sends no request. The activity
        // stays open on the loading layout.
        if (TextUtils.isEmpty(mUrl))
        {
            showStatusError(R.string.status_msg_generic_error);
            return;
        }

        showProgress();
        MediaServiceManager.getDefault().getMediaContentService().getNbaVideoResponse(mUrl, new ServiceCallback<NbaVideoResponse>()
        {
            @Override
            public void onSuccess(NbaVideoResponse result)
            {
                // Playback needs every check to pass: the activity is not finishing, a response
                // exists, its status is success, it has media, and that media has a non-empty ref.
                // Anything else goes to handleAnyError.
                if (!isFinishing() && result != null && result.status == NbaStatusCode.success && result.media != null &&
                        !TextUtils.isEmpty(result.media.ref))
                {
                    VideoContent videoContent = new VideoContent();
                    videoContent.type = ContentType.VIDEO;

                    Map<VideoUrlType, String> rawUrls = new HashMap<VideoUrlType, String>();
                    rawUrls.put(VideoUrlType.ANDROID, result.media.ref);
                    videoContent.videoUrl = rawUrls;
                    ContentObject contentObject = new ContentObject(videoContent);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    MediaUtil.showMediaContent(NbaMediaVideoActivity.this, contentObject);
                }
                else
                {
                    // A null response gives a null error, which handleAnyError turns into the
                    // generic message. Otherwise the server's message is wrapped.
                    TaskError taskError = null;
                    if (result != null)
                    {
                        taskError = new TaskError(result.message);
                    }

                    handleAnyError(taskError);
                }
            }

            @Override
            public boolean handleAnyError(TaskError result)
            {
                hideProgress();
                // The error's own message is shown only when it has one and has no cause. Every
                // other case shows the generic error.
                if (result != null && result.getMessage() != null && result.getCause() == null)
                {
                    showStatusError(result.getMessage());
                }
                else
                {
                    showStatusError(R.string.status_msg_generic_error);
                }
                // After any error the activity closes unless it is already finishing, and true is
                // returned on every path.
                if (!isFinishing())
                {
                    finish();
                }
                return true;
            }
        });
    }


}
