/*
 * Shows the basketball team roster screen. onCreate looks up the header view, and onPostCreate
 * then finds the roster fragment, shows progress and asks the team service for the configured
 * organization's team. The callback hands the loaded team to the fragment, reports errors with a
 * status message, and finally hides progress and reveals the header. The fragment and header
 * references are set before the request starts, so the callbacks can use both.
 */
package elreno.module.stats.basketball.roster;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.melrera.fan360.TeamFull;
import com.melrera.elreno.fan360.organization.Organization;
import com.melrera.elreno.module.stats.basketball.R;

import elreno.ElrenoProxy;
import elreno.manager.ConfigurationManager;
import elreno.manager.ServiceManager;
import elreno.module.ModuleActivity;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;

public class BasketballRosterActivity extends ModuleActivity {
    private BasketballRosterFragment mBasketballRosterFragment;

    private View mRosterHeadView;

    @Override
    public int getContentResourceID () {
        return R.layout.basketball_team_roster_activity;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRosterHeadView = findViewById(R.id.rosterHeadView);
    }

    @Override
    public void onPostCreate (Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The fragment is looked up here rather than in onCreate, so it is in place before the
        // team request below can deliver a result to it.
        mBasketballRosterFragment = (BasketballRosterFragment)getSupportFragmentManager().findFragmentById(R.id.basketballRosterFragment);

        showProgress();

        // Each guard must pass for a request to be made; if the manager, organization or team ID
        // is missing, nothing is requested and the progress shown above is left as is.
        ConfigurationManager manager = ElrenoProxy.getInstance().getConfigurationManager();
        if (manager != null) {
            Organization org = manager.getOrganization();
            if (org != null) {
                String teamID = org.getTeamId();
                if (!TextUtils.isEmpty(teamID)) {
                    ServiceManager.getDefault().getTeamService().getTeam(teamID, new ServiceCallback<TeamFull>() {
                        @Override
                        public void onSuccess (final TeamFull result) {
                            mBasketballRosterFragment.setTeam(result);
                        }

                        @Override
                        public boolean handleAnyError (TaskError error) {
                            // An error keeps the fragment's list empty and shows only a generic
                            // message.
                            showStatusError(R.string.status_msg_generic_error);

                            return true;
                        }

                        @Override
                        public void onComplete () {
                            // The header stays hidden until this point, so it does not appear
                            // above a list that is still loading.
                            hideProgress();

                            mRosterHeadView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    }
}
