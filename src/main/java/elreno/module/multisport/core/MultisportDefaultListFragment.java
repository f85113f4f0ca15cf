/*
 * Single-choice list of sports that works either embedded in an activity or as an alert dialog.
 * Favorites set before the fragment has an activity are kept in mFavorites and applied once the
 * list view is built; a null list means every configured sub-organization. A row click records the
 * chosen organization and notifies the selection listener. In dialog mode, the OK button passes
 * the selection to the dialog listener.
 */
package elreno.module.multisport.core;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.organization.OrganizationRelationship;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import elreno.OS;
import elreno.ElrenoProxy;
import elreno.view.dialog.BaseElrenoDialogFragment;

public class MultisportDefaultListFragment extends BaseElrenoDialogFragment implements AdapterView.OnItemClickListener {

    private Collection<OrganizationRelationship> mFavorites;
    private OrganizationRelationship mSelectedItem;
    private OnDialogSportSelectionFinishedListener mDialogListener;

    public static MultisportDefaultListFragment newInstance() {
        return new MultisportDefaultListFragment();
    }

    private ListView list;
    private OnSportSelectionChangedListener mListener;
    private DefaultSportAdapter mAdapter;

    public MultisportDefaultListFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // In dialog mode the list is built inside onCreateDialog instead, so this path defers to
        // super.
        return getShowsDialog() ? super.onCreateView(inflater, container, savedInstanceState) : localCreateView(inflater, container, savedInstanceState);
    }

    private View localCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.multisport_default_selection_fragment, container, false);
        list = (ListView) view.findViewById(R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Applies favorites that arrived before the view existed.
        if (mFavorites != null) {
            setFavorites(mFavorites);
        }
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.multisport_dialog_title_default)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(mDialogListener != null) {
                            // The selection is wrapped in a one-element list; with nothing picked,
                            // that element is null.
                            mDialogListener.onDialogSportSelectionFinished(Arrays.asList(getSelected()));
                        }
                    }
                }
                )
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }
                )
                .setView(localCreateView(getActivity().getLayoutInflater(), null, null))
                .create();
    }

    public void setFavorites(Collection<OrganizationRelationship> favorites) {
        if (favorites == null) {
            // Set to all configured sports
            favorites = ElrenoProxy.getInstance().getAppConfigurationManager().getSubOrgs();
        }
        // With an activity, the adapter is built now over a copy of the favorites and the pending
        // value is cleared; this path needs list to be set already.
        if (getActivity() != null) {
            mFavorites = null;
            mAdapter = new DefaultSportAdapter(getActivity(), android.R.layout.simple_list_item_single_choice, new ArrayList<OrganizationRelationship>(favorites));
            list.setAdapter(mAdapter);
            list.setOnItemClickListener(this);

        } else {
            // Without an activity, the favorites wait here until localCreateView applies them.
            mFavorites = favorites;
        }
    }

    public void setOnSportSelectionChangedListener(OnSportSelectionChangedListener listener) {
        mListener = listener;
    }

    public OrganizationRelationship getSelected() {
        return mSelectedItem;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The organization comes from the row's tag, not from the adapter position.
        mSelectedItem = (OrganizationRelationship) view.getTag();
        if (mListener != null) {
            mListener.onSportSelectionChanged();
        }
    }

    private class DefaultSportAdapter extends SimpleSportsAdapter<CheckedTextView> {

        public DefaultSportAdapter(Context context, int resource, List<OrganizationRelationship> objects) {
            super(context, resource, objects, CheckedTextView.class);
        }

        @TargetApi(16)
        @Override
        protected void initView(CheckedTextView v) {
            super.initView(v);
            // getCheckMarkDrawable requires API 16
            if (OS.hasJellyBeanLevel16()) {
                StateListDrawable radio = (StateListDrawable)  v.getCheckMarkDrawable();
                // Tints every state of the radio drawable with the adapter's filter color.
                radio.setColorFilter(getFilterColor(), PorterDuff.Mode.SRC_ATOP);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrganizationRelationship org = getItem(position);
            // Rows are matched by organizationId, so a default set through setDefault shows as
            // checked even when it is a different object from the list's item.
            if (mSelectedItem != null && mSelectedItem.organizationId.equals(org.organizationId)) {
                list.setItemChecked(position, true);
            }

            return super.getView(position, convertView, parent);
        }
    }

    public void setDefault(OrganizationRelationship value) {
        // Only records the value; rows pick it up as getView runs, and getSelected returns it
        // until a row is clicked.
        mSelectedItem = value;
    }

    public void setOnDialogSportSelectionFinishedListener(OnDialogSportSelectionFinishedListener listener) {
        mDialogListener = listener;
    }
}
