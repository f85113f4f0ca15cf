/*
 * Lists the sub-organizations so the user can pick one without signing in. A tap stores that
 * sport's mnemonic as the default organization and clears the first-launch flag. It then loads
 * global data for that sport. When the load's countdown completes, the authentication flow is
 * finished from this activity; on an error, a generic status message is shown.
 */
package elreno.module.multisport.core;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.organization.OrganizationRelationship;

import elreno.ElrenoProxy;
import elreno.module.ElrenoActivity;
import elreno.task.RemoteCountdownTaskCallback;
import elreno.task.TaskError;

public class MultisportSkipSigninActivity extends ElrenoActivity implements AdapterView.OnItemClickListener {

	private SimpleSportsAdapter<TextView> mAdapter;
	private ListView mList;
	
	@Override
	public int getContentResourceID() {
		return R.layout.multisport_skip_signin;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mList = (ListView) findViewById(R.id.list);
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// Built in onPostCreate, after onCreate has found the ListView. The sub-org list is passed
		// to the adapter as it is.
		mAdapter = new SimpleSportsAdapter<TextView>(this, android.R.layout.simple_list_item_1, 
				ElrenoProxy.getInstance().getAppConfigurationManager().getSubOrgs(), TextView.class);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The progress indicator covers the asynchronous load below.
		showDialogProgress();
		// The tag is the organization that SimpleSportsAdapter.getView stored on the row.
		OrganizationRelationship type = (OrganizationRelationship) view.getTag();
		// Both settings are written before the load starts, so they stay changed even if the load
		// fails.
		ElrenoProxy.getInstance().getSettings().setDefaultOrg(type.mnemonic);
		ElrenoProxy.getInstance().getSettings().setApplicationFirstLaunch(false);
		ElrenoProxy.getInstance().initGlobalElrenoData(type.mnemonic, new RemoteCountdownTaskCallback() {

			@Override
			protected void onError(TaskError error) {
				showStatusError(R.string.status_msg_generic_error);
			}
			
			@Override
			protected void onCountdownComplete() {
				ElrenoProxy.getInstance().getAuthenticationManager().getAuthFlowManager().finishAuthenticationFlow(MultisportSkipSigninActivity.this);				
			}			
		});	
	}
	
}
