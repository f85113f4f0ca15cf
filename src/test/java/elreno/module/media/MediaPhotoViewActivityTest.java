/*
 * Follows a gallery photo from the media feature through the swipeable photo pager, up to the
 * thumbnail grid, and back into the pager from a picked thumbnail. It also opens the single-photo
 * viewer from a PhotoContent built in the test. Titles are read as position/total from the action
 * bar, captions from the pager's texts, and image fetches from the service's recorded requests.
 */
package elreno.module.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.melrera.elreno.fan360.enums.ConfigFeatureTypeCode;
import com.melrera.elreno.module.media.R;
import com.melrera.fan360.Caption;
import com.melrera.fan360.PhotoContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import elreno.StartApp;
import elreno.view.TabsAdapter;
import stub.service.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaPhotoViewActivityTest
{
    private static List<String> captions(Activity viewer)
    {
        // A ViewPager can keep neighbouring pages attached, so callers test captions with contains
        // instead of comparing the whole list.
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.photoViewPager);
        return StartApp.texts(pager);
    }

    @Test
    public void aGalleryPhotoOpensTheSwipeablePagerAndTheGridOpensThePickedPhoto()
    {
        StartApp.launch(2);
        Activity media = NewMediaRecyclerActivityTest.openFeature(ConfigFeatureTypeCode.MEDIA_PHOTOS);
        TabsAdapter tabs = (TabsAdapter) ((ViewPager) media.findViewById(R.id.viewPager)).getAdapter();
        // Tab index 1 holds the photo galleries, and the first card is the gallery whose title the
        // grid later shows.
        RecyclerView photos = (RecyclerView) tabs.getFragmentByIndex(1).getView().findViewById(R.id.recyclerView);
        View card = photos.getChildAt(0);
        assertTrue(StartApp.texts(card).contains("Shootaround"));
        // The photoContent1 id is looked up by name in the card's package; the viewer opening at
        // 2/2 shows it is the second of the gallery's two photos.
        card.findViewById(card.getResources().getIdentifier("photoContent1", "id", card.getContext().getPackageName())).performClick();

        Activity viewer = StartApp.start(StartApp.waitForStartedActivity(media, 2000));
        assertEquals("2/2", viewer.getActionBar().getTitle());
        assertTrue(captions(viewer).contains("Free throws."));
        ((ViewPager) viewer.findViewById(R.id.photoViewPager)).setCurrentItem(0);
        // Moving to item 0 updates the title from 2/2 to 1/2.
        StartApp.settle(300);
        assertEquals("1/2", viewer.getActionBar().getTitle());
        assertTrue(captions(viewer).contains("Morning work."));
        // Photos are fetched by their id under /content/asset/<id>/binary on the service.
        assertTrue(WebServiceStandIn.start(Integer.getInteger("standin.port", 8089)).requests().toString().contains("/content/asset/a-gal-2-2/binary"));

        // Up goes to the thumbnail grid, titled with the gallery's name.
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        // Up finishes the viewer, which then starts the grid.
        assertTrue(viewer.isFinishing());
        Activity grid = StartApp.start(StartApp.waitForStartedActivity(viewer, 2000));
        assertEquals("Shootaround", grid.getActionBar().getTitle());
        GridView thumbnails = (GridView) grid.findViewById(R.id.photoThumbnailGrid);
        assertEquals(2, thumbnails.getCount());

        // Picking grid position 1 opens the pager at the second photo, matching the 2/2 title.
        thumbnails.performItemClick(thumbnails.getChildAt(1), 1, thumbnails.getItemIdAtPosition(1));
        Activity picked = StartApp.start(StartApp.waitForStartedActivity(grid, 2000));
        assertEquals("2/2", picked.getActionBar().getTitle());
        assertTrue(captions(picked).contains("Free throws."));
    }

    @Test
    public void theSinglePhotoViewerShowsOnePhotoWithItsCaption()
    {
        // Only the photo id and caption are set; the viewer fetches the image by that id.
        PhotoContent photo = new PhotoContent();
        photo.photoId = "a-gal-1-1";
        photo.caption = new Caption();
        photo.caption.text = "Hale drives to the rim.";
        StartApp.launch(1);

        Activity single = Robolectric.buildActivity(MediaSinglePhotoViewerActivity.class,
                new Intent().putExtra(MediaSinglePhotoViewerActivity.PHOTO_CONTENT, photo)).setup().get();
        StartApp.settle(1000);

        // The container shows exactly one text, the caption.
        assertEquals("[Hale drives to the rim.]", StartApp.texts(single.findViewById(R.id.fragmentContainer)).toString());
        assertTrue(WebServiceStandIn.start(Integer.getInteger("standin.port", 8089)).requests().toString().contains("/content/asset/a-gal-1-1/binary"));
    }
}
