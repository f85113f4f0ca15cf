/*
 * Lists venue map categories passed in the arguments and reports the key of the tapped one to a
 * listener. parseArguments stores the categories, afterViews binds them through an ArrayAdapter
 * that shows each term's localized display text, and onItemClick forwards the chosen key.
 */
package elreno.module.venue;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.common.ReferenceTerm;

import java.util.ArrayList;
import java.util.List;

import elreno.module.BaseModuleFragment;
import elreno.util.LocalizedStringUtil;

public class VenueMapListFragment extends BaseModuleFragment implements AdapterView.OnItemClickListener {

	public static final String CATEGORIES = "categories";

	/**
	 * ReferenceTerm items read from the CATEGORIES argument; key is reported on selection and
	 * displays is shown.
	 */
	private ArrayList<ReferenceTerm<String>> mCategories;
	private ListView mList;
	private VenueMapListAdapter mAdapter;
	private OnVenueMapCategorySelectedListener mListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.list_view, container, false);
		mList = (ListView) v.findViewById(R.id.list);

		afterViews();

		return v;
	}

	@Override
	public void parseArguments(Bundle arguments) {
		super.parseArguments(arguments);
		if (arguments != null && arguments.containsKey(CATEGORIES)) {
			// The list is read only when the key is present; otherwise the field stays null.
			mCategories = arguments.getParcelableArrayList(CATEGORIES);
		}
	}

	private void afterViews() {
		mAdapter = new VenueMapListAdapter(getActivity(),
				android.R.layout.simple_list_item_1,
				mCategories);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(
			AdapterView<?> parent,
			View view,
			int position,
			long id) {
		@SuppressWarnings("unchecked")
		ReferenceTerm<String> category = (ReferenceTerm<String>) parent.getItemAtPosition(position);

		if (mListener != null) {
			// Only the term's key leaves this fragment. Without a registered listener the tap is
			// ignored.
			mListener.onVenueMapCategorySelected(category.key);
		}
	}

	public void setOnVenueMapCategorySelectedListener(
			OnVenueMapCategorySelectedListener aListener) {
		mListener = aListener;
	}

	/**
	 * Receives the key of the category the user tapped.
	 */
	public interface OnVenueMapCategorySelectedListener {
		public void onVenueMapCategorySelected(String category);
	}

	private class VenueMapListAdapter extends ArrayAdapter<ReferenceTerm<String>> {

		public VenueMapListAdapter(Context context, int resource, List<ReferenceTerm<String>> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ReferenceTerm<String> refTerm = getItem(position);
			// simple_list_item_1 rows are plain TextViews
			TextView view = (TextView)super.getView(position, convertView, parent);
			// The row shows the localized display text in place of the item's toString.
			view.setText(LocalizedStringUtil.getString(refTerm.displays));

			return view;
		}
	}
}
