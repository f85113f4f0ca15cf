/*
 * Builds a flat list of sports organizations for a navigation drawer, with a layout that depends
 * on whether the user is signed in. reinitialize reads authentication, sub-organizations and the
 * account from ElrenoProxy and picks an adapter. Guests get a header row plus a simple list;
 * signed-in users get a split adapter that also receives their favorite sports. The constructor
 * calls reinitialize once, and it is public so the list can be rebuilt. Item clicks read the row's
 * tag: an OrganizationRelationship goes to the organization listener, anything else to the header
 * listener.
 */
package elreno.module.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.organization.OrganizationRelationship;

import java.util.ArrayList;
import java.util.List;

import elreno.ElrenoProxy;
import elreno.module.multisport.core.MultisportNavAdapter;
import elreno.module.multisport.core.MultisportSplitAdapter;
import elreno.util.MultisportUtil;

public class MultisportDrawerMenuView extends ListView implements AdapterView.OnItemClickListener {


    private ArrayAdapter<OrganizationRelationship> mAdapter;
    private OnOrganizationSelectedListener mListener;
    private OnHeaderSelectedListenr mHeaderListener;
    private View mHeader;

    public MultisportDrawerMenuView(Context context) {
        this(context, null);
    }

    public MultisportDrawerMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultisportDrawerMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnItemClickListener(this);
        reinitialize();
    }

    public void reinitialize() {
        // The header of an earlier call goes first, so a signed-in list keeps none and a guest
        // list only one.
        if (mHeader != null) {
            removeHeaderView(mHeader);
            mHeader = null;
        }
        if (!ElrenoProxy.getInstance().getAuthenticationManager().isAuthenticated()) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflating against this list without attaching gives the row layout params, which the
            // next line needs in order to set the header height.
            TextView v = (TextView) inflater.inflate(R.layout.drawer_menu_group_list_row, this, false);
            v.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.multisport_list_header_height);
            v.setText(R.string.multisport_nav_unauthenticated_header);
            addHeaderView(v);
            mHeader = v;

            List<OrganizationRelationship> orgs = ElrenoProxy.getInstance().getAppConfigurationManager().getSubOrgs();
            // With no sub-organizations, the whole list is hidden and no new adapter is set, while
            // the header added above stays in place.
            if (orgs == null || orgs.isEmpty()) {
                setVisibility(View.GONE);
                return;
            }
            mAdapter = new MultisportNavAdapter(getContext(), R.layout.drawer_menu_child_list_row, orgs);
        } else {
            // The split adapter starts from an empty list and is filled through setSports and
            // setFavoriteSports.
            MultisportSplitAdapter adapter = new MultisportSplitAdapter(getContext(),
                    R.layout.drawer_menu_child_list_row, new ArrayList<OrganizationRelationship>());
            adapter.setSports(ElrenoProxy.getInstance().getAppConfigurationManager().getSubOrgs());
            adapter.setFavoriteSports(MultisportUtil.getFavoriteSports(ElrenoProxy.getInstance().getAccountManager().getAccount()));
            mAdapter = adapter;
        }

        setAdapter(mAdapter);
    }

    public void setOnOrganizationSelectedListener(OnOrganizationSelectedListener listener) {
        mListener = listener;
    }
    
    public void setOnHeaderSelectedListener(OnHeaderSelectedListenr listener) {
    	mHeaderListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OrganizationRelationship org = null;
        // Which rows carry an organization tag is up to the adapter; untagged rows, such as the
        // guest header inflated above, count as header taps.
        if (view.getTag() != null && view.getTag() instanceof OrganizationRelationship)
            org = (OrganizationRelationship) view.getTag();

        if (org != null && mListener != null)
            mListener.onOrganizationSelected(org);
        else if (org == null && mHeaderListener != null)
        	mHeaderListener.onHeaderSelected(position);
    }

    public interface OnOrganizationSelectedListener {
        public void onOrganizationSelected(OrganizationRelationship organization);
    }
    
    public interface OnHeaderSelectedListenr {
    	public void onHeaderSelected(int location);
    }
}
