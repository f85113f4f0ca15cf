package elreno.module.event;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrera.fan360.Player;
import com.melrera.fan360.Team;
import com.melrera.fan360.TeamFull;
import com.melrera.elreno.core.R;

import java.util.ArrayList;
import java.util.List;

import elreno.manager.ServiceManager;
import elreno.module.BaseModuleFragment;
import elreno.service.ServiceCallback;
import elreno.service.TeamService;
import elreno.task.TaskError;
import elreno.util.JacksonUtil;
import elreno.util.PlayerUtil;
import elreno.view.RosterListAdapter;
import elreno.view.SimpleAssetImageView;

/**
 * Uses the current venue to get the teams, and ultimately the team and the team roster info.
 * Populates the RosterListAdapter with the players. Clicking on a row loads the player bio.
 */
public class TeamRosterFragment extends BaseModuleFragment {

	private ListView list;
	private SimpleAssetImageView noDataImage;
	private TextView noDataText;

	/**
	 * Views are bound before afterViews() runs, because its callbacks and showNoData() use them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.roster_team_fragment, container, false);

        list = (ListView)view.findViewById(R.id.list);
        noDataImage = (SimpleAssetImageView)view.findViewById(R.id.noDataImage);
        noDataText = (TextView)view.findViewById(R.id.noDataText);

        afterViews();

		return view;
	}

	private void afterViews() {
		// Show the progress while things load
		noDataImage.setVisibility(View.VISIBLE);
		noDataImage.showProgress();

		// Lastly update the team roster Screen (show the single team)
		ServiceManager.getDefault().getTeamService().getTeamsForCurrentVenue(new ServiceCallback<List<Team>>() {
			@Override
			public void onSuccess(List<Team> result) {
				// The team lookup can finish after the fragment has left its activity, so the UI
				// is only touched while isValid() holds.
				if (isValid()) {
					setBrandTeams(result);
				}
			}

			@Override
			public void onErrors(List<TaskError> errors) {
				// showNoData() checks isValid() itself, so this needs no guard.
				showNoData(true);
			}
		});
	}

	/**
	  If we get back a list of teams, we'll take the first one
	 */
	private void setBrandTeams(List<Team> teams) {
		if (teams != null && !teams.isEmpty()) {

			// Only the first team is used
			final String teamId = teams.get(0).id;

			// We will get the full team roster info
			TeamService teamService = ServiceManager.getDefault().getTeamService();
			// Only the first team's id reaches this second request for the full roster.
			teamService.getTeam(teamId, new ServiceCallback<TeamFull>() {
				@Override
				public void onSuccess(TeamFull result) {
					if (isValid()) {
						setFullTeam(result);
					}
				}

				@Override
				public void onErrors(List<TaskError> errors) {
					showNoData(true);
				}
			});
		} else {
			// No team means no data
			showNoData(true);
		}
	}

	/**
	 If we get back the full team roster, we'll try to create a list out of it and set up the UI to react to presses
	 */
	private void setFullTeam(TeamFull team) {
		// A null team, a null player list and an empty player list all end in the no-data state.
		if (team != null && team.players != null && !team.players.isEmpty()) {
			showNoData(false);

			// Create a list of players we can use
			final ArrayList<Player> players = new ArrayList<Player>(team.players);
			// The sort runs on a copy, so team.players keeps its order. This sorted list backs
			// both the adapter and the JSON given to the bio screen.
			PlayerUtil.sortPlayersByNumber(players);
			list.setAdapter(new RosterListAdapter(getContext(), R.layout.roster_list_row, players));
			list.setSelector(new ColorDrawable(Color.TRANSPARENT));

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View row, int position, long l) {

					Player mPlayer = (Player) list.getAdapter().getItem(position);
					if (null != mPlayer) {

						Bundle mArgs = new Bundle();
						// The position indexes the same sorted list that is serialized below, so
						// it points at the tapped player in the bio pager.
						mArgs.putInt("optCurrentItem", position);
						mArgs.putString("mPlayerListJson", JacksonUtil.toJson(players));
						Fragment frag = new PlayerBioHomeFragment();
						frag.setArguments(mArgs);
						// The bio fragment takes the roster's place in its container; back returns
						// to the roster.
						getFragmentManager().beginTransaction().replace(getId(), frag, "playerBioHomeFragment")
								.addToBackStack(null).commit();

					}
				}
			});

		} else {
			showNoData(true);
		}
	}

	/**
	 * Both states stop the progress indicator and set the no-roster icon. Nothing happens once the
	 * fragment is no longer valid.
	 */
	private void showNoData(boolean show) {
		if (isValid()) {
			noDataImage.hideProgress();
			noDataImage.setImageDrawable(getResources().getDrawable(R.drawable.no_roster_icon));

			if (show) {
				// INVISIBLE rather than GONE keeps the list's space in the layout.
				list.setVisibility(View.INVISIBLE);
				noDataImage.setVisibility(View.VISIBLE);
				noDataText.setVisibility(View.VISIBLE);
				noDataText.setText(getString(R.string.roster_team_info_unavailable));
			} else {
				list.setVisibility(View.VISIBLE);
				noDataImage.setVisibility(View.INVISIBLE);
				noDataText.setVisibility(View.INVISIBLE);
			}
		}
	}
}
