/*
 * Shows a venue's maps as switchable levels on a VenueMapView, with category filters and a legend.
 * After the views are built, loadMapsByCategory fetches the maps for mVenueId and mCategoryKey.
 * setVenueMaps then sorts them and hands them to the view, and initializeLevels fills the levels
 * drop-down and loads the first level's bitmap. Later level changes pass through the view's
 * level-changed listener, which refreshes filters and title before fetching that level's bitmap.
 * Filter choice, legend content and map highlighting all share mActiveCategory, and
 * setActiveCategory keeps them in step.
 */
package elreno.module.venue;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.PoiCategoryTypeCode;
import com.melrera.elreno.fan360.enums.PoiSubCategoryTypeCode;
import com.melrera.elreno.fan360.venue.PointOfInterest;
import com.melrera.elreno.fan360.venue.VenueMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import elreno.manager.ServiceManager;
import elreno.module.BaseModuleFragment;
import elreno.module.venue.map.VenueMapImage;
import elreno.module.venue.map.VenueMapService;
import elreno.module.venue.map.VenueMapServiceProvider;
import elreno.module.venue.map.VenueMapUtil;
import elreno.module.venue.view.VenueMapView;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;
import elreno.util.ActionBarHelper;
import elreno.util.LocalizedStringUtil;

