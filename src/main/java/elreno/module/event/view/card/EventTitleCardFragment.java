/*
 * Shows an event's title card in one of two layouts: a team-versus-team layout with logos,
 * abbreviations, records and venue, or a plain title layout with the primary and secondary names.
 * initialize and setEvent pick the layout. loadStatsTitle inflates the vs layout, stores its views
 * in fields and starts asynchronous lookups. Each lookup's callback writes into those views only
 * while isValid() holds. The stat event's participants supply the home and away team ids, and each
 * id then drives its own team request and team-stats request.
 */
package elreno.module.event.view.card;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melrera.fan360.BasketballTeamStatsSummary;
import com.melrera.fan360.Participant;
import com.melrera.fan360.ParticipantStatsSummary;
import com.melrera.fan360.SoccerTeamStatsSummary;
import com.melrera.fan360.StatEvent;
import com.melrera.fan360.Team;
import com.melrera.fan360.stats.hockey.HockeyTeamStatsSummary;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.enums.EventSubTypeCode;
import com.melrera.elreno.fan360.enums.EventTypeCode;
import com.melrera.elreno.fan360.events.Event;
import com.melrera.elreno.fan360.venue.Venue;

import java.util.List;

import elreno.domain.TeamType;
import elreno.manager.ServiceManager;
import elreno.service.ServiceCallback;
import elreno.service.TeamService;
import elreno.service.VenueService;
import elreno.task.TaskError;
import elreno.util.LocalizedStringUtil;
import elreno.util.StatsUtil;
import elreno.view.SimpleAssetImageView;
import elreno.view.StatusToast;
import elreno.view.card.CardFragment;

/**
 * The root view is an empty frame, and its children are thrown away and rebuilt each time a title
 * layout is loaded.
 */
public class EventTitleCardFragment extends CardFragment<Event> implements View.OnClickListener {

	/**
	 * These logo, record and name views belong to the vs layout. loadStatsTitle looks them up
	 * again on every inflate, and they stay null until it first runs.
	 */
	private SimpleAssetImageView homeTeamLogo;
	private SimpleAssetImageView awayTeamLogo;

	private TextView homeTeamRecord;
	private TextView awayTeamRecord;

	private TextView homeTeamName;
	private TextView awayTeamName;
	/**
	 * These two title lines belong to the plain layout and are set only by loadNonStatsTitle.
	 */
	private TextView eventTitle;
	private TextView eventTitle2;

	/**
	 * venueName points into the vs layout. loadNonStatsTitle sets it to null, which leaves
	 * setVenueName with nothing to write to.
	 */
	private TextView venueName;
	private TextView vsText;
	private String mWebsite;

