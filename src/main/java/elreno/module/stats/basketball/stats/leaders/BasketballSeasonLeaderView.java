/*
 * Leader row view whose one-argument setLeader forwards to the base setLeader with the first flag
 * true and the second false.
 */
package elreno.module.stats.basketball.stats.leaders;

import android.content.Context;

import com.melrera.fan360.BasketballLeader;

public class BasketballSeasonLeaderView extends BaseBasketballLeaderView {

    public BasketballSeasonLeaderView(Context context) {
        super(context);
    }

    @Override
    public void setLeader(BasketballLeader leader) {
        setLeader(leader, true, false);
    }
}
