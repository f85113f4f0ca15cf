/*
 * Leaders list view that has the base class build BasketballSeasonLeaderView rows and opens the
 * player detail pager when one is tapped. The tapped row's leader supplies the current player. The
 * players of all leaders from getLeaders(), in list order, become the pager's list, sent with the
 * event id and pregame flag.
 */
package elreno.module.stats.basketball.stats.leaders;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melrera.fan360.BasketballLeader;
import com.melrera.fan360.Player;

import java.util.ArrayList;
import java.util.List;

import elreno.module.stats.basketball.players.BasketballPlayerDetailPagerActivity;

public class BasketballSeasonLeadersView extends BaseBasketballLeadersView<BasketballSeasonLeaderView> {
    public BasketballSeasonLeadersView(Context context) {
        super(context);
    }

    @Override
    protected Class<BasketballSeasonLeaderView> getLeaderViewClass() {
        return BasketballSeasonLeaderView.class;
    }

    @Override
    public void onClick(View v) {
        // Every click routed here must come from a BasketballSeasonLeaderView, or this cast throws
        // ClassCastException.
        BasketballSeasonLeaderView leaderView = (BasketballSeasonLeaderView) v;
        BasketballLeader leader = leaderView.getLeader();
        if (leader != null) {
            List<BasketballLeader> leaders = getLeaders();
            ArrayList<Player> players = new ArrayList<Player>();

            for (BasketballLeader lead: leaders) {
                players.add(lead.player);
            }

            // indexOf compares with equals, so the tapped leader must match an entry of
            // getLeaders(); otherwise the tap throws instead of opening the pager.
            if (leaders.indexOf(leader) == -1) {
                throw new IllegalStateException("Java objects don't match, use mongo id");
            }

            getContext().startActivity(
                    new Intent(getContext(), BasketballPlayerDetailPagerActivity.class)
                            .putExtra("currentPlayer", leader.player)
                            .putExtra("eventId", getEventId())
                            .putParcelableArrayListExtra("mPlayerList", players)
                            .putExtra("pregameForced", getPregameForced())
            );
        }
    }
}
