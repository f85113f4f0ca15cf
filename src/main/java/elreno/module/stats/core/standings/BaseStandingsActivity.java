/*
 * Loads standings for the organization set in the app configuration and shows them as one tab per
 * division, conference or league. onPostCreate links the tab adapter to the pager and strip, then
 * starts two requests chosen by getStandingsType: the conference or the league, plus the team
 * stats. Each success stores its result in a field and counts down a shared counter, so update()
 * runs only after both have arrived. update orders the groups, puts the organization's own group
 * first and builds pages through createTab, which uses the subclass's fragment factories. A
 * missing id or a failed request shows the no-data view instead.
 */
package elreno.module.stats.core.standings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.melrera.fan360.Conference;
import com.melrera.fan360.ConferenceFull;
import com.melrera.fan360.Division;
import com.melrera.fan360.LeagueFull;
import com.melrera.fan360.ParticipantStatsSummary;
import com.melrera.fan360.stats.StandingsType;
import com.melrera.elreno.fan360.organization.Organization;
import com.melrera.elreno.module.stats.core.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import elreno.ElrenoProxy;
import elreno.manager.ServiceManager;
import elreno.module.ModuleActivity;
import elreno.service.LeagueService;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;
import elreno.util.LocalizedStringUtil;
import elreno.view.PagerSlidingTabStrip;
import elreno.view.TabsAdapter;

/**
 * Subclasses supply the summary class T and one fragment factory per group type; this class
 * handles loading, ordering and tab layout.
 */
public abstract class BaseStandingsActivity<T extends ParticipantStatsSummary> extends ModuleActivity {

	/**
	 * Set only by the request callbacks. mTeams stays null until the team stats request succeeds,
	 * and the getTeams overloads iterate it directly.
	 */
	private LeagueFull mLeague;
	private ConferenceFull mConference;
	private List<T> mTeams;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private TabsAdapter mAdapter;

	private View noDataView;
	private View container;

	/**
	 * Defaults to LEAGUE. A subclass returns CONFERENCE to get the conference path; any other
	 * value reaches the default branches and ends in the no-data view.
	 */
	public StandingsType getStandingsType() {
		return StandingsType.LEAGUE;
	}

	/**
	 * A null entry sorts before a non-null one. If either conference or either name is missing,
	 * the pair compares as equal. Names compare with String.compareTo, which is case-sensitive, so
	 * "Zeta" sorts before "alpha".
	 */
	private Comparator<ConferenceFull> alphabetizeConferences = new Comparator<ConferenceFull>() {

		@Override
		public int compare(ConferenceFull lhs, ConferenceFull rhs) {
			if (lhs != null && rhs != null) {
				Conference lhConference = lhs.conference;
				Conference rhConference = rhs.conference;

				if (lhConference != null && rhConference != null) {
					String lhConferenceName = LocalizedStringUtil.getString(lhConference.name);
					String rhConferenceName = LocalizedStringUtil.getString(rhConference.name);

					if (lhConferenceName != null && rhConferenceName != null) {
						return lhConferenceName.compareTo(rhConferenceName);
					}
				}
			} else if (lhs != null) {
				return 1;
			} else if (rhs != null) {
				return -1;
			}

			return 0;
		}
	};

	/**
	 * Same ordering rules as the conference comparator, applied to division names.
	 */
	private Comparator<Division> alphabetizeDivisions = new Comparator<Division>() {

		@Override
		public int compare(Division lhs, Division rhs) {
			if(lhs != null && rhs != null) {
				String lhDivisionName = LocalizedStringUtil.getString(lhs.name);
				String rhDivisionName = LocalizedStringUtil.getString(rhs.name);

				if(lhDivisionName != null && rhDivisionName != null) {
					return lhDivisionName.compareTo(rhDivisionName);
				}
			} else if(lhs != null) {
				return 1;
			} else if(rhs != null) {
				return -1;
			}

			return 0;
		}
	};

