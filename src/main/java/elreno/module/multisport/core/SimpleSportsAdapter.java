/*
 * Binds organizations to rows of TextView type T, showing each organization's name and its icon
 * tinted with the call-to-action color. Each row keeps its organization as a tag. A recycled view
 * is reused when its class fits T and it has a tag, and rebinding is skipped when the tag already
 * has the same id. Subclasses can style new views through initView, which runs once per new view,
 * and can change the icon through getDrawable.
 */
package elreno.module.multisport.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.organization.OrganizationRelationship;

import java.util.List;

public class SimpleSportsAdapter<T extends TextView> extends ArrayAdapter<OrganizationRelationship> {

	private Resources mResources;
	private int mFilterColor;
	private int mDensity;
	private int mDrawablePadding;
	/**
	 * Used to check whether a recycled view can be cast to T.
	 */
	private Class<T> mClazz;
	
	public SimpleSportsAdapter(Context context, int resource,
			List<OrganizationRelationship> objects, Class<T> clazz) {
		super(context, resource, objects);
		mResources = context.getResources();
		mFilterColor = mResources.getColor(R.color.call_to_action_color);
		mDensity = mResources.getDisplayMetrics().densityDpi;
		mDrawablePadding = getResources().getDimensionPixelOffset(R.dimen.multisport_list_small_drawable_padding);
		mClazz = clazz;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		T view;
		OrganizationRelationship org = getItem(position);
		
		// This holds when the recycled view's class is T's class or a superclass of it.
		if (convertView != null && convertView.getClass().isAssignableFrom(mClazz) && convertView.getTag() != null) {
			view = (T) convertView;
		} else {
			// New or untagged views are built by ArrayAdapter and styled once by initView.
			view = (T) super.getView(position, convertView, parent);
			initView(view);
		}

		if (org != null && view.getTag() != null && view.getTag() instanceof OrganizationRelationship) {
			OrganizationRelationship tag = (OrganizationRelationship) view.getTag();
			// An empty or missing tag id always forces a rebind.
			if (!TextUtils.isEmpty(tag.id) && tag.id.equals(org.id)) {
				return view;
			}
		}
		
		// A null org gives a null icon, which removes the icon while leaving the old text in
		// place.
		view.setCompoundDrawablesWithIntrinsicBounds(getDrawable(org), null, null, null);
		if (org != null) {
			view.setText(org.name);			
		}

		view.setTag(org);

		return view;
	}

	
	protected int getFilterColor() {
		return mFilterColor;
	}
	
	protected Resources getResources() {
		return mResources;
	}
	
	protected int getDensity() {
		return mDensity;
	}
	
	protected void initView(T view) {
		view.setCompoundDrawablePadding(mDrawablePadding);
		view.setBackgroundResource(R.drawable.default_touch_highlight);
	}
	
	protected Drawable getDrawable(OrganizationRelationship org) {
		Drawable icon = null;
		// A zero resource id means the organization has no icon.
		if (org != null && org.getIconResourceId() != 0) {
			icon = new BitmapDrawable(mResources, BitmapFactory.decodeResource(mResources, org.getIconResourceId()));
			// SRC_IN paints the icon's opaque pixels in the filter color.
			icon.setColorFilter(mFilterColor, PorterDuff.Mode.SRC_IN);
		}
		return icon;
	}
	
}
