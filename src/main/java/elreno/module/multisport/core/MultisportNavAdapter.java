/*
 * Binds organizations to TextView rows for navigation and highlights the row whose organizationId
 * equals the configuration manager's current organization id, using a brand background and the
 * selected state. Recycled views skip rebinding when they already show the same organization in
 * the same selection state. New views get extra left and icon padding once, when first built.
 */
package elreno.module.multisport.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.organization.OrganizationRelationship;

import java.util.List;

import elreno.ElrenoProxy;

public class MultisportNavAdapter extends ArrayAdapter<OrganizationRelationship> {

	private int mLeftPadding;
	private int mDrawablePadding;
	private Resources mResources;

	public MultisportNavAdapter(final Context context, final int resource, final List<OrganizationRelationship> objects) {
		super(context, resource, objects);
		mLeftPadding = context.getResources().getDimensionPixelSize(R.dimen.multisport_list_sport_left_padding);
		mDrawablePadding = context.getResources().getDimensionPixelSize(R.dimen.multisport_list_drawable_padding);
		mResources = context.getResources();
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		TextView view;
		// Only tagged TextViews are reused directly. Other views go through ArrayAdapter and get
		// their padding here, once.
		if (convertView != null && convertView.getTag() != null && convertView instanceof TextView) {
			view = (TextView) convertView;
		} else {
			view = (TextView) super.getView(position, convertView, parent);
			view.setPadding(mLeftPadding, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
			view.setCompoundDrawablePadding(mDrawablePadding);
		}

		final OrganizationRelationship org = getItem(position);
		final boolean selected = org.organizationId.equals(ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId());
				
		if (view.getTag() != null && view.getTag() instanceof OrganizationRelationship) {
			final OrganizationRelationship tag = (OrganizationRelationship) view.getTag();
			// Skips rebinding when the row shows the same organization and its selected flag is
			// unchanged. When the current organization changes, both the old and the new rows
			// differ and are rebuilt.
			if (tag != null && tag.organizationId.equals(org.organizationId) && selected == view.isSelected()) {
				return view;
			}
		}
		
		// mutate gives this drawable its own state, so clearing its color filter does not affect
		// other drawables.
		Drawable icon = new BitmapDrawable(mResources, BitmapFactory.decodeResource(mResources, org.getIconResourceId())).mutate();
		icon.clearColorFilter();
		
		view.setText(org.name);
		if (selected) {
			view.setBackgroundResource(R.drawable.brand_touch_highlight);
			view.setSelected(true);
		} else {
			view.setBackgroundResource(R.drawable.default_touch_highlight);
			view.setSelected(false);
		}

		// The tag is what the early return above compares against on the next bind.
		view.setTag(org);

		view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
	
		return view;
	}
}
