/*
 * Lists game leaders using the base row view. A tap on a row opens the player detail pager,
 * passing the tapped player, the player of every leader in the current list in list order, the
 * stats event id and the pregame-forced flag.
 */
package elreno.module.stats.basketball.stats.leaders;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melrera.fan360.BasketballLeader;
import com.melrera.fan360.Player;

import java.util.ArrayList;
import java.util.List;

import elreno.ElrenoProxy;
import elreno.module.stats.basketball.players.BasketballPlayerDetailPagerActivity;

public class BasketballGameLeadersView extends BaseBasketballLeadersView<BaseBasketballLeaderView> {

    public BasketballGameLeadersView(Context context) {
        super(context);
    }

    @Override
    protected Class<BaseBasketballLeaderView> getLeaderViewClass() {
        return BaseBasketballLeaderView.class;
    }

    @Override
    public void onClick(View v) {
        // Every row in this list is a BaseBasketballLeaderView, the class returned by
        // getLeaderViewClass, so the cast holds for row clicks.
        BaseBasketballLeaderView mLeaderView = (BaseBasketballLeaderView) v;
        BasketballLeader leader = mLeaderView.getLeader();
        if (leader != null) {
            List<BasketballLeader> leaders = getLeaders();
            ArrayList<Player> players = new ArrayList<>();
            for (BasketballLeader lead : leaders) {
                players.add(lead.player);
            }
            // indexOf matches with equals, so the exception is thrown when the tapped leader is
            // not found in the current list.
            if (leaders.indexOf(leader) == -1) {
                throw new IllegalStateException("Java objects don't match, use mongo id");
            }
            getContext().startActivity(new Intent(getContext(), BasketballPlayerDetailPagerActivity.class).
                    putExtra("currentPlayer", leader.player).
                    putExtra("eventId", getEvent()).
                    putParcelableArrayListExtra("mPlayerList", players).
                    putExtra("pregameForced", getPregameForced()));
        }
    }

    /**
     * Reads the id of the current stats event from the shared event manager.
     */
    public String getEvent() {
        return ElrenoProxy.getInstance().getEventManager().getStatsStatEvent().id;
    }

}
