/*
 * Adapter for a row of venue map category filter icons. Each item is a PoiCategoryTypeCode drawn
 * as an image in the given layout. The active category uses its active drawable and the others
 * their normal drawable. setActiveCategory stores the choice and redraws the list.
 */
package elreno.module.venue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.enums.PoiCategoryTypeCode;

import java.util.List;

public class VenueMapFiltersAdapter extends ArrayAdapter<PoiCategoryTypeCode> {

    /**
     * Layout resource for each item; it must contain an ImageView with id venueMapFilter.
     */
    private int mLayout;
    private PoiCategoryTypeCode mActiveCategory;

    public VenueMapFiltersAdapter(Context context, int resource, List<PoiCategoryTypeCode> objects) {
        super(context, resource, objects);
        mLayout = resource;
    }

    public void setActiveCategory(PoiCategoryTypeCode category) {
        mActiveCategory = category;
        // Redraws every visible item so the old and new active icons swap looks.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new view is inflated only when there is no recycled one. Recycled views are
            // reused, and their icon is always set again below.
            convertView = LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        }

        ImageView icon = (ImageView) convertView.findViewById(R.id.venueMapFilter);
        PoiCategoryTypeCode category = getItem(position);
        int iconResource;
        // Enum identity check; a null active category matches no item.
        if (category == mActiveCategory) {
            iconResource = getIconSelectedResource(category);
        } else {
            iconResource = getIconUnselectedResource(category);
        }

        icon.setImageResource(iconResource);
        return convertView;
    }

    private int getIconSelectedResource(PoiCategoryTypeCode category) {
        switch (category) {
            case DINING: return R.drawable.venue_map_food_btn_active;
            case GUEST_SERVICES: return R.drawable.venue_map_guest_services_btn_active;
            case RESTROOMS: return R.drawable.venue_map_restrooms_btn_active;
            case ATMS: return R.drawable.venue_map_atm_btn_active;
            case SHOPPING: return R.drawable.venue_map_shopping_btn_active;
        }

        // Any category other than the five listed gives resource 0 here.
        return 0;
    }

    private int getIconUnselectedResource(PoiCategoryTypeCode category) {
        switch (category) {
            case DINING: return R.drawable.venue_map_food_btn;
            case GUEST_SERVICES: return R.drawable.venue_map_guest_services_btn;
            case RESTROOMS: return R.drawable.venue_map_restrooms_btn;
            case ATMS: return R.drawable.venue_map_atm_btn;
            case SHOPPING: return R.drawable.venue_map_shopping_btn;
        }

        // Same five categories as above, mapped to their unselected drawables; any other category
        // gives 0.
        return 0;
    }
}
