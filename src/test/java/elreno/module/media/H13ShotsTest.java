package elreno.module.media;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.melrera.jazz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import elreno.StartApp;
import elreno.module.media.instagram.MediaInstagramTimelineFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class H13ShotsTest
{
    static void shot(Activity a, String n) throws Exception
    {
        StartApp.screenshot(a, n);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        StartApp.screenshot(a, n);
    }

    @Test
    public void shots() throws Exception
    {
        MediaSocialActivity social = MediaSocialActivityTest.openSocial();
        StartApp.settle(2000);
        shot(social, "h13-twitter");
        elreno.view.SimpleAssetImageView pi = (elreno.view.SimpleAssetImageView) MediaSocialActivityTest.row(social, 0).findViewById(R.id.twitterProfileImage);
        System.out.println("DBG " + pi.getDrawable() + " " + pi.hasResult() + " " + pi.getWidth() + "x" + pi.getHeight() + " vis=" + pi.getVisibility());
        MediaSocialActivityTest.row(social, 1).findViewById(R.id.tweetImage).performClick();
        Intent photo = shadowOf(social).getNextStartedActivity();
        ((ViewPager) social.findViewById(R.id.viewPager)).setCurrentItem(1);
        StartApp.settle(2000);
        shot(social, "h13-instagram");
        android.widget.ListView list = MediaSocialActivityTest.list(social, MediaInstagramTimelineFragment.class);
        list.setSelection(1);
        StartApp.settle(1000);
        shot(social, "h13-instagram2");
        list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.instagramCommentsBtn).performClick();
        Activity comments = StartApp.start(shadowOf(social).getNextStartedActivity());
        StartApp.settle(2000);
        shot(comments, "h13-comments");
        Activity viewer = StartApp.start(photo);
        StartApp.settle(2000);
        shot(viewer, "h13-photo");
        for (String l : MediaSocialActivityTest.standIn().requests()) if (l.contains("asset")) System.out.println("REQ " + l);
    }
}