public class VenueMapFragment extends BaseModuleFragment implements
		View.OnClickListener {

	public static final String TAG = "VenueMapFragment";

	/**
	 * Argument keys read by parseArguments; both values are needed before any maps can be loaded.
	 */
	public static final String CATEGORY_KEY = "mCategoryKey";
	public static final String VENUE_ID = "mVenueId";

	private View mVenueMapParent;
	private VenueMapView mVenueMapView;
	private RelativeLayout mLevelsButton;
	private RelativeLayout mFiltersButton;
	private ListView mLevelsList;
	private ListView mFiltersList;
	private boolean mIsFiltersOpen = false;
	private boolean mIsLevelsOpen = false;
	/**
	 * Set only once the first level's bitmap has been applied; onResume does nothing to the map
	 * until then.
	 */
	private boolean mInitialized = false;
	/**
	 * Suppresses the progress indicator on the first non-callback level switch only.
	 */
	private boolean mIsFirst = true;
	private LinearLayout mMapLegend;
	/**
	 * Index into the sorted mMaps list, also used as the position in the levels drop-down.
	 */
	private int mCurrentLevel = 0;

	private List<VenueMap> mMaps;
	private String mCategoryKey;
	private String mVenueId;
	/**
	 * Categories present on the current level; the filters list only opens when this is non-empty.
	 */
	private HashSet<PoiCategoryTypeCode> mFiltersAvailable = new HashSet<PoiCategoryTypeCode>();
	private PoiCategoryTypeCode mActiveCategory;
	private Resources mRes;
	private ImageView mLevelsIcon;
	private ImageView mFiltersIcon;

	/**
	 * For each available category, the distinct sub-categories found among its points of interest,
	 * used to build legend rows.
	 */
	private HashMap<PoiCategoryTypeCode, Map<PoiSubCategoryTypeCode, ReferenceTerm<PoiSubCategoryTypeCode>>> mLegendMap;
	/**
	 * Category to re-apply once a newly chosen level's bitmap arrives, since it is cleared while
	 * that level loads.
	 */
	private PoiCategoryTypeCode mPreviousActiveCategory;
	/**
	 * Set when a bitmap load had to close an open filters list, so the success callback reopens
	 * it.
	 */
	protected boolean mReopenFilters;

	private Comparator<VenueMap> mSortVenueMapByDisplayOrder = new Comparator<VenueMap>() {
		@Override
		public int compare(VenueMap venueMap, VenueMap t1) {
			// When either displayOrder is null the pair counts as equal; Collections.sort is
			// stable, so such maps keep their incoming relative order.
			return (venueMap.displayOrder != null && t1.displayOrder != null) ? venueMap.displayOrder.compareTo(t1.displayOrder) : 0;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is passed so the cache is not tied to this fragment's activity.
		VenueMapUtil.initCache(getActivity().getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.venue_map_fragment, container,
				false);

		mVenueMapView = (VenueMapView) v.findViewById(R.id.venueMapView);
		mFiltersButton = (RelativeLayout) v.findViewById(R.id.filtersButton);
		mLevelsButton = (RelativeLayout) v.findViewById(R.id.levelsButton);
		mLevelsIcon = (ImageView) v.findViewById(R.id.levelsIcon);
		mFiltersIcon = (ImageView) v.findViewById(R.id.filtersIcon);
		mMapLegend = (LinearLayout) v.findViewById(R.id.mapLegend);
		mVenueMapParent = v.findViewById(R.id.venueMapParent);

		// Must run after the lookups above, because afterViews attaches lists to these buttons and
		// starts loading.
		afterViews();

		return v;
	}

	@Override
	public void parseArguments(Bundle arguments) {
		super.parseArguments(arguments);
		// If either key is present both are read, so the missing one becomes null.
		if (arguments != null
				&& (arguments.containsKey(CATEGORY_KEY) || arguments
						.containsKey(VENUE_ID))) {
			mCategoryKey = arguments.getString(CATEGORY_KEY);
			mVenueId = arguments.getString(VENUE_ID);
		}
	}

	private void afterViews() {
		showProgress();

		mLevelsButton.setOnClickListener(this);
		mFiltersButton.setOnClickListener(this);

		mLevelsList = new ListView(getActivity());
		mLevelsList.setDivider(null);
		mLevelsList.setSelector(new ColorDrawable(0));
		RelativeLayout.LayoutParams levelsParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The drop-down lives inside the button's RelativeLayout, placed under its icon, and
		// starts hidden.
		levelsParams.addRule(RelativeLayout.BELOW, mLevelsIcon.getId());
		mLevelsList.setLayoutParams(levelsParams);
		mLevelsButton.addView(mLevelsList);
		mLevelsList.setVisibility(View.GONE);

		mFiltersList = new ListView(getActivity());
		mFiltersList.setDivider(null);
		mFiltersList.setSelector(new ColorDrawable(0));
		if (mRes == null) {
			mRes = getResources();
		}

		// Width is the ATM button drawable's intrinsic width plus 20 px, e.g. 80 px gives a 100 px
		// list.
		RelativeLayout.LayoutParams filtersParams = new RelativeLayout.LayoutParams(
				mRes.getDrawable(R.drawable.venue_map_atm_btn)
						.getIntrinsicWidth() + 20,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		filtersParams.addRule(RelativeLayout.BELOW, mFiltersIcon.getId());
		mFiltersList.setLayoutParams(filtersParams);
		mFiltersButton.addView(mFiltersList);
		mFiltersList.setVisibility(View.GONE);

		// Loading starts here, so arguments must already be parsed when the view is created.
		loadMapsByCategory(mCategoryKey);
	}

	@Override
	public void onResume() {
		super.onResume();
		// No maps yet means the first load has not succeeded; it is retried only when both keys
		// are known.
		if (mMaps == null) {
			if (mCategoryKey != null && mVenueId != null) {
				loadMapsByCategory(mCategoryKey);
			}
		} else {
			if (mRes == null) {
				mRes = getResources();
			}
			// onPause clears the bitmap, so after a resume the current level is re-selected to
			// trigger a reload; if the image survived, only the title is restored.
			if (isValid() && mInitialized && !mVenueMapView.isImageLoaded()) {
				setCurrentLevel(mCurrentLevel);
			} else if (isValid() && mInitialized) {
				updateActionBar();
			}
		}
	}

	private void updateActionBar() {
		if(getActionBar() != null && mVenueMapView != null && mVenueMapView.getCurrentMap() != null) {
			ActionBarHelper.setTitle(getActivity(), LocalizedStringUtil.getString(mVenueMapView.getCurrentMap().name));
		}
	}

	@Override
	public void onPause() {
		// Clearing the bitmap and active category here is why onResume reloads the level.
		ActionBarHelper.setTitle(getActivity(), "");
		mVenueMapView.clearBitmap();
		setActiveCategory(null);
		super.onPause();
	}

	private void loadMapsByCategory(String categoryKey) {
		showProgress();

		// Without a venue id there is nothing to request, so a generic error is shown at once.
		if (mVenueId == null) {
			showStatusError(R.string.status_msg_generic_error);
		} else {
			ServiceManager.getDefault().getVenueService()
					.getVenueMapsByCategory(mVenueId, categoryKey, new ServiceCallback<List<VenueMap>>() {

				@Override
				public void onSuccess(List<VenueMap> result) {
					if (isValid()) {
						hideProgress();
						// A null or empty list is treated as a failure and routed through the same
						// error display.
						if(result != null && !result.isEmpty()) {
							setVenueMaps(result);
						} else {
							handleAnyError(null);
						}
					}
				}

				@Override
				public boolean handleAnyError(TaskError error) {
					showStatusError(R.string.status_msg_generic_error);
					return true;
				}
			});
		}
	}

	public void setVenueMaps(List<VenueMap> aMaps) {
		// Ensure the maps are sorted according to their displayOrder
		Collections.sort(aMaps, mSortVenueMapByDisplayOrder);
		mMaps = aMaps;
		// The levels button is shown only for two or more maps; nothing here hides it again.
		if (mMaps.size() > 1) {
			mLevelsButton.setVisibility(View.VISIBLE);
		}

		mVenueMapView.setOnBackgroundChangedListener(new VenueMapView.OnBackgroundChangedListener() {

			@Override
			public void onBackgroundChanged(int color) {
				mVenueMapParent.setBackgroundColor(color);
			}

		});

		mVenueMapView
				.setOnLevelChangedListener(new VenueMapView.OnLevelChangedListener() {

					@Override
					public void onLevelChanged(VenueMap currentMap) {

						if(isValid()) {
							// Filters, legend and title are refreshed for the new map before its
							// bitmap is requested.
							updateUiForLevel();
						}

						 int index = findVenueMapIndexById(currentMap.id);

						// Passing true fetches the bitmap for the level the view reports; init
						// stays false, so mInitialized is left alone.
						setCurrentLevel(index, true);
					}

				});

		mVenueMapView.setVenueMaps(mMaps);
		initializeLevels();
	}

	/**
	 * Linear search returning the position of the first map whose id equals the argument, or -1
	 * when none does.
	 */
	protected int findVenueMapIndexById(String id) {
		for(VenueMap aVenueMap : mMaps) {
			if (aVenueMap.id.equals(id)) {
				return mMaps.indexOf(aVenueMap);
			}
		}

		return -1;
	}

	private void showLegend(PoiCategoryTypeCode poiFilter) {
		mMapLegend.removeAllViews();
		// A null filter means no category is active, so the emptied legend is hidden.
		if (poiFilter == null) {
			mMapLegend.setVisibility(View.INVISIBLE);
		} else {
			final int textSize = mRes
					.getDimensionPixelSize(R.dimen.venue_map_legend_key_text_size);
			final int paddingLeft = mRes
					.getDimensionPixelOffset(R.dimen.venue_map_legend_entry_padding_left);
			final int paddingRight = mRes
					.getDimensionPixelOffset(R.dimen.venue_map_legend_entry_padding_right);
			final int paddingTop = mRes
					.getDimensionPixelOffset(R.dimen.venue_map_legend_entry_padding_top);
			final int paddingBottom = mRes
					.getDimensionPixelOffset(R.dimen.venue_map_legend_entry_padding_bottom);

			Map<PoiSubCategoryTypeCode, ReferenceTerm<PoiSubCategoryTypeCode>> legendForCurrentFilter = mLegendMap
					.get(poiFilter);

			// When the category has no legend entry, the legend stays empty and its visibility is
			// left as it was.
			if (legendForCurrentFilter != null) {

				for (ReferenceTerm<PoiSubCategoryTypeCode> legendEntry : legendForCurrentFilter
						.values()) {
					TextView text = new TextView(getActivity());
					text.setText(LocalizedStringUtil
							.getString(legendEntry.displays));
					text.setTextColor(Color.WHITE);
					text.setPadding(paddingLeft, paddingTop, paddingRight,
							paddingBottom);
					text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					// The sub-category icon sits above the label; a 0 resource id from
					// getDrawableForLegend means no icon.
					text.setCompoundDrawablesWithIntrinsicBounds(0,
							getDrawableForLegend(legendEntry.key), 0, 0);
					mMapLegend.addView(text);
				}

				mMapLegend.setVisibility(View.VISIBLE);
			}
		}

	}

	private void updateLegendMap(Collection<PoiCategoryTypeCode> activeCategories) {
		// The map is rebuilt from scratch each time. The legend is hidden when the active category
		// is not among the current level's categories, which includes a null active category.
		mLegendMap = new HashMap<PoiCategoryTypeCode, Map<PoiSubCategoryTypeCode, ReferenceTerm<PoiSubCategoryTypeCode>>>();

		// Show or hide the legend based on the view's active category
		if (activeCategories.isEmpty()
				|| !activeCategories.contains(mActiveCategory)) {
			hideLegend();
		} else {
			unhideLegend();
		}

		for (PoiCategoryTypeCode key : mFiltersAvailable) {
			Collection<PointOfInterest> foundPois = mVenueMapView
					.getPoIsByCategory(key);

			Map<PoiSubCategoryTypeCode, ReferenceTerm<PoiSubCategoryTypeCode>> keySeen = new HashMap<PoiSubCategoryTypeCode, ReferenceTerm<PoiSubCategoryTypeCode>>();

			// Points of interest without a sub-category code or key are skipped. For repeated keys
			// only the first ReferenceTerm is kept, so each sub-category yields one legend row.
			for (PointOfInterest aPointOfInterest : foundPois) {
				if (aPointOfInterest.subCategoryCode != null
						&& aPointOfInterest.subCategoryCode.key != null) {
					PoiSubCategoryTypeCode poiSubCat = aPointOfInterest.subCategoryCode.key;
					if (keySeen.get(poiSubCat) == null) {
						keySeen.put(poiSubCat,
								aPointOfInterest.subCategoryCode);
					}
				}
			}

			mLegendMap.put(key, keySeen);
		}
	}

	private void unhideLegend() {
		mMapLegend.setVisibility(View.VISIBLE);
	}

	private void hideLegend() {
		mMapLegend.setVisibility(View.INVISIBLE);
	}

	private int getDrawableForLegend(PoiSubCategoryTypeCode key) {
		switch (key) {
		case ATM:
			return R.drawable.venue_map_atm_key;
		case CONCESSION:
			return R.drawable.venue_map_concessions_key;
		case ELEVATOR:
			return R.drawable.venue_map_elevator_key;
		case ESCALATOR:
			return R.drawable.venue_map_escalator_key;
		case FAMILY_RESTROOM:
			return R.drawable.venue_map_family_restroom_key;
		case FIRST_AID:
			return R.drawable.venue_map_first_aid_key;
		case FOOD:
			return R.drawable.venue_map_food_key;
		case HANDICAP:
			return R.drawable.venue_map_handicap_key;
		case INFO:
			return R.drawable.venue_map_info_key;
		case LIQUOR:
			return R.drawable.venue_map_liquor_key;
		case MENS_RESTROOM:
			return R.drawable.venue_map_mens_restroom_key;
		case SECURITY:
			return R.drawable.venue_map_security_key;
		case SHOPPING:
			return R.drawable.venue_map_shopping_key;
		case STAIRS:
			return R.drawable.venue_map_stairs_key;
		case WOMENS_RESTROOM:
			return R.drawable.venue_map_womens_restroom_key;
		default:
			// Sub-categories without a dedicated key image get 0, which shows the label without an
			// icon.
			return 0;
		}
	}

	private void initializeLevels() {

        // Old levels are cleared first because setVenueMaps can run again after a reload.
        if(mLevelsList.getAdapter() != null) {
            ((VenueMapLevelsAdapter) mLevelsList.getAdapter()).clear(); // Remove existing levels
        }

		List<String> levels = new ArrayList<String>();
		int maxWidthPx = 0;
        // Labels are measured at the same text size the rows use, so the list can be sized to the
        // widest name.
        TextPaint textPaint = new TextView(getActivity()).getPaint();
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.venue_map_level_text_size));
		for (VenueMap aVenueMap : mMaps) {
            String name = LocalizedStringUtil.getString(aVenueMap.name);
			levels.add(name);
            int textWidthPx = (int) textPaint.measureText(name);
            if(textWidthPx > maxWidthPx) {
                    maxWidthPx = textWidthPx;
            }
		}

        final int PADDING = 40;
		// List width is the widest measured name plus 40 px, e.g. a 120 px name gives a 160 px
		// list.
		mLevelsList.getLayoutParams().width = maxWidthPx + PADDING;
		mLevelsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Re-selecting the current level only closes the list. A real change stores the
				// active category for restoring and clears it while the new level loads.
				if (mCurrentLevel != position) {
					setCurrentLevel(position);
					mPreviousActiveCategory = mActiveCategory;
					setActiveCategory(null);
				}
				closeLevelsList();
			}
		});
		mLevelsList.setAdapter(new VenueMapLevelsAdapter(getActivity(),
				R.layout.venue_map_level, levels));
		// The first level is loaded directly with init true, which marks the fragment initialized
		// after its bitmap arrives.
		setCurrentLevel(0, true, true);
	}

	private void setCurrentLevel(int levelIndex, boolean fromCallback, final boolean init) {
		if (mMaps == null || mMaps.isEmpty()) {
			return;
		}

		mCurrentLevel = levelIndex;

		// The callback path fetches a bitmap sized to the screen. The other path only tells the
		// view which map to show and clears the old bitmap.
		if (fromCallback) {
			showProgress();
			VenueMap currentVenueMap = getMapForLevel(levelIndex);
			String assetId = currentVenueMap.getPrimaryExternalAssetId();
			int reqHeight = getActivity().getResources().getDisplayMetrics().heightPixels;
			int reqWidth = getActivity().getResources().getDisplayMetrics().widthPixels;

			// An open filters list is closed during the load and flagged for reopening, and the
			// button is disabled until the bitmap arrives.
			if (mIsFiltersOpen) {
				filtersButtonClicked();
				mReopenFilters = true;
			}
			mFiltersButton.setEnabled(false);

			VenueMapService mService = new VenueMapServiceProvider();

			// The requested level is captured so a result arriving after the user picked another
			// level is ignored.
			final int level = mCurrentLevel;
			mService.getVenueMapBitmap(assetId, reqHeight, reqWidth, new ServiceCallback<VenueMapImage>() {

				@Override
				public void onSuccess(VenueMapImage result) {

					if (isValid()) {
						hideProgress();
						mFiltersButton.setEnabled(true);
						if (mReopenFilters) {
							filtersButtonClicked();
							mReopenFilters = false;
						}
						if (isValid()) {
							// Only a result for the still-current level is applied; a null image
							// or bitmap shows an error instead.
							if (mCurrentLevel == level) {
								if (result == null || result.bitmap == null) {
									showStatusError(R.string.status_msg_generic_error);
									return;
								}
								mVenueMapView.setVenueMap(result);
								// Restores the category saved when the level was changed, then
								// forgets it so it is applied only once.
								setActiveCategory(mPreviousActiveCategory);
								mPreviousActiveCategory = null;
								if (init) {
									mInitialized = true;
									updateUiForLevel();
								}
							}
						}
					}

				}

				@Override
				public boolean handleAnyError(TaskError error) {
					if (isValid()) {
						showStatusError(R.string.status_msg_generic_error);
					    error.printStackTrace();
					}
					return false;
				}

				@Override
				public void onComplete() {
					// Hides progress again after success or error.
					hideProgress();
				}
			});
		} else {
			mVenueMapView.clearBitmap();
			mVenueMapView.setCurrentMap(mCurrentLevel);
			// Progress is skipped on the first call of this path and shown on all later ones.
			if (!mIsFirst) {
				showProgress();
			}
			mIsFirst = false;
		}
	}

	private VenueMap getMapForLevel(int levelIndex) {
		return mMaps.get(levelIndex);
	}

	private void updateUiForLevel() {
		Collection<PoiCategoryTypeCode> availableCategories = mVenueMapView
				.getCurrentCategories();

		// The filters button appears only when the current map reports at least one category.
		if ((availableCategories == null) || (availableCategories.size() == 0)) {
			mFiltersButton.setVisibility(View.GONE);
		} else {
			mFiltersButton.setVisibility(View.VISIBLE);
		}

		updateActionBar();

		updateFiltersAvailable(availableCategories);
	}

	private void setCurrentLevel(int levelIndex) {
		setCurrentLevel(levelIndex, false);
	}

	private void setCurrentLevel(int levelIndex, boolean fromCallback) {
		setCurrentLevel(levelIndex, fromCallback, false);
	}

	private void setActiveCategory(PoiCategoryTypeCode category) {
		mActiveCategory = category;

		showLegend(category);

		// The map view and filters adapter are updated only once refreshFilterUI has installed an
		// adapter; before that only the field and legend change.
		if (mFiltersList.getAdapter() instanceof VenueMapFiltersAdapter) {
			VenueMapFiltersAdapter adapter = (VenueMapFiltersAdapter) mFiltersList
					.getAdapter();
			adapter.setActiveCategory(category);
			mVenueMapView.setActiveCategory(category);
		}
	}

	private void updateFiltersAvailable(
			Collection<PoiCategoryTypeCode> filtersAvailable) {
		// Copied into a set, so duplicate categories yield a single filter row; the legend is
		// rebuilt after the filter UI.
		mFiltersAvailable = new HashSet<PoiCategoryTypeCode>(filtersAvailable);
		refreshFilterUI();
		updateLegendMap(mFiltersAvailable);
	}

	private void refreshFilterUI() {
		if (mFiltersList.getAdapter() != null) {
			VenueMapFiltersAdapter adapter = (VenueMapFiltersAdapter) mFiltersList
					.getAdapter();
			adapter.clear();
		}

		// A fresh adapter replaces the old one and gets the current active category so its
		// selection state matches. Row order follows the set's iteration order.
		mFiltersList
				.setAdapter(new VenueMapFiltersAdapter(
						getActivity(),
						R.layout.venue_map_filter_row,
						new ArrayList<PoiCategoryTypeCode>(mFiltersAvailable)));
		VenueMapFiltersAdapter adapter = (VenueMapFiltersAdapter) mFiltersList
				.getAdapter();
		adapter.setActiveCategory(mActiveCategory);

		mFiltersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PoiCategoryTypeCode category = (PoiCategoryTypeCode) (parent
						.getAdapter()).getItem(position);
				// Tapping the already active category turns filtering off; any other row makes
				// that category active.
				if (category == mActiveCategory) {
					setActiveCategory(null);
				} else {
					setActiveCategory(category);
				}
			}
		});
	}

	private void filtersButtonClicked() {
		// Opens only when filters exist and closes whenever open; tapping with no filters and the
		// list closed does nothing.
		if (!mIsFiltersOpen && mFiltersAvailable.size() > 0) {
			openFiltersList();
		} else if (mIsFiltersOpen) {
			closeFiltersList();
		}
	}

	private void openFiltersList() {
		mFiltersList.setVisibility(View.VISIBLE);
		mIsFiltersOpen = true;
	}

	private void closeFiltersList() {
		mFiltersList.setVisibility(View.GONE);
		mIsFiltersOpen = false;
	}

	private void levelsIconClicked() {
		if (!mIsLevelsOpen) {
			openLevelsList();
		} else {
			closeLevelsList();
		}
	}

	private void openLevelsList() {
		mLevelsList.setVisibility(View.VISIBLE);
		mIsLevelsOpen = true;
		// While the list is open, a single touch on the map toggles it, which closes it.
		mVenueMapView.addSingleTouchListener(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				levelsIconClicked();
				return null;
			}
		});
	}

	private void closeLevelsList() {
		mLevelsList.setVisibility(View.GONE);
		mIsLevelsOpen = false;
		// Removes the map touch hook added on opening, so later map taps stop toggling the list.
		mVenueMapView.removeSingleTouchListener();
	}

	@Override
	public void onDestroyView() {
		// The map cache set up in onCreate is released with the view; onLowMemory clears it early.
		VenueMapUtil.cleanUpVenueMapCache();
		super.onDestroyView();
	}

	@Override
	public void onLowMemory() {
		VenueMapUtil.clearVenueMapCache();
		super.onLowMemory();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both buttons share this listener, so the clicked view's id decides which list toggles.
		if (id == R.id.levelsButton) {
			levelsIconClicked();
		} else if (id == R.id.filtersButton) {
			filtersButtonClicked();
		}
	}
}