	/**
	 * Keeps teams whose divisionId equals the division's id. Entries with no team or an empty
	 * divisionId are skipped. The result is a new list and is empty when nothing matches.
	 */
	protected List<T> getTeams(Division division) {
		List<T> teamsByDivision = new ArrayList<T>();

		for (T teamStats : mTeams) {
			if (teamStats.team != null && !TextUtils.isEmpty(teamStats.team.divisionId)
					&& teamStats.team.divisionId.equals(division.id)) {
				teamsByDivision.add(teamStats);
			}
		}

		return teamsByDivision;
	}

	/**
	 * Matches on the id of the wrapped conference, not on the ConferenceFull itself.
	 */
	protected List<T> getTeams(ConferenceFull conference) {
		List<T> teamsByConference = new ArrayList<T>();

		for (T teamStats : mTeams) {
			if (teamStats.team != null && !TextUtils.isEmpty(teamStats.team.conferenceId)
					&& teamStats.team.conferenceId.equals(conference.conference.id)) {
				teamsByConference.add(teamStats);
			}
		}

		return teamsByConference;
	}

	/**
	 * When the loaded league is asked for, every loaded team is returned without filtering. Any
	 * other league is filtered by each team's leagueId.
	 */
	protected List<T> getTeams(LeagueFull league) {
		List<T> teamsByLeague = new ArrayList<T>();

		if (league != null && mLeague != null && league.league.id.equals(mLeague.league.id)) {
			teamsByLeague.addAll(mTeams);
		} else {
			for (T teamStats : mTeams) {
				if (teamStats.team != null && !TextUtils.isEmpty(teamStats.team.leagueId)
						&& teamStats.team.leagueId.equals(league.league.id)) {
					teamsByLeague.add(teamStats);
				}
			}
		}

		return teamsByLeague;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The views are kept in fields for use by onPostCreate, update and showNoData.
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabStrip);
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		noDataView = findViewById(R.id.noStats);
		container = findViewById(R.id.container);
	}

	@Override
	public int getContentResourceID() {
		return R.layout.stats_core_standings_activity;
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// The progress indicator stays up until update or showNoData hides it.
		showProgress();

		// The adapter is attached while it is still empty. Pages are added later by createTab.
		mAdapter = new TabsAdapter(BaseStandingsActivity.this, tabStrip);

		viewPager.setAdapter(mAdapter);

		tabStrip.setViewPager(viewPager);

		Organization org = ElrenoProxy.getInstance().getConfigurationManager().getOrganization();

		if (org != null) {
			String leagueId = org.getLeagueId();
			switch (getStandingsType()) {
				case CONFERENCE:
					String conferenceId = org.getConferenceId();

					if (TextUtils.isEmpty(leagueId) || TextUtils.isEmpty(conferenceId)) {
						showNoData();
						break;
					}

					// Update only once both requests have completed
					final AtomicInteger count = new AtomicInteger(2);

					// The counter starts at 2. The first success takes it to 1 and the second to
					// 0, which triggers update, whichever request finishes first.
					LeagueService service = ServiceManager.getDefault().getLeagueService();

					service.getConference(conferenceId, new ServiceCallback<ConferenceFull>() {
						@Override
						public void onSuccess(ConferenceFull result) {
							// Results that arrive after the activity has started finishing change
							// no state or views.
							if (!isFinishing()) {
								mConference = result;

								if (count.decrementAndGet() == 0) {
									update();
								}
							}
						}

						@Override
						public boolean handleAnyError(TaskError error) {
							// A failure shows no data but leaves the counter as it is, so update
							// is never called for this load.
							if (!isFinishing()) {
								showNoData();
							}
							return true;
						}
					});

					// conferenceId limits the team stats to that conference. The subclass's
					// summary class is passed with the request as the element type.
					service.getTeamStatsByLeague(leagueId, conferenceId, true, new ServiceCallback<List<T>>() {

						@Override
						public void onSuccess(List<T> result) {
							if (!isFinishing()) {
								mTeams = result;
								if (count.decrementAndGet() == 0) {
									update();
								}
							}
						}

						@Override
						public boolean handleAnyError(TaskError error) {
							if (!isFinishing()) {
								showNoData();
							}
							return true;
						}
					}, getTeamStatsSummaryClass());
					break;
				case LEAGUE:
					if (TextUtils.isEmpty(leagueId)) {
						showNoData();
						break;
					}

					// The league path uses its own counter of 2, in the same way as the conference
					// path.
					final AtomicInteger leagueCount = new AtomicInteger(2);

					LeagueService leagueService = ServiceManager.getDefault().getLeagueService();

					leagueService.getLeague(leagueId, new ServiceCallback<LeagueFull>() {
						@Override
						public void onSuccess(LeagueFull result) {
							if (!isFinishing()) {
								mLeague = result;

								if (leagueCount.decrementAndGet() == 0) {
									update();
								}
							}
						}

						@Override
						public boolean handleAnyError(TaskError error) {
							if (!isFinishing()) {
								showNoData();
							}
							return true;
						}
					});

					// A null conference id asks for team stats across the whole league.
					leagueService.getTeamStatsByLeague(leagueId, null, true, new ServiceCallback<List<T>>() {

								@Override
								public void onSuccess(List<T> result) {
									if (!isFinishing()) {
										mTeams = result;

										if (leagueCount.decrementAndGet() == 0) {
											update();
										}
									}
								}

								@Override
								public boolean handleAnyError(TaskError error) {
									if (!isFinishing()) {
										showNoData();
									}
									return true;
								}
							}, getTeamStatsSummaryClass()
					);
					break;
				// Any other standings type, such as DIVISION, has no loading path here.
				default:
					showNoData();
					break;
			}
		}
	}

	public abstract Class<T> getTeamStatsSummaryClass();

	public abstract Fragment createConferenceFragment(ConferenceFull conference);

	public abstract Fragment createDivisionFragment(Division division);

	public abstract Fragment createLeagueFragment(LeagueFull league);

	@Override
	public void update() {
		// The tab count is worked out before the pages exist, so the strip can be set up first.
		// More than 3 tabs turns off expanding, and more than 1 makes the strip visible.
		int numTabs = calculateTabs();

		if (numTabs > 3) {
			tabStrip.setShouldExpand(false);
		}

		if (numTabs > 1) {
			tabStrip.setVisibility(View.VISIBLE);
		}

		switch (getStandingsType()) {
			case CONFERENCE:
				// If mConference is null, control falls through to the no-data view.
				if (mConference != null) {
					if (mConference.divisions == null || mConference.divisions.isEmpty()) {
						createTab(StandingsType.CONFERENCE, mConference);
						hideProgress();
						return;
					}

					// Divisions are sorted by name, then the organization's division is moved to
					// the front. For example, [East, North, West] with the organization in West
					// becomes [West, East, North].
					Collections.sort(mConference.divisions, alphabetizeDivisions);

					Division clientDivision = null;

					Organization org = ElrenoProxy.getInstance().getConfigurationManager().getOrganization();

					if (org != null) {
						String divisionId = org.getDivisionId();
						if (!TextUtils.isEmpty(divisionId)) {
							// If several divisions share the id, the last match is the one moved.
							for (Division division : mConference.divisions) {
								if (division.id.equals(divisionId)) {
									clientDivision = division;
								}
							}

							if (clientDivision != null) {
								mConference.divisions.remove(clientDivision);
								mConference.divisions.add(0, clientDivision);
							}
						}
					}

					for (Division division : mConference.divisions) {
						createTab(StandingsType.DIVISION, division);
					}

					hideProgress();
					return;
				}
				break;
			case LEAGUE:
				if (mLeague != null) {
					// A league with no conferences gets a single league-wide tab.
					if (mLeague.conferences == null || mLeague.conferences.isEmpty()) {
						createTab(StandingsType.LEAGUE, mLeague);
						hideProgress();
						return;
					}

					Collections.sort(mLeague.conferences, alphabetizeConferences);

					ConferenceFull clientConference = null;

					Organization org = ElrenoProxy.getInstance().getConfigurationManager().getOrganization();

					if (org != null) {
						String conferenceId = org.getConferenceId();
						if (!TextUtils.isEmpty(conferenceId)) {
							for (ConferenceFull conference : mLeague.conferences) {
								if (conference.conference.id.equals(conferenceId)) {
									clientConference = conference;
								}
							}

							if (clientConference != null) {
								mLeague.conferences.remove(clientConference);
								mLeague.conferences.add(0, clientConference);
							}
						}
					}

					// Only the first conference, after reordering, decides the layout. If it has
					// no divisions, each conference becomes one tab. Otherwise each conference's
					// divisions become tabs, a conference with null divisions is skipped, and an
					// empty list adds nothing.
					if(mLeague.conferences.get(0).divisions == null || mLeague.conferences.get(0).divisions.isEmpty()) {
						for(ConferenceFull conference : mLeague.conferences) {
							createTab(StandingsType.CONFERENCE, conference);
						}
					} else {
						for (ConferenceFull conference : mLeague.conferences) {
							if (conference.divisions == null) { continue; }
							Collections.sort(conference.divisions, alphabetizeDivisions);

							// Only the first conference, which is the organization's own when it
							// was found, has the organization's division moved to its front.
							if(mLeague.conferences.indexOf(conference) == 0 && org != null) {
								String divisionId = org.getDivisionId();
								if (!TextUtils.isEmpty(divisionId)) {
									Division clientDivision = null;
									for (Division division : conference.divisions) {
										if (division.id.equals(divisionId)) {
											clientDivision = division;
										}
									}

									if (clientDivision != null) {
										conference.divisions.remove(clientDivision);
										conference.divisions.add(0, clientDivision);
									}
								}
							}

							for (Division division : conference.divisions) {
								createTab(StandingsType.DIVISION, division);
							}
						}
					}

					hideProgress();
					return;
				}
				break;
		}

		// Reached when the needed league or conference is null, or the type is neither CONFERENCE
		// nor LEAGUE.
		showNoData();
	}

	/**
	 * Hides both the standings container and the progress indicator, so only the no-data view
	 * remains.
	 */
	protected void showNoData() {
		container.setVisibility(View.GONE);
		hideProgress();
		noDataView.setVisibility(View.VISIBLE);
	}

	/**
	 * The value must match the given type. A mismatch, or a localized name that is empty, adds no
	 * page and reports nothing.
	 */
	private void createTab(StandingsType type, Object value) {
		Fragment objFragment = null;
		String name = null;

		switch (type) {
			case CONFERENCE:
				if (value instanceof ConferenceFull) {
					ConferenceFull conf = (ConferenceFull) value;
					objFragment = createConferenceFragment(conf);
					name = LocalizedStringUtil.getString(conf.conference.name);
				}
				break;
			case LEAGUE:
				if (value instanceof LeagueFull) {
					LeagueFull league = (LeagueFull) value;
					objFragment = createLeagueFragment(league);
					name = LocalizedStringUtil.getString(league.league.name);
				}
				break;
			case DIVISION:
				if (value instanceof Division) {
					Division div = (Division) value;
					objFragment = createDivisionFragment(div);
					name = LocalizedStringUtil.getString(div.name);
				}
				break;
		}

		if (objFragment != null && !TextUtils.isEmpty(name)) {
			mAdapter.addPage(name, objFragment);
		}
	}

	/**
	 * In this count, a conference without divisions counts as one tab and one with divisions
	 * counts one per division. For example, conferences with 3 divisions and with none give 4. A
	 * league with a null conference list counts as 1, and a missing league or conference counts as
	 * 0.
	 */
	private int calculateTabs() {
		int numTabs = 0;

		switch (getStandingsType()) {
			case CONFERENCE:
				if(mConference != null) {
					if(mConference.divisions == null || mConference.divisions.isEmpty()) {
						numTabs = 1;
					} else {
						numTabs = mConference.divisions.size();
					}
				}
				break;
			case LEAGUE:
				if(mLeague != null) {
					if(mLeague.conferences != null) {
						for(ConferenceFull conference : mLeague.conferences) {
							if(conference.divisions == null || conference.divisions.isEmpty()) {
								numTabs++;
							} else {
								numTabs += conference.divisions.size();
							}
						}
					} else {
						numTabs = 1;
					}
				}
				break;
		}

		return numTabs;
	}
}
