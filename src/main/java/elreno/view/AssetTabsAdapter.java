/*
 * Tab adapter whose pages are labelled by an icon asset id rather than by text. Pages are added
 * through the TabsAdapter methods, and getPageIconAssetId reads the stored asset id back for the
 * tab strip.
 */
package elreno.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

/**
 * Tabs adapter for tabs that associate each fragment with an icon asset.
 */
public class AssetTabsAdapter extends TabsAdapter implements PagerSlidingTabStrip.AssetTabProvider {

    public AssetTabsAdapter(Fragment parent) {
        super(parent);
    }

    public AssetTabsAdapter(Fragment parent, PagerSlidingTabStrip tabs) {
        super(parent, tabs);
    }

    public AssetTabsAdapter(FragmentActivity parent, PagerSlidingTabStrip tabs) {
        super(parent, tabs);
    }

    @Override
    public void addPage(String assetId, Fragment fragment) {
        // Passes an empty string and 0 for the leading arguments, so the asset id is the page's
        // only label.
        addPage("", 0, assetId, fragment);
    }

    public void addPage(String assetId, Fragment fragment, int position) {
        addPage("", 0, assetId, fragment, position);
    }

    @Override
    public String getPageIconAssetId(int position) {
        FragmentWithArgs frag = mFragments.get(position);
        // A null or empty asset id comes back as "", so the tab strip never receives null.
        return (!TextUtils.isEmpty(frag.assetId)) ? frag.assetId : "";
    }
}
