/*
 * Shows the app's sub-organizations as a multiple-choice list, headed by a synthetic "all sports"
 * row, and keeps the chosen ones in mSelectedItemMap keyed by organizationId. Row clicks update
 * the map and the ListView check states together, and each click notifies the selection-change
 * listener. FavoriteSportsAdapter.getView reads the map every time a row is bound, so entries
 * added through setFavorites appear checked when rows are next drawn. When the fragment is shown
 * as a dialog, pressing OK hands a copy of the selection to the dialog listener.
 */
package elreno.module.multisport.core;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.organization.OrganizationRelationship;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elreno.OS;
import elreno.ElrenoProxy;
import elreno.manager.ConfigurationManager;
import elreno.util.MultisportUtil;
import elreno.view.dialog.BaseElrenoDialogFragment;

public class MultisportFavoritesListFragment extends BaseElrenoDialogFragment
											implements AdapterView.OnItemClickListener {

	private ListView list;
	private TextView message;
	private FavoriteSportsAdapter mAdapter;
	private OnSportSelectionChangedListener mListener;
	private OnDialogSportSelectionFinishedListener mDialogListener;
	/**
	 * Keyed by organizationId, so selecting the same sport twice leaves a single entry.
	 */
	private Map<String,OrganizationRelationship> mSelectedItemMap = new HashMap<String,OrganizationRelationship>();

	public static MultisportFavoritesListFragment newInstance() {
		return new MultisportFavoritesListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// In dialog mode the list is built in onCreateDialog and set on the AlertDialog, so
		// localCreateView is called here only for the embedded case.
		return getShowsDialog() ? super.onCreateView(inflater, container, savedInstanceState) : localCreateView(inflater, container, savedInstanceState);
	}
	
	private View localCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.multisport_favorites_fragment, container, false);
		list = (ListView) view.findViewById(R.id.list);
		message = (TextView) view.findViewById(R.id.multisportMessage);
		
		// In dialog mode the explanatory message is hidden, and the dialog shows its own title.
		if (getShowsDialog()) {
			message.setVisibility(View.GONE);
		}
				
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// Starts empty so the adapter always gets a non-null list; without a manager or sub-orgs,
		// only the all-sports row is shown.
		List<OrganizationRelationship> relatedOrgs = new ArrayList<OrganizationRelationship>();
		ConfigurationManager manager = ElrenoProxy.getInstance().getAppConfigurationManager();

		if (manager != null) {
			if (manager.getSubOrgs() != null) {
				relatedOrgs = manager.getSubOrgs();
			}
		}
		
		// The adapter puts the all-sports row first, so list position n shows sub-org n-1.
		mAdapter = new FavoriteSportsAdapter(getActivity(), android.R.layout.simple_list_item_multiple_choice, relatedOrgs);
		list.setAdapter(mAdapter);

		list.setOnItemClickListener(this);
		return view;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.multisport_dialog_title_favorite)
                .setPositiveButton(android.R.string.ok,
                               new DialogInterface.OnClickListener() {                                                                          
                                    // The values are copied, so later clicks that change the map
                                    // do not alter the list already delivered.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    	if (mDialogListener != null) {
                                    		mDialogListener.onDialogSportSelectionFinished(new ArrayList<OrganizationRelationship>(getSelectedItems()));
                                    	}
                                    }
                               }
                )
               .setNegativeButton(android.R.string.cancel,
                               new DialogInterface.OnClickListener() {
                            	   			// Cancel reports nothing, but the map keeps any
                            	   			// changes the clicks made before it.
                            	   			public void onClick(DialogInterface dialog,
                            	   								int whichButton) {
                            	   				
                            	   			}
                               }
                )
               .setView(localCreateView(getActivity().getLayoutInflater(), null, null))
               .create();
}
	
	/**
	 * Returns the map's live values view, in HashMap order, not a copy.
	 */
	public Collection<OrganizationRelationship> getSelectedItems() {
		return mSelectedItemMap.values();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent instanceof ListView) {
			ListView list = (ListView) parent;
			// In CHOICE_MODE_MULTIPLE the ListView toggles the row before calling this listener,
			// so checked is the row's new state.
			if (view instanceof Checkable) {
				boolean checked = ((Checkable) view).isChecked();
				
				// Position 0 is the all-sports row, and its state is copied to every real row.
				// With three sports the loop sets rows 1 to 3. Unchecking reduces the map to the
				// default sport alone, and checking adds every sub-org. With no sub-orgs the loop
				// does not run and the map is unchanged.
				if (position == 0) {
					for (int i = 1; i < mAdapter.getCount(); i++) {
						list.setItemChecked(i, checked);
						if (!checked) {
							mSelectedItemMap.clear();
							OrganizationRelationship defalt = getDefaultSport();
							if (defalt != null) {
								mSelectedItemMap.put(defalt.organizationId, defalt);
							}
						} else {
							for (OrganizationRelationship org : ElrenoProxy.getInstance().getAppConfigurationManager().getSubOrgs()) {
								mSelectedItemMap.put(org.organizationId, org);
							}
						}
					}
				} else {
					// The tag is the OrganizationRelationship that SimpleSportsAdapter.getView
					// stored on the row.
					OrganizationRelationship type = (OrganizationRelationship) view.getTag();
					if (!checked) {				
						// Unchecking any single sport also clears the all-sports row.
						list.setItemChecked(0, false);
						mSelectedItemMap.remove(type.organizationId);
					} else {
						mSelectedItemMap.put(type.organizationId, type);
						// Re-checks the all-sports row when the last missing sport is added. For
						// example, with three sub-orgs, a third distinct id in the map checks row
						// 0.
						if (allSportsSelected()) {
							list.setItemChecked(0, true);
						}
					}
				}
			}
			// Fires for every click on a ListView, even if the row view is not Checkable.
			if (mListener != null) {
				mListener.onSportSelectionChanged();
			}			
		}
	}
	
	private boolean allSportsSelected() {
		List<OrganizationRelationship> orgs = ElrenoProxy.getInstance().getAppConfigurationManager().getSubOrgs();
		// Compares sizes only, so the result is correct as long as the map holds only sub-org ids.
		return orgs != null && mSelectedItemMap.entrySet().size() == orgs.size();			
	}
	
	public void setOnSportSelectionChangedListener(OnSportSelectionChangedListener listener) {
		mListener = listener;
	}

	public void setOnDialogSportSelectionFinishedListener(OnDialogSportSelectionFinishedListener listener) {
		mDialogListener = listener;
	}

	/**
	 * Adds to the current selection without clearing it. A null list is ignored, and repeated ids
	 * overwrite earlier entries.
	 */
	public void setFavorites(List<OrganizationRelationship> sports) {
		if (sports != null) {
			for (OrganizationRelationship sport : sports) {
				mSelectedItemMap.put(sport.organizationId, sport);
			}
		}
	}
	
	/**
	 * A default sport exists only for an authenticated user. With null, no row is locked and
	 * unchecking all sports leaves the map empty.
	 */
	private OrganizationRelationship getDefaultSport() {
		return ElrenoProxy.getInstance().getAuthenticationManager().isAuthenticated() ? 
				MultisportUtil.getDefaultSport(ElrenoProxy.getInstance().getAccountManager().getAccount()) : null;
	}
	
	private class FavoriteSportsAdapter extends SimpleSportsAdapter<CheckedTextView> {
		
		/**
		 * A synthetic row that is not in the backing list; getItem returns it for position 0.
		 */
		private OrganizationRelationship mAllSports = new OrganizationRelationship();
		
		public FavoriteSportsAdapter(Context context, int resource, List<OrganizationRelationship> objects) {
			super(context, resource, objects, CheckedTextView.class);
			mAllSports.name = getString(R.string.multisport_all_sports);
			mAllSports.iconResourceId = R.drawable.ms_all_icon;
		}
		
		@Override
		public int getCount() {
			// One extra row for all sports, which is why getItem reads the backing list at
			// position-1.
			return super.getCount() + 1;
		}
		
		@Override
		public OrganizationRelationship getItem(int position) {
			return position == 0 ? mAllSports : super.getItem(position-1);
		}
		
		@Override
		public boolean isEnabled(int position) {
			OrganizationRelationship type = getItem(position);
			OrganizationRelationship defalt = getDefaultSport();

			// Disables the row whose mnemonic matches the default sport, so the user cannot
			// uncheck it.
			return type == null || defalt == null || !defalt.mnemonic.equals(type.mnemonic);
		}
		
		@Override
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		protected void initView(CheckedTextView v) {
			super.initView(v);
			
			// getCheckMarkDrawable exists from API 16, so the check mark is tinted with the filter
			// color only on those devices.
			if (OS.hasJellyBeanLevel16()) {
				StateListDrawable check = (StateListDrawable) v.getCheckMarkDrawable();
				check.setColorFilter(getFilterColor(), PorterDuff.Mode.SRC_IN);
			}
			v.setBackgroundResource(R.drawable.default_touch_highlight);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrganizationRelationship org = getItem(position);
			CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
			
			if (position == 0) {				
				// The all-sports check is recomputed from the map on every bind. Other rows are
				// changed only when the ListView state differs from the map.
				list.setItemChecked(0, allSportsSelected());				
			} else {
				boolean favorited = false;
				if (mSelectedItemMap.containsKey(org.organizationId)) {
					favorited = true;
				}
				
				if (list.isItemChecked(position) != favorited) {
					list.setItemChecked(position, favorited);
				}
			}
			
			// Makes the locked default-sport row look disabled, matching isEnabled.
			view.setEnabled(isEnabled(position));
			return view;
		}
	}
}
