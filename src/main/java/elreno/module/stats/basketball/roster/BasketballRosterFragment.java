/*
 * Shows a team's players in a list and opens a player's bio screen when a row is tapped. The list
 * starts empty and is filled by setTeam, which sorts the players, stores the team and loads the
 * adapter. Clicks pass the row position, which is an index into the sorted player list kept on the
 * stored team.
 */
package elreno.module.stats.basketball.roster;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melrera.fan360.Player;
import com.melrera.fan360.TeamFull;
import com.melrera.elreno.module.stats.basketball.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import elreno.module.stats.basketball.players.BasketballPlayerBioHomeActivity;
import elreno.module.stats.basketball.views.BasketballModuleFragment;
import elreno.util.LocalizedStringUtil;
import elreno.util.StatsUtil;

public class BasketballRosterFragment extends BasketballModuleFragment implements AdapterView.OnItemClickListener {

    private ListView mList;
    private ArrayAdapter<Player> mAdapter;

    private TeamFull mTeam;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_view, container, false);

        mList = (ListView)view.findViewById(R.id.list);

        // The adapter starts with an empty list; rows appear only once setTeam is called.
        mAdapter = new BasketballRosterListAdapter(getActivity(), R.layout.basketball_roster_list_row, new ArrayList<Player>());

        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

        return view;
    }

    public void setTeam (final TeamFull team) {
        // A team without a player list shows an error and leaves any rows already shown in place.
        if (team.players == null) {
            showStatusError(R.string.status_msg_generic_error);
        } else {
            mAdapter.clear();

            // Players are first sorted by first name, and that list goes through StatsUtil's sort;
            // the result replaces the caller's team.players, so the passed object is changed.
            team.players = StatsUtil.getSortedPlayerList(getSortedPlayerListByAlphabetize(team.players));
            
            // The team is stored after sorting so that list positions match indices in
            // mTeam.players. Rows exist only after this runs, so mTeam is set whenever a row can
            // be clicked.
            mTeam = team;

            mAdapter.addAll(mTeam.players);
        }
    }

    /**
     * Sorts the given list in place and returns that same list, not a copy.
     */
    public List<Player> getSortedPlayerListByAlphabetize (final List<Player> players) {
        Collections.sort(players, alphabetizeRoster);

        return players;
    }

    private Comparator<Player> alphabetizeRoster = new Comparator<Player>() {
        // Null players sort before non-null ones. A player whose first name is null sorts before
        // players that have a first name.
        public int compare (Player left, Player right) {

            // check for null players to avoid a null pointer
            if (left == null || right == null) {
                if (left != null)
                    return 1;
                else if (right != null)
                    return -1;
                else
                    return 0;
            }

            String leftFirstName = left.firstName;
            String rightFirstName = right.firstName;

            if (leftFirstName == null || rightFirstName == null)
                return leftFirstName == null ? (rightFirstName == null ? 0 : -1) : 1;

            // String.compareTo compares by character code, so case matters: "Zed" sorts before
            // "adam" because uppercase letters have lower codes.
            return (leftFirstName).compareTo(rightFirstName);
        }
    };

    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
        // The bio screen gets the team ID and the tapped index, which counts into the sorted
        // roster.
        startActivity(new Intent(getActivity(), BasketballPlayerBioHomeActivity.class).putExtra("teamId", mTeam.id).putExtra("position", position));
    }

    @Override
    public void onResume () {
        super.onResume();

        // The action bar title is set again on every resume.
        updateActionBar(LocalizedStringUtil.getStringResource(R.string.basketball_actionbar_roster));
    }
}
