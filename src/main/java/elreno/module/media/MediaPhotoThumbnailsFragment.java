/*
 * Shows photos in a grid and opens the full-size viewer at the tapped position. setPhotos creates
 * the adapter on its first call and replaces its contents on later calls. The list is also kept to
 * send to the viewer. A scroll listener reports the scrolling state to the adapter, which is
 * refreshed when scrolling stops.
 */
package elreno.module.media;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melrera.fan360.PhotoContent;
import com.melrera.elreno.module.media.R;

import java.util.ArrayList;

import elreno.module.BaseModuleFragment;
import elreno.view.OnLoadingScrollListener;

public class MediaPhotoThumbnailsFragment extends BaseModuleFragment implements OnLoadingScrollListener.ScrollingStateDelegate {

    private GridView mPhotoThumbnailGrid;
    private ArrayList<PhotoContent> mPhotos;

    private PhotoThumbnailAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.media_photo_thumbnails_fragment, container, false);
        mPhotoThumbnailGrid = (GridView) view.findViewById(R.id.photoThumbnailGrid);
        afterViews();
        return view;
    }

    private void afterViews() {
        mPhotoThumbnailGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the whole list plus the tapped position, so the viewer can page through
                // every photo starting at that one. For example, tapping the third cell sends
                // index 2.
                startActivity(new Intent(getContext(), MediaPhotoViewActivity.class)
                        .putParcelableArrayListExtra(MediaPhotoViewActivity.PHOTO_CONTENTS, mPhotos)
                        .putExtra(MediaPhotoViewActivity.CURRENT_INDEX, position)
                );
            }
        });

        mPhotoThumbnailGrid.setOnScrollListener(new OnLoadingScrollListener(this, true));
    }

    public void setPhotos(ArrayList<PhotoContent> photos) {
        if (mAdapter == null) {
            mAdapter = new PhotoThumbnailAdapter(getContext(), R.layout.media_photo_thumbnails_view, photos);
            mPhotoThumbnailGrid.setAdapter(mAdapter);
        } else {
            // Clearing and re-adding keeps the same adapter instance bound to the grid instead of
            // creating a new one.
            mAdapter.clear();
            mAdapter.addAll(photos);
            mAdapter.notifyDataSetChanged();
        }
        mPhotos = photos;
    }

    @Override
    public void onScrolling(boolean isScrolling) {
        if (mAdapter != null) {
            mAdapter.isScrolling = isScrolling;
            // The flag is updated on each state change, but a full refresh happens only when
            // scrolling stops, so cells drawn while it was set get rebound.
            if (!isScrolling) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
