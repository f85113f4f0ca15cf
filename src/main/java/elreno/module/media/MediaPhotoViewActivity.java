/*
 * Full-screen photo viewer. parseExtras reads the photo list, starting index and gallery title
 * from the bundle. onPostCreate gives the list, if non-empty, and then the index to the pager
 * fragment. The Up button opens the thumbnail grid with the same photos and title, moving an
 * existing grid activity to the front, and finishes this activity.
 */
package elreno.module.media;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.melrera.fan360.PhotoContent;
import com.melrera.elreno.module.media.R;

import java.util.ArrayList;

import elreno.module.ElrenoActivity;

public class MediaPhotoViewActivity extends ElrenoActivity {

    public static final String PHOTO_CONTENTS = "photoContents";
    public static final String CURRENT_INDEX = "mCurrentIndex";
    public static final String GALLERY_TITLE = "galleryTitle";


    private ArrayList<PhotoContent> mPhotoContents;
    /**
     * Defaults to the first photo when no index is supplied.
     */
    private int mCurrentIndex = 0;

    private String mGalleryTitle;

    @Override
    public int getContentResourceID() {
        return R.layout.media_photo_view_home;
    }

    @Override
    public void parseExtras(Bundle savedInstanceState) {
        super.parseExtras(savedInstanceState);
        if ((savedInstanceState != null) &&
                (savedInstanceState.containsKey(MediaPhotoViewActivity.PHOTO_CONTENTS) ||
                savedInstanceState.containsKey(MediaPhotoViewActivity.CURRENT_INDEX) ||
                savedInstanceState.containsKey(MediaPhotoViewActivity.GALLERY_TITLE))) {
            mPhotoContents = savedInstanceState.getParcelableArrayList(MediaPhotoViewActivity.PHOTO_CONTENTS);
            mCurrentIndex = savedInstanceState.getInt(MediaPhotoViewActivity.CURRENT_INDEX, 0);
            mGalleryTitle = savedInstanceState.getString(MediaPhotoViewActivity.GALLERY_TITLE);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        MediaPhotoViewFragment mPhotoViewFragment = (MediaPhotoViewFragment)
                getSupportFragmentManager().findFragmentById(R.id.mediaPhotoViewFragment);
        // Setting the list first creates the pager adapter, so the following setCurrentIndex also
        // updates the title. In the reverse order only the page would be applied.
        if (mPhotoContents != null && mPhotoContents.size() > 0) {
            mPhotoViewFragment.setPhotoContents(mPhotoContents);
        }
        mPhotoViewFragment.setCurrentIndex(mCurrentIndex);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(this, MediaPhotoThumbnailsActivity.class)
                    .putExtra(MediaPhotoThumbnailsActivity.PHOTOS, mPhotoContents)
                    .putExtra(MediaPhotoThumbnailsActivity.TITLE, mGalleryTitle)
                        .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