	/**
	 * mTeamService is fetched in onCreate, so loadTeam and loadTeamStats depend on onCreate having
	 * run first.
	 */
	private TeamService mTeamService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTeamService = ServiceManager.getDefault().getTeamService();
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}

	@Override
	public boolean startVisible() {
		return true;
	}

	@Override
	protected void initialize() {
		// The vs layout is chosen only for the four sports that have a case in loadTeamStats;
		// every other event gets the plain title.
		final Event event = getData();
		// event is a game
		if (event.type.key == EventTypeCode.SPORTING &&
				// and has a stats alias available (an id for linking into stats)
				event.hasStatEventAlias() && event.subType != null && event.subType.key != null &&
				// event sport is one we have a view set up to show
				(event.subType.key == EventSubTypeCode.SOCCER
				|| event.subType.key == EventSubTypeCode.BASKETBALL
				|| event.subType.key == EventSubTypeCode.ICE_HOCKEY
				|| event.subType.key == EventSubTypeCode.MENS_COLLEGE_BASKETBALL)) {

			loadStatsTitle(event);
		} else {
			loadNonStatsTitle(event);
		}
	}

	/**
	 * An empty title leaves whatever text the view already shows.
	 */
	private void setEventTitle(String title) {
		if (!TextUtils.isEmpty(title) && eventTitle != null) {
			eventTitle.setText(title);
		}
	}

	/**
	 * An empty description hides the second line; any other value is shown in upper case.
	 */
	private void setEventTitle2(String description) {
		if (eventTitle2 != null) {
			if (TextUtils.isEmpty(description)) {
				eventTitle2.setVisibility(View.GONE);
			} else {
				eventTitle2.setVisibility(View.VISIBLE);
				eventTitle2.setText(LocalizedStringUtil.toUpperCase(description));
			}
		}
	}

	/**
	 * Unlike initialize, this does not check the sub type or sport before choosing the vs layout,
	 * and a null event changes nothing.
	 */
	public void setEvent(Event event) {
		if (event != null) {
			if (event.type.key == EventTypeCode.SPORTING && event.hasStatEventAlias()) {
				loadStatsTitle(event);
			} else {
				loadNonStatsTitle(event);
			}
		}
	}

	private void loadStatsTitle(final Event event) {
		// Returns without doing anything before the view exists. The frame is cleared before the
		// activity check, so a detached fragment ends up with an empty frame.
		ViewGroup parent = (ViewGroup) getView();
		if (parent == null) {
			return;
		}

		parent.removeAllViews();

		if (getActivity() == null) {
			return;
		}

		// inflate layout
		LayoutInflater.from(getActivity()).inflate(R.layout.card_view_event_vs, parent);

		homeTeamName = (TextView) parent.findViewById(R.id.homeTeamName);
		awayTeamName = (TextView) parent.findViewById(R.id.awayTeamName);

		homeTeamLogo = (SimpleAssetImageView) parent.findViewById(R.id.homeTeamLogo);
		awayTeamLogo = (SimpleAssetImageView) parent.findViewById(R.id.awayTeamLogo);

		homeTeamRecord = (TextView) parent.findViewById(R.id.homeTeamRecord);
		awayTeamRecord = (TextView) parent.findViewById(R.id.awayTeamRecord);

		vsText = (TextView) parent.findViewById(R.id.vsText);
		venueName = (TextView) parent.findViewById(R.id.venueName);

		// get venue
		final VenueService mVenueService = ServiceManager.getDefault().getVenueService();
		// The venue is requested only when the event has a venue id, and a reply that arrives
		// after the card is no longer valid is dropped.
		if (!TextUtils.isEmpty(event.venueId)) {
			mVenueService.getVenue(event.venueId, new ServiceCallback<Venue>() {

				@Override
				public void onSuccess(Venue venue) {
					if (isValid()) {
						setVenueName(venue);
					}
				}
			});
		}

		// get stat event for current team IDs
		ServiceManager.getDefault().getStatEventService()
				.getStatEvent(event.getStatEventId(), new ServiceCallback<StatEvent>() {

					@Override
					public void onSuccess(StatEvent statEvent) {
						// A null stat event leaves the newly inflated vs layout showing with no
						// teams filled in.
						if (!isValid() || statEvent == null) {
							return;
						}

						// Falling back here replaces the vs views that were just inflated with the
						// plain layout.
						if (statEvent.participants == null) {
							// event does not have participants! set non-stat title info instead
							loadNonStatsTitle(event);
						} else {
							// get ordered list of participants, where element 0 is home
							List<Participant> participants = StatsUtil.orderParticipants(statEvent.participants);

							// Only the first two ordered participants are read: index 0 is home
							// and index 1 is away.
							String homeTeamId = participants.get(0).detailId;
							String awayTeamId = participants.get(1).detailId;

							// load team objects
							loadTeam(homeTeamId, TeamType.HOME);
							// The team requests and the stats requests run separately and may
							// finish in any order, but each callback writes only its own side's
							// views.
							loadTeam(awayTeamId, TeamType.VISITOR);

							// load team stats summaries
							if (getData().subType != null) {
								// Guarded because loadTeamStats switches on getData().subType.key.
								loadTeamStats(homeTeamId, TeamType.HOME);
								loadTeamStats(awayTeamId, TeamType.VISITOR);
							}
						}
					}
				});
	}

	@SuppressWarnings("unchecked")
	private <T extends ParticipantStatsSummary> void loadTeamStats(String teamId, final TeamType home) {
		ServiceCallback<T> callback = null;
		Class<T> resultType = null;

		// Men's college basketball shares the basketball summary type and record format.
		switch (getData().subType.key) {
			case BASKETBALL:
			case MENS_COLLEGE_BASKETBALL:
				resultType = (Class<T>) (Class) BasketballTeamStatsSummary.class;

				callback = (ServiceCallback<T>) (ServiceCallback) new ServiceCallback<BasketballTeamStatsSummary>() {

					@Override
					public void onSuccess(BasketballTeamStatsSummary result) {
						if (isValid()) {
							switch (home) {
								case HOME:
									setHomeRecord(StatsUtil.getFormattedRecord(result.wins, result.losses));
									break;
								case VISITOR:
									setAwayRecord(StatsUtil.getFormattedRecord(result.wins, result.losses));
									break;
							}
						}
					}
				};
				break;
			case SOCCER:
				resultType = (Class<T>) (Class) SoccerTeamStatsSummary.class;

				callback = (ServiceCallback<T>) (ServiceCallback) new ServiceCallback<SoccerTeamStatsSummary>() {

					@Override
					public void onSuccess(SoccerTeamStatsSummary result) {
						if (isValid()) {
							switch (home) {
								case HOME:
									setHomeRecord(StatsUtil.getFormattedRecord(result.wins, result.losses, result.draws));
									break;
								case VISITOR:
									setAwayRecord(StatsUtil.getFormattedRecord(result.wins, result.losses, result.draws));
									break;
							}
						}
					}
				};
				break;
			case ICE_HOCKEY:
				resultType = (Class<T>) (Class) HockeyTeamStatsSummary.class;

				callback = (ServiceCallback<T>) (ServiceCallback) new ServiceCallback<HockeyTeamStatsSummary>() {

					@Override
					public void onSuccess(HockeyTeamStatsSummary result) {
						if (isValid()) {
							switch (home) {
								case HOME:
									setHomeRecord(StatsUtil.getFormattedRecord(result.wins, result.losses, result.overTimeLosses));
									break;
								case VISITOR:
									setAwayRecord(StatsUtil.getFormattedRecord(result.wins, result.losses, result.overTimeLosses));
									break;
							}
						}
					}
				};
				break;
		}

		mTeamService.getTeamStats(teamId, null, true, callback, false, resultType);
	}

	private void setAwayRecord(String formattedRecord) {
		// The record view is used without a null check, so this must only run after the vs layout
		// has been inflated.
		awayTeamRecord.setVisibility(View.VISIBLE);
		awayTeamRecord.setText(formattedRecord);
	}

	protected void setHomeRecord(String formattedRecord) {
		// Has the same precondition as setAwayRecord: the vs layout must already be inflated.
		homeTeamRecord.setVisibility(View.VISIBLE);
		homeTeamRecord.setText(formattedRecord);
	}

	/**
	 * Unlike loadStatsTitle, this forces the frame visible before rebuilding it.
	 */
	private void loadNonStatsTitle(Event event) {
		ViewGroup parent = (ViewGroup) getView();
		if (parent == null) {
			return;
		}

		parent.setVisibility(View.VISIBLE);

		parent.removeAllViews();

		if (getActivity() == null) {
			return;
		}

		// inflate layout
		LayoutInflater.from(getActivity()).inflate(R.layout.card_view_event_title, parent);
		eventTitle = (TextView) parent.findViewById(R.id.eventTitle);
		eventTitle2 = (TextView) parent.findViewById(R.id.eventTitle2);
		// Clearing venueName stops a venue reply still pending from an earlier vs layout from
		// writing into a view that was removed.
		venueName = null;

		if (event != null) {
			setEventTitle(LocalizedStringUtil.getString(event.primaryName));

			// An empty secondary name hides the second line here, because setEventTitle2 is not
			// called for it.
			if (event.secondaryName != null && !event.secondaryName.isEmpty()) {
				eventTitle2.setVisibility(View.VISIBLE);
				setEventTitle2(LocalizedStringUtil.getString(event.secondaryName));
			} else {
				eventTitle2.setVisibility(View.GONE);
			}
		}
	}

	public void setVenueName(Venue venue) {
		// A missing or empty venue name keeps the label's existing text.
		if (venue.name != null && !venue.name.isEmpty()) {
			setVenueName(LocalizedStringUtil.getString(venue.name));
		}
	}

	public void setVenueName(String venue) {
		// The venue name is written only into the venue label of the vs layout.
		if (venueName != null) {
			venueName.setText(venue);
		}
	}

	@Override
	protected boolean shouldUpdate(Event oldValue, Event newValue) {
		// Returns true only when the ids differ, so a new Event object with the same id counts as
		// unchanged.
		return !oldValue.id.equals(newValue.id);
	}

	@Override
	protected boolean isValidObject(Event object) {
		// Only null events are rejected.
		return object != null;
	}

	@Override
	public void onClick(View v) {
		// open url
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mWebsite));
		getActivity().startActivity(intent);
	}

	private void setHomeTeamLogo(String logoId) {
		if (homeTeamLogo != null) {
			// The old image is cleared first, so an empty logo id leaves the slot blank instead of
			// showing the previous team's logo.
			homeTeamLogo.clearImageDrawable();
			if (!TextUtils.isEmpty(logoId)) {
				homeTeamLogo.loadAsset(logoId, false);
			}
		}
	}

	private void setAwayTeamLogo(String logoId) {
		if (awayTeamLogo != null) {
			awayTeamLogo.clearImageDrawable();
			if (!TextUtils.isEmpty(logoId)) {
				awayTeamLogo.loadAsset(logoId, false);
			}
		}
	}

	private void setHomeTeamLogo(Team team) {
		// A null team leaves the current logo untouched.
		if (team != null) {
			setHomeTeamLogo(team.primaryAssetId);
		}
	}

	private void setAwayTeamLogo(Team team) {
		if (team != null) {
			setAwayTeamLogo(team.primaryAssetId);
		}
	}

	private void setHomeTeamName(String name) {
		if (homeTeamName != null) {
			homeTeamName.setText(name);
		}
	}

	private void setHomeTeamName(Team team) {
		if (team != null) {
			// The vs layout shows the abbreviation from StatsUtil rather than the team's full
			// name.
			setHomeTeamName(StatsUtil.getTeamAbbreviation(team));
		}
	}

	private void setAwayTeamName(String name) {
		if (awayTeamName != null) {
			awayTeamName.setText(name);
		}
	}

	private void setAwayTeamName(Team team) {
		if (team != null) {
			setAwayTeamName(StatsUtil.getTeamAbbreviation(team));
		}
	}

	private void setHomeTeam(Team team) {
		// The vs text appears as soon as either team arrives, even if the other team never loads.
		showVsText();
		setHomeTeamLogo(team);
		setHomeTeamName(team);
	}

	private void setAwayTeam(Team team) {
		showVsText();
		setAwayTeamLogo(team);
		setAwayTeamName(team);
	}

	private void showVsText() {
		// isShown is also false when an ancestor is hidden; in that case vsText's own visibility
		// is still set to VISIBLE.
		if (vsText != null && !vsText.isShown()) {
			vsText.setVisibility(View.VISIBLE);
		}
	}

	private void loadTeam(final String teamId, final TeamType team) {
		// Nothing is requested when the id is empty or the side is null, and that side's name and
		// logo stay as inflated.
		if (!TextUtils.isEmpty(teamId) && team != null) {
			mTeamService.getTeam(teamId, false, new ServiceCallback<Team>() {

				@Override
				public void onSuccess(Team result) {
					if (isValid()) {
						switch (team) {
							case HOME:
								setHomeTeam(result);
								break;
							case VISITOR:
								setAwayTeam(result);
								break;
						}
					}
				}

				@Override
				public boolean handleAnyError(TaskError error) {
					// Shows a generic error toast only while attached to an activity. Returning
					// true reports the error as handled.
					if (getActivity() != null) {
						StatusToast.showError(getActivity(), R.string.status_msg_generic_error);
					}

					return true;
				}
			}, false, Team.class);
		}
	}
}
