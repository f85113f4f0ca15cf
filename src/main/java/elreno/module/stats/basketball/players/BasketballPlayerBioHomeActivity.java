/*
 * Opens the player bio pager for a team, starting at a given player index. parseExtras reads the
 * team id and start position. onPostCreate finds the pager fragment in the inflated layout and
 * requests the full team from the team service. When the request succeeds, the team and then the
 * position are handed to the pager. A progress indicator is shown before the request and hidden in
 * onComplete, and errors show a generic status message.
 */
package elreno.module.stats.basketball.players;

import android.os.Bundle;
import android.text.TextUtils;

import com.melrera.fan360.TeamFull;
import com.melrera.elreno.module.stats.basketball.R;

import elreno.manager.ServiceManager;
import elreno.module.ModuleActivity;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;

public class BasketballPlayerBioHomeActivity extends ModuleActivity {

    private String mTeamId;
    private BasketballPlayerBioPagerFragment mBasketballPlayerBioPagerFragment;
    private int mPosition;

    public static final String TEAM_ID = "teamId";
    public static final String POSITION = "position";

    @Override
    public void parseExtras(Bundle extras) {
        super.parseExtras(extras);

        if (extras != null) {
            // If either extra is present, both are read. A missing position defaults to 0 and a
            // missing team id becomes null.
            if(extras.containsKey(TEAM_ID) || extras.containsKey(POSITION)) {
                mPosition = extras.getInt(POSITION, 0);
                mTeamId = extras.getString(TEAM_ID);
            }
        }
    }

    @Override
    public int getContentResourceID() {
        return R.layout.basketball_player_bio_home_activity;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The fragment comes from the layout, so it is looked up here, after the content view has
        // been set up.
        mBasketballPlayerBioPagerFragment = (BasketballPlayerBioPagerFragment)getSupportFragmentManager().findFragmentById(R.id.basketballPlayerBioPagerFragment);

        if(!TextUtils.isEmpty(mTeamId)) {
            showProgress();
            ServiceManager.getDefault().getTeamService().getTeam(mTeamId, new ServiceCallback<TeamFull>() {

                @Override
                public void onSuccess(TeamFull result) {
                    // The team is set before the position, because setting the team installs the
                    // pager adapter that the position selects from.
                    mBasketballPlayerBioPagerFragment.setTeam(result);
                    mBasketballPlayerBioPagerFragment.setPosition(mPosition);
                }

                @Override
                public boolean handleAnyError(TaskError error) {
                    showStatusError(R.string.status_msg_generic_error);
                    return true;
                }

                @Override
                public void onComplete() {
                    hideProgress();
                }
            });
        } else {
            // Without a team id there is nothing to load, so the activity fails immediately.
            throw new IllegalArgumentException("Bio fragment requires a mTeamId to be passed in");
        }
    }

}
