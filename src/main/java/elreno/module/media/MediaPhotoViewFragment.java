/*
 * Pages through photos with a ViewPager whose adapter creates one detail fragment per photo. The
 * list and start index can arrive in either order: the index is stored and applied once the
 * adapter exists. Selecting a page shows the action bar, titles it as position/count, and turns
 * captions back on in every cached page. Each detail fragment loads its photo by asset id or
 * external URL, and a tap toggles the action bar and caption.
 */
package elreno.module.media;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrera.fan360.PhotoContent;
import com.melrera.elreno.module.media.R;

import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

import elreno.module.BaseModuleFragment;
import elreno.module.media.view.PhotoAssetImageView;

public class MediaPhotoViewFragment extends BaseModuleFragment {

    private PhotoViewPager mPhotoViewPager;
    private PhotoViewPagerAdapter mAdapter;
    /**
     * -1 means no index has been given yet. setPhotoContents moves the pager only when the value
     * is 0 or more.
     */
    private int mCurrentIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActionBar().setDisplayShowTitleEnabled(true);
        View view = inflater.inflate(R.layout.media_photo_view_pager, container, false);
        mPhotoViewPager = (PhotoViewPager) view.findViewById(R.id.photoViewPager);
        mPhotoViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Paging restores navigation that a tap hid, both the action bar and the captions.
                if (!getActionBar().isShowing()) {
                    getActionBar().show();
                }

