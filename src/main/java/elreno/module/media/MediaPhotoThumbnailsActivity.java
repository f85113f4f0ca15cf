/*
 * Shows a grid of photo thumbnails with an optional action-bar title. parseExtras reads the photo
 * list and title from the bundle. onPostCreate passes the photos to the fragment in the layout and
 * sets the title when it is non-empty.
 */
package elreno.module.media;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;

import com.melrera.fan360.PhotoContent;
import com.melrera.elreno.module.media.R;

import java.util.ArrayList;

import elreno.module.ModuleActivity;

public class MediaPhotoThumbnailsActivity extends ModuleActivity {

    public static final String PHOTOS = "mPhotos";
    public static final String TITLE = "title";


    private ArrayList<PhotoContent> mPhotos;
    private String mTitle;

    @Override
    public void parseExtras(Bundle savedInstanceState) {
        super.parseExtras(savedInstanceState);
        // Either key triggers both reads, and a missing key leaves that field null. A null photo
        // list is not passed to the fragment.
        if ((savedInstanceState != null) && (savedInstanceState.containsKey(PHOTOS) || savedInstanceState.containsKey(TITLE))) {
            mPhotos = savedInstanceState.getParcelableArrayList(PHOTOS);
            mTitle = savedInstanceState.getString(TITLE);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        MediaPhotoThumbnailsFragment photoThumbnailsFragment = (MediaPhotoThumbnailsFragment)
                getSupportFragmentManager().findFragmentById(R.id.mediaPhotoThumbnailsFragment);
        if (mPhotos != null) {
            photoThumbnailsFragment.setPhotos(mPhotos);
        }
        if (!TextUtils.isEmpty(mTitle)) {
            ActionBar actionBar = getActionBar();
            // getActionBar can return null, for example with a theme that has no action bar, and
            // then the title is skipped.
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setTitle(mTitle);
            }
        }
    }

    @Override
    public int getContentResourceID() {
        return R.layout.media_photo_thumbnails_activity;
    }
}
