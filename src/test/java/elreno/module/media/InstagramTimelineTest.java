/*
 * Checks the Instagram tab of the social screen, opened through
 * MediaSocialActivityTest.openSocial. The tests cover how posts are drawn, opening a post's
 * comments screen, the refresh and paging requests, and the 200-row cap. The cap tests add
 * synthetic older posts through setInstagramMedias, scroll with setSelection and then read the
 * requests the service recorded. row() scrolls a position into view before fetching its child
 * view.
 */
package elreno.module.media;

import static elreno.module.dimension.Signed.received;
import static elreno.module.dimension.Signed.standIn;
import static elreno.module.media.MediaSocialActivityTest.fragment;
import static elreno.module.media.MediaSocialActivityTest.list;
import static elreno.module.media.MediaSocialActivityTest.openSocial;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.melrera.elreno.fan360.instagram.InstagramMedia;
import com.melrera.jazz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import elreno.StartApp;
import elreno.module.media.instagram.InstagramCommentsActivity;
import elreno.module.media.instagram.MediaInstagramTimelineFragment;
import elreno.module.media.instagram.views.InstagramVideoRowView;

@RunWith(RobolectricTestRunner.class)
public class InstagramTimelineTest
{
    @Test
    public void instagramTabShowsThePostsAndAPostsCommentsOpenTheirScreen()
    {
        MediaSocialActivity social = openSocial();
        // The first timeline request asks for a page of 15 posts.
        assertTrue(standIn().requests().contains("GET /core/organizations/org-jazz/instagram/users/media/recent?count=15"));
        // Position 0 is a video post and gets the video row view; position 1 is an ordinary post.
        assertTrue(row(social, 0) instanceof InstagramVideoRowView);
        View post = row(social, 1);
        List<String> texts = StartApp.texts(post);
        assertTrue(texts.contains("utahjazz Game night in Salt Lake."));
        assertTrue(texts.contains("830 likes"));

        post.findViewById(R.id.instagramCommentsBtn).performClick();
        Intent intent = shadowOf(social).getNextStartedActivity();
        assertEquals(InstagramCommentsActivity.class.getName(), intent.getComponent().getClassName());
        Activity comments = StartApp.start(intent);
        StartApp.settle(1000);
        // The comments screen fetches its comments by the post id, and lists the caption above
        // them.
        assertTrue(standIn().requests().contains("GET /core/instagram/ig-4/comments"));
        texts = StartApp.texts(comments.getWindow().getDecorView());
        assertTrue(texts.contains("utahjazz Game night in Salt Lake."));
        assertTrue(texts.contains("notefan Lets go Jazz!"));
        assertTrue(texts.contains("slcbball Great seats tonight"));
    }

    @Test
    public void refreshingAndPagingWithNothingMoreKeepThePosts()
    {
        MediaSocialActivity social = openSocial();
        ListView list = list(social, MediaInstagramTimelineFragment.class);
        // After the first load the adapter has 6 rows, the number the cap tests below build on.
        assertEquals(6, list.getAdapter().getCount());

        ((MediaInstagramTimelineFragment) fragment(social, MediaInstagramTimelineFragment.class)).onRefresh();
        // Selecting the last row, position 5, asks for an older page at the same time as the
        // refresh.
        list.setSelection(5);
        StartApp.settle(1500);

        // The refresh asks with min_id and paging with max_id, taken from the shown posts; neither
        // page adds a post, so the count stays at 6.
        assertTrue(standIn().requests().contains("GET /core/organizations/org-jazz/instagram/users/media/recent?count=15&min_id=ig-5"));
        assertTrue(standIn().requests().contains("GET /core/organizations/org-jazz/instagram/users/media/recent?count=15&max_id=ig-1"));
        assertEquals(6, list.getAdapter().getCount());
    }

    // Guards the loading row of a timeline one post short of its 200 cap (drawing it threw IndexOutOfBounds).
    @Test
    public void aTimelineOnePostShortOfItsCapStillReachesItsLoadingRow()
    {
        MediaSocialActivity social = openSocial();
        ListView list = list(social, MediaInstagramTimelineFragment.class);
        ((MediaInstagramTimelineFragment) fragment(social, MediaInstagramTimelineFragment.class)).setInstagramMedias(older(list, 194), false);
        // 6 rows plus 194 added posts make exactly 200.
        assertEquals(200, list.getAdapter().getCount());

        // Position 199 is the last row.
        list.setSelection(199);
        StartApp.settle(300);
        // The older page is asked with the id of the last added post, old-194.
        received("GET /core/organizations/org-jazz/instagram/users/media/recent?count=15&max_id=old-194");
    }

    // Guards a timeline filled to its 200 cap: its end, with no loading row, asked for a duplicate older page.
    @Test
    public void aTimelineFilledToItsCapAsksForNoMorePostsAtItsEnd()
    {
        MediaSocialActivity social = openSocial();
        ListView list = list(social, MediaInstagramTimelineFragment.class);
        ((MediaInstagramTimelineFragment) fragment(social, MediaInstagramTimelineFragment.class)).setInstagramMedias(older(list, 195), false);
        assertEquals(200, list.getAdapter().getCount());
        // Cleared so paging requests made before this point cannot match the check below.
        standIn().clearRequests();

        list.setSelection(199);
        StartApp.settle(1500);
        // The whole request list is turned into one string, so any recorded older-page request
        // would match.
        assertFalse(standIn().requests().toString().contains("instagram/users/media/recent?count=15&max_id"));
        // 6 rows plus 195 posts would be 201, but the adapter stops at 200.
        assertEquals(200, list.getAdapter().getCount());
    }

    /** Image posts older than the shown ones, old-1 to old-count, like the tab's first photo. */
    private static List<InstagramMedia> older(ListView list, int count)
    {
        // Position 1 is an image post, so its images and user are reused for every generated post.
        InstagramMedia photo = (InstagramMedia) list.getAdapter().getItem(1);
        List<InstagramMedia> older = new ArrayList<InstagramMedia>();
        // Ids run from old-1 to old-count in list order, so the last post added is old-count.
        for (int i = 1; i <= count; i++)
        {
            InstagramMedia post = new InstagramMedia();
            post.id = "old-" + i;
            post.type = "image";
            post.images = photo.images;
            post.user = photo.user;
            older.add(post);
        }
        return older;
    }

    /** The row the Instagram tab shows at a position, scrolled into view. */
    private static View row(MediaSocialActivity social, int position)
    {
        ListView list = list(social, MediaInstagramTimelineFragment.class);
        list.setSelection(position);
        StartApp.settle(300);
        // getChildAt indexes only the visible children, so the first visible position is
        // subtracted.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
