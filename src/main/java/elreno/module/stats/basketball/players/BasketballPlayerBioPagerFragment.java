/*
 * Builds a swipeable pager with one bio page for each player on a team. setTeam sorts the roster
 * by first name and passes the result through StatsUtil.getSortedPlayerList. It then serializes
 * each player to JSON as the argument of a new BasketballPlayerBioFragment and installs the pages
 * on the ViewPager. onCreateView must run before setTeam or setPosition, because both use the
 * ViewPager it finds, and setPosition only has pages to pick from after setTeam.
 */
package elreno.module.stats.basketball.players;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrera.fan360.Player;
import com.melrera.fan360.TeamFull;
import com.melrera.elreno.module.stats.basketball.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import elreno.module.stats.basketball.views.BasketballModuleFragment;
import elreno.util.JacksonUtil;
import elreno.util.LocalizedStringUtil;
import elreno.util.StatsUtil;
import elreno.view.TabsAdapter;

public class BasketballPlayerBioPagerFragment extends BasketballModuleFragment {
    private ViewPager mViewPager;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_pager, container, false);

        mViewPager = (ViewPager)v.findViewById(R.id.viewPager);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActionBar(LocalizedStringUtil.getStringResource(R.string.basketball_actionbar_player_bios));
    }

    public void setTeam(TeamFull team) {
        // The child fragment manager is used so the bio pages are nested inside this fragment.
        TabsAdapter adapter = new TabsAdapter(getChildFragmentManager(), getActivity(), null);
        List<Player> players = StatsUtil.getSortedPlayerList(getSortedPlayerListByAlphabetize(team.players));

        for(Player player : players) {
            Fragment frag = new BasketballPlayerBioFragment();

            Bundle args = new Bundle();
            args.putString(BasketballPlayerBioFragment.PLAYER_JSON, JacksonUtil.toJson(player));
            frag.setArguments(args);

            adapter.addPage(frag);
        }

        mViewPager.setAdapter(adapter);
    }

    public List<Player> getSortedPlayerListByAlphabetize(List<Player> players) {

        // Collections.sort sorts the list in place, so the team's own players list is reordered as
        // well as returned.
        Collections.sort(players, alphabetizeRoster);
        return players;
    }

    private Comparator<Player> alphabetizeRoster = new Comparator<Player>() {
        @Override
        public int compare(Player lhs, Player rhs) {
            // Null players sort first. For a non-null lhs and a null rhs the method returns 1,
            // which places lhs after rhs.
            if (lhs == null || rhs == null) {
                if(lhs != null){
                    return 1;
                }
                if(rhs != null){
                    return -1;
                }
                return 0;
            }

            // Both players are non-null by this point, so each ternary always takes firstName.
            String s1 =  (lhs == null || rhs == null) ? null : lhs.firstName;
            String s2 =  (lhs == null || rhs == null) ? null : rhs.firstName;

            // A missing first name compares equal to any other name, so such players keep no
            // defined place relative to the rest.
            if(s1 == null || s2 == null){
                return 0;
            }

            // String.compareTo is case-sensitive, so "Ann" comes before "Bob", but "bob" comes
            // after "Zed" because lowercase letters have higher code points.
            return s1.compareTo(s2);
        }
    };

    public void setPosition(int position) {
        mViewPager.setCurrentItem(position);
    }
}