                updateActionBarTitleForIndex(position);
                mAdapter.showAllCaptions();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        return view;
    }

    public void setPhotoContents(List<PhotoContent> photoContents) {
        PhotoViewPagerAdapter adapter = getAdapter();
        adapter.setPhotoContents(photoContents);
        // Applies an index that was set before the list arrived.
        if (mCurrentIndex > -1) {
            mPhotoViewPager.setCurrentItem(mCurrentIndex);
        }
    }

    public void setCurrentIndex(int index) {
        mCurrentIndex = index;
        // Before the adapter exists the index is only stored, and setPhotoContents applies it
        // later.
        if (mAdapter != null) {
            updateActionBarTitleForIndex(index);
            mPhotoViewPager.setCurrentItem(mCurrentIndex);
        }
    }

    private void updateActionBarTitleForIndex(int index) {
        // The title is 1-based: index 0 of 12 photos gives "1/12".
        getActionBar().setTitle(String.valueOf(index + 1) + "/" + mAdapter.getCount());
    }

    @Override
    public void onLowMemory() {
        // Halves the number of off-screen pages kept alive, so 4 becomes 2. A limit of 1 is left
        // unchanged.
        if (mPhotoViewPager.getOffscreenPageLimit() > 1) {
            mPhotoViewPager.setOffscreenPageLimit(mPhotoViewPager.getOffscreenPageLimit() / 2);
        }
        super.onLowMemory();
    }

    /**
     * Creates the adapter lazily on first use. It uses the child fragment manager because the
     * pages are nested fragments, and keeps one page on each side alive off-screen.
     */
    private PhotoViewPagerAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new PhotoViewPagerAdapter(getChildFragmentManager());
            mPhotoViewPager.setAdapter(mAdapter);
            mPhotoViewPager.setOffscreenPageLimit(1);
        }
        return mAdapter;
    }


    /**
     * Shows one photo with an optional caption. mNavShowing tracks whether the action bar and
     * caption should currently be visible.
     */
    public static class MediaPhotoViewDetailFragment extends BaseModuleFragment implements PhotoViewAttacher.OnPhotoTapListener {

        private static final String PHOTO_CONTENT = "photoContent";

        private PhotoContent mContent;
        private PhotoAssetImageView mPhotoView;
        private TextView mCaptionView;
        private boolean mNavShowing = true;

        public static MediaPhotoViewDetailFragment newInstance(PhotoContent photoContent) {
            MediaPhotoViewDetailFragment frag = new MediaPhotoViewDetailFragment();
            Bundle args = new Bundle();
            args.putParcelable(PHOTO_CONTENT, photoContent);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The photo comes from the fragment arguments, so it survives when the system
            // recreates the fragment. The views do not exist yet, so update does nothing here.
            mContent = getArguments() != null ? (PhotoContent) getArguments().getParcelable(PHOTO_CONTENT) : null;
            update();
        }

        public void setNavShowing(boolean navShowing) {
            mNavShowing = navShowing;
        }

        private void update() {
            // update runs from both onCreate and onCreateView but acts only once the content and
            // the views both exist. An asset id takes precedence over an external URL.
            if (mContent != null && mPhotoView != null) {
                if (!TextUtils.isEmpty(mContent.photoId)) {
                    mPhotoView.loadAsset(mContent.photoId);
                } else if (!TextUtils.isEmpty(mContent.externalUrl)) {
                    mPhotoView.loadExternalAsset(Uri.parse(mContent.externalUrl));
                }

                // Visibility is changed only when caption text exists, so a missing or empty
                // caption keeps the layout's default visibility.
                if (hasCaption()) {
                    mCaptionView.setText(mContent.caption.text);
                    if (mNavShowing) {
                        mCaptionView.setVisibility(View.VISIBLE);
                    } else {
                        mCaptionView.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.photo_with_caption, container, false);
            mPhotoView = (PhotoAssetImageView) view.findViewById(R.id.photoImageView);
            mPhotoView.setOnPhotoTapListener(this);
            mCaptionView = (TextView) view.findViewById(R.id.photoCaption);
            update();
            return view;
        }

        @Override
        public void onPhotoTap(View view, float x, float y) {
            // Each tap flips between hiding and showing both the action bar and any caption.
            if (mNavShowing) {
                if (getActionBar() != null) {
                    getActionBar().hide();
                }
                if (hasCaption()) {
                    mCaptionView.setVisibility(View.GONE);
                }
            } else {
                if (getActionBar() != null) {
                    getActionBar().show();
                }
                if (hasCaption()) {
                    mCaptionView.setVisibility(View.VISIBLE);
                }
            }
            mNavShowing = !mNavShowing;
        }

        private boolean hasCaption() {
            return mContent != null && mContent.caption != null && !TextUtils.isEmpty(mContent.caption.text);
        }
    }


    public static class PhotoViewPagerAdapter extends FragmentPagerAdapter {

        private List<PhotoContent> mPhotoContents;

        /**
         * Holds the live page fragments by position, so showAllCaptions can reach every attached
         * page.
         */
        private SparseArray<MediaPhotoViewDetailFragment> mFragmentCache = new SparseArray<>();

        public PhotoViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position;
            // reattached fragments are cached in instantiateItem.
            PhotoContent photo = mPhotoContents.get(position);
            MediaPhotoViewDetailFragment frag = MediaPhotoViewDetailFragment.newInstance(photo);
            mFragmentCache.put(position, frag);
            return frag;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // The cast relies on getItem producing only detail fragments.
            mFragmentCache.put(position, (MediaPhotoViewDetailFragment) item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Keeps the cache limited to attached pages, so destroyed pages are not updated.
            mFragmentCache.remove(position);
        }

        public void setPhotoContents(List<PhotoContent> photoContents) {
            mPhotoContents = photoContents;
            // Notifies the pager so it re-reads getCount and rebuilds its pages.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Zero until a list is set, so the pager shows no pages.
            return mPhotoContents != null ? mPhotoContents.size() : 0;
        }

        public void showAllCaptions() {
            for (int i = 0; i < mFragmentCache.size(); i++) {
                // A SparseArray is walked by index, and keyAt gives the page position stored at
                // each index.
                MediaPhotoViewDetailFragment frag = mFragmentCache.get(mFragmentCache.keyAt(i));
                if (frag != null) {
                    // Marks each cached page as showing navigation and redraws its caption.
                    frag.setNavShowing(true);
                    frag.update();
                }
            }
        }
    }
}
