/*
 * A tabs adapter whose pages give the tab strip an icon resource. addPage passes the icon id with
 * two empty strings to the base addPage.
 */
package elreno.view;

import android.support.v4.app.Fragment;

public class IconTabsAdapter extends TabsAdapter implements PagerSlidingTabStrip.IconTabProvider {
	public IconTabsAdapter(Fragment fragment) {
		super(fragment);
	}

	public IconTabsAdapter(Fragment fragment, PagerSlidingTabStrip tabs) {
		super(fragment, tabs);
	}
	
	public void addPage(int intrinsicIconId, Fragment fragment) {
		addPage("", intrinsicIconId, "", fragment);
	}

	@Override
	public int getPageIconResId(int position) {
		TabsAdapter.FragmentWithArgs frag = mFragments.get(position);
		// Ids of zero or below are reported as 0.
		return frag.resId > 0 ? frag.resId : 0;
	}
}
