/*
 * Builds a two-section navigation list: a favorites header, the favorite sports, a "more" header,
 * then the remaining sports. The remaining sports are those whose organizationId matches no
 * favorite. For example, with 2 favorites and 3 others the count is 7: header 0, favorites 1-2,
 * header 3, others 4-6. Sport rows are bound by MultisportNavAdapter, whose getView calls this
 * class's getItem. The account's default sport gets an extra right-hand icon.
 */
package elreno.module.multisport.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.organization.OrganizationRelationship;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import elreno.ElrenoProxy;
import elreno.util.MultisportUtil;

public class MultisportSplitAdapter extends MultisportNavAdapter {

	/**
	 * Header views are recognized by identity comparison of their tag with this constant.
	 */
	private static final String HEADER_TAG = "Header Tag";
	/**
	 * HEADER is both the first header's position and the view-type value for headers.
	 */
	private static final int HEADER = 0;
	private static final int ROW = 1;
	
	/**
	 * The lists start empty so that getCount and getItem work before the setters are called.
	 */
	private List<OrganizationRelationship> mFavorited = Collections.emptyList();
	private List<OrganizationRelationship> mSports = Collections.emptyList();
	private List<OrganizationRelationship> mNonFavorited = Collections.emptyList();

	private Drawable mDefaultDrawable;
	private LayoutInflater mLayoutInflater;
	private int mHeaderHeight;

	public MultisportSplitAdapter(final Context context, final int resource, final List<OrganizationRelationship> objects) {
		super(context, resource, objects);
		mLayoutInflater = LayoutInflater.from(context);
		
		Resources res = context.getResources();
		mHeaderHeight = res.getDimensionPixelSize(R.dimen.multisport_list_header_height);
		mDefaultDrawable = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.ms_nav_default));
	}

	/**
	 * The non-favorites list is rebuilt when sports are set, or when favorites are set while
	 * sports are non-empty. Otherwise mNonFavorited keeps its last value.
	 */
	public void setSports(final List<OrganizationRelationship> sports) {
		this.mSports = sports;
		// A null favorites list means the non-favorites list is not rebuilt.
		if (mFavorited != null) {
			parseNonFavorited();
		}
	}

	public void setFavoriteSports(final List<OrganizationRelationship> favorites) {
		this.mFavorited = favorites;
		// With no sports, mNonFavorited keeps its previous value.
		if (mSports != null && !mSports.isEmpty()) {
			parseNonFavorited();
		}
	}

	/**
	 * Checks each sport against every favorite and keeps the sports' order.
	 */
	private void parseNonFavorited() {
		final List<OrganizationRelationship> nonFavorited = new ArrayList<OrganizationRelationship>();
		for (OrganizationRelationship org : mSports) {
			boolean found = false;
			for (OrganizationRelationship fav : mFavorited) {
				if (org.organizationId.equals(fav.organizationId)) {
					found = true;
					break;
				}
			}

			if (!found) {
				nonFavorited.add(org);
			}
		}
		mNonFavorited = nonFavorited;
	}

	@Override
	public int getItemViewType(final int position) {
		// Headers sit at 0 and at favorites+1; with 2 favorites, these are positions 0 and 3.
		return (position == HEADER || position == mFavorited.size()+1) ? 0 : 1;
	}

	public int getItemViewTypeCount() {
		return 2;
	}

	@Override
	public int getViewTypeCount() {
		return getItemViewTypeCount();
	}

	@Override
	public int getCount() {
		// Counts the first header and the favorites; the second header and its rows are added only
		// when non-favorites exist.
		int count = mFavorited.size() + 1;
		if (!mNonFavorited.isEmpty()) {
			count += mNonFavorited.size() + 1;
		}
		return count;
	}

	@Override
	public OrganizationRelationship getItem(final int position) {
		OrganizationRelationship value;
		if (position == HEADER || position == mFavorited.size()+1) {
			value = null;
		} else if (position <= mFavorited.size()) {
			value = mFavorited.get(position - 1);
		} else {
			// Skips both headers and the favorites; with 2 favorites, position 4 maps to index 0.
			value = mNonFavorited.get(position - mFavorited.size() - 2);
		}
		return value;
	}
	
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View view;
		switch (getItemViewType(position)) {
			case HEADER: {
				TextView header;
				// A header is reused only if its tag is the HEADER_TAG constant itself.
				if (convertView != null && convertView instanceof TextView && convertView.getTag() != null && convertView.getTag() == HEADER_TAG ) {
					view = header = (TextView) convertView;
				} else {
					view = header = (TextView) mLayoutInflater.inflate(R.layout.drawer_menu_group_list_row, parent, false);
					header.setTag(HEADER_TAG);
					// The inflated row has layout params because it was inflated against the
					// parent, so its height can be fixed here.
					header.getLayoutParams().height = mHeaderHeight;
					
					header.setPadding(header.getPaddingLeft(), 
							header.getPaddingTop(), 
							getContext().getResources().getDimensionPixelOffset(R.dimen.normal_view_margin), 
							header.getPaddingBottom());				
				}
				// Only the favorites header gets the settings icon and a touch highlight; the
				// second header has a plain black background.
				if (position == HEADER) {
					header.setText(R.string.multisport_favorites_header);
					header.setBackgroundResource(R.drawable.black_touch_highlight);
					header.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.settings_icon, 0);
				} else {
					header.setText(R.string.multisport_more_header);
					header.setBackgroundColor(Color.BLACK);
					header.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}				
			}
			break;
			case ROW:
				// The superclass calls this class's getItem, so it binds the split-list entry, not
				// the backing list.
				TextView row = (TextView) super.getView(position, convertView, parent);
				view = row;
				// Looked up on every row bind and compared by mnemonic.
				OrganizationRelationship defaultSport = MultisportUtil.getDefaultSport(ElrenoProxy.getInstance().getAccountManager().getAccount());
				OrganizationRelationship value = getItem(position);
				if (value != null && value.mnemonic.equals(defaultSport.mnemonic)) {
		            Drawable[] drawables = row.getCompoundDrawables();
		            // Keeps the left, top and bottom drawables and puts the default marker on the
		            // right.
		            row.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], mDefaultDrawable, drawables[3]);
				}
				break;
			default:
				// Only reached for a type other than 0 or 1, which getItemViewType never returns.
				view = new View(getContext());
				break;
		}
		return view;
	}
	
}
