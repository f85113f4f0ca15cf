/*
 * Leader row view whose one-argument setLeader forwards to the base three-argument setLeader with
 * both flags set to true.
 */
package elreno.module.stats.basketball.stats.leaders;

import android.content.Context;

import com.melrera.fan360.BasketballLeader;

public class BasketballLeagueLeaderView extends BaseBasketballLeaderView {

    public BasketballLeagueLeaderView(Context context) {
        super(context);
    }

    @Override
    public void setLeader(BasketballLeader leader) {
        setLeader(leader, true, true);
    }
}
