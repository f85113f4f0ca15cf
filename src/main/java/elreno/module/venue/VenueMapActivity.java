/*
 * Shows the venue maps for the current venue. It fetches the venue's maps from the venue service
 * and collects their distinct categories by localized display name. With zero or one category it
 * shows a VenueMapFragment directly. With more, it shows a sorted VenueMapListFragment, and
 * choosing a category opens VenueMapDetailActivity with the venue id and that category. An empty
 * result, a service error, or a missing venue or id all end on the no-data view.
 */
package elreno.module.venue;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.venue.Venue;
import com.melrera.elreno.fan360.venue.VenueMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import elreno.ElrenoProxy;
import elreno.manager.ServiceManager;
import elreno.manager.VenueManager;
import elreno.module.ModuleActivity;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;
import elreno.util.LocalizedStringUtil;

public class VenueMapActivity extends ModuleActivity implements VenueMapListFragment.OnVenueMapCategorySelectedListener {

    private View mNoData;
    private View mFragmentContainer;

    private Venue mVenue;

    /**
     * Orders category terms by key. If either term or either key is null, it returns 0 and treats
     * the two as equal.
     */
    private Comparator<ReferenceTerm<String>> mAlphabetizeRefterms = new Comparator<ReferenceTerm<String>>() {
        @Override
        public int compare(ReferenceTerm<String> lhs, ReferenceTerm<String> rhs) {
            if ((lhs != null && rhs != null) && (lhs.key != null && rhs.key != null)) {
                return lhs.key.compareTo(rhs.key);
            }

            return 0;
        }
    };

    @Override
    public int getContentResourceID() {
        return R.layout.venue_map_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNoData = findViewById(R.id.noData);
        mFragmentContainer = findViewById(R.id.fragmentContainer);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The service callback, or the no-data view when no call is made, hides this progress indicator.
        showProgress();

        VenueManager venueManager = ElrenoProxy.getInstance().getVenueManager();
        if (venueManager != null) {
            mVenue = venueManager.getVenue();
            // A venue without an id makes no service call and falls through to showNoDataIcon.
            if (mVenue != null && !TextUtils.isEmpty(mVenue.id)) {
                ServiceManager.getDefault().getVenueService().getVenueMaps(mVenue.id, new ServiceCallback<List<VenueMap>>() {
                    @Override
                    public void onSuccess(List<VenueMap> result) {
                        // Results that arrive after the activity started finishing are ignored.
                        if (!isFinishing()) {
                            if (result != null && !result.isEmpty()) {
                                ArrayList<String> categories = new ArrayList<String>();
                                ArrayList<ReferenceTerm<String>> categoryRefs = new ArrayList<ReferenceTerm<String>>();

                                // pull out unique categories
                                for (VenueMap map : result) {
                                    // Example: maps whose categories read Food, Food and Restrooms
                                    // give categories [Food, Restrooms]. categoryRefs keeps the
                                    // first ReferenceTerm seen for each name, so duplicates are
                                    // judged by display text, not key.
                                    if (map.category != null && map.category.displays != null) {
                                        String category = LocalizedStringUtil.getString(map.category.displays);

                                        if (category != null && !categories.contains(category)) {
                                            categories.add(category);
                                            categoryRefs.add(map.category);
                                        }
                                    }
                                }

                                // With 0 or 1 distinct category there is nothing to pick, so the
                                // map fragment is shown straight away with a null category key and
                                // the venue id.
                                if (categories.isEmpty() || categories.size() == 1) {
                                    // No need for the list, lets get right to it
                                    Bundle arguments = new Bundle();
                                    arguments.putString(VenueMapDetailActivity.CATEGORY_KEY, null);
                                    arguments.putString(VenueMapDetailActivity.VENUE_ID, mVenue.id);
                                    VenueMapFragment venueMapFragment = new VenueMapFragment();
                                    venueMapFragment.setArguments(arguments);
                                    // commitAllowingStateLoss because this callback can arrive
                                    // after the activity saved its state.
                                    getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, venueMapFragment).commitAllowingStateLoss();
                                } else {
                                    // Sorting uses the keys, while uniqueness above used the
                                    // localized names.
                                    Collections.sort(categoryRefs, mAlphabetizeRefterms);
                                    hideProgress();

                                    Bundle args = new Bundle();
                                    // The sorted terms go to the list fragment under the
                                    // "categories" argument key.
                                    args.putParcelableArrayList("categories", categoryRefs);
                                    VenueMapListFragment mapListFragment = new VenueMapListFragment();
                                    mapListFragment.setArguments(args);
                                    // This activity receives the selection and opens the detail
                                    // screen.
                                    mapListFragment.setOnVenueMapCategorySelectedListener(VenueMapActivity.this);
                                    getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, mapListFragment).commitAllowingStateLoss();
                                }

                                hideProgress();
                            } else {
                                // An empty or null result gets the same no-data view as a service
                                // failure.
                                handleAnyError(null);
                            }
                        }
                    }

                    @Override
                    public boolean handleAnyError(TaskError reason) {
                        // Any service error ends here; returning true is the callback's answer for
                        // every error.
                        showNoDataIcon();
                        return true;
                    }
                }, true);
                // Returning skips showNoDataIcon; the callback now decides what is shown.
                return;
            }
        }
        showNoDataIcon();
    }

    protected void showNoDataIcon() {
        hideProgress();
        // The container is hidden so that the no-data view takes its place.
        mFragmentContainer.setVisibility(View.GONE);
        mNoData.setVisibility(View.VISIBLE);
    }

    @Override
    public void onVenueMapCategorySelected(String category) {
        Intent intent = new Intent(this, VenueMapDetailActivity.class);
        // mVenue is set whenever this runs, since the list fragment is only created after mVenue
        // passed its null and id checks.
        intent.putExtra(VenueMapDetailActivity.VENUE_ID, mVenue.id);
        intent.putExtra(VenueMapDetailActivity.CATEGORY_KEY, category);
        startActivity(intent);
    }
}
