/*
 * Shows a compact next-game card: the bound StatEvent supplies the two participants whose team
 * logos fill the left and right slots, while the date, venue and click target come from the event
 * manager's next sporting event. Venue and team lookups run asynchronously, and each callback
 * draws only if the card is still valid when it returns. A stat event without usable participants
 * makes the card hide itself.
 */
package elreno.module.stats.core.views.cards;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melrera.fan360.Participant;
import com.melrera.fan360.StatEvent;
import com.melrera.fan360.Team;
import com.melrera.elreno.fan360.events.Event;
import com.melrera.elreno.fan360.venue.Venue;
import com.melrera.elreno.module.stats.core.R;

import java.util.List;

import elreno.ElrenoProxy;
import elreno.domain.TeamDirection;
import elreno.manager.ServiceManager;
import elreno.module.event.EventPreviewActivity;
import elreno.service.ServiceCallback;
import elreno.service.TeamService;
import elreno.service.VenueService;
import elreno.task.TaskError;
import elreno.util.LocalizedStringUtil;
import elreno.util.NewEventUtil;
import elreno.util.StatsUtil;
import elreno.view.SimpleAssetImageView;
import elreno.view.StatusToast;
import elreno.view.googleCard.ActionableCardView;

public class NextSportingEventCardView extends ActionableCardView<StatEvent> {
    public static final int TYPE = 92;
        private TextView mNextEventTitle;
    private SimpleAssetImageView mLeftTeamLogo;
    private SimpleAssetImageView mRightTeamLogo;
    private TextView mEventTime;
    private TextView mEventLocation;
    private TextView mVsAtText;
    private TeamService mTeamService;
    private VenueService mVenueService;
    /**
     * Fetched anew on each initialize; this event, not the bound StatEvent, supplies the time, the
     * venue and the click target.
     */
    private Event mEvent;

    public NextSportingEventCardView(Context context) {
        this(context, null);
    }

    public NextSportingEventCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NextSportingEventCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLeftTeamLogo = (SimpleAssetImageView) findViewById(R.id.homeTeamIcon);
        mRightTeamLogo = (SimpleAssetImageView)findViewById(R.id.awayTeamIcon);
        mEventTime = (TextView) findViewById(R.id.eventDateAndTime);
        mEventLocation = (TextView) findViewById(R.id.eventLocation);
        mNextEventTitle = (TextView)findViewById(R.id.nextEventTitle);
        mVsAtText = (TextView)findViewById(R.id.nextGameVsAtText);
        mLeftTeamLogo.setRetainImage(true);
        mRightTeamLogo.setRetainImage(true);
        // Looked up once per view and reused by every initialize.
        mTeamService = ServiceManager.getDefault().getTeamService();
        mVenueService = ServiceManager.getDefault().getVenueService();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.card_view_next_game;
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    protected boolean shouldUpdate(StatEvent target, StatEvent source) {
        // Changed only for different references that differ in id or where exactly one side is
        // null. For example two distinct objects with the same id give false, as do two nulls,
        // while a null and an object give true.
        return target != source && (target == null || source == null || !target.id.equals(source.id));
    }

    @Override
    protected void initialize() {
        StatEvent statEvent = getData();
        // When the manager has no next sporting event, the time and venue stay unset and clicks do
        // nothing.
        mEvent = ElrenoProxy.getInstance().getEventManager().getNextSportingEvent();
        setEventTime(mEvent);
        // Always reset to the default header text on each initialize.
        mNextEventTitle.setText(R.string.next_event_header_default);
        // Start by loading venue info for event location
        if (mEvent != null && !TextUtils.isEmpty(mEvent.venueId) && mVenueService != null) {
            // The location arrives later; a null venue or an invalid card leaves the location text
            // as it was.
            mVenueService.getVenue(mEvent.venueId, new ServiceCallback<Venue>() {
                @Override
                public void onSuccess(Venue venue) {
                    if (venue != null && isValid()) {
                        setEventLocation(LocalizedStringUtil.getString(venue.name));
                    }
                }
            });
        }

        // Now load team logos
        setEventParticipants(statEvent);
    }

    @Override
    protected boolean isValidObject(StatEvent value) {
        // Only a non-empty id is required here; participants are checked later in
        // setEventParticipants, which hides the card rather than rejecting the data.
        return value != null && !TextUtils.isEmpty(value.id);
    }

    @Override
    public void onCardClicked() {
        // Ignores the click when there is no next sporting event to preview.
        if (mEvent != null) {
            Context context = getContext();
            context.startActivity(new Intent(context, EventPreviewActivity.class)
                    .putExtra("mEventId", mEvent.id));
        }
    }

    private void setEventParticipants(StatEvent event) {
        // Hide the card when the event has no usable participants
        if (event.participants != null && StatsUtil.checkParticipants(event)) {
            List<Participant> participants = StatsUtil.orderParticipants(event.participants);
            loadTeam(participants.get(0).detailId, TeamDirection.LEFT);
            loadTeam(participants.get(1).detailId, TeamDirection.RIGHT);

            if (mVsAtText != null) {
                mVsAtText.setText(StatsUtil.getVsAtText(participants));
            }
        } else {
            // GONE removes the card from layout entirely, so an event without usable participants
            // leaves no empty space.
            setVisibility(View.GONE);
        }
    }

    private void loadTeam(String id, final TeamDirection direction) {
        // An empty id or a null direction makes no request and leaves that logo slot untouched.
        if (!TextUtils.isEmpty(id) && direction != null) {
            mTeamService.getTeam(id, false, new ServiceCallback<Team>() {
                @Override
                public void onSuccess(Team team) {
                    if (team != null && isValid()) {
                        switch (direction) {
                            case LEFT:
                                setLeftTeamLogo(team);
                                break;
                            case RIGHT:
                                setRightTeamLogo(team);
                                break;
                        }
                    }
                }

                @Override
                public boolean handleAnyError(TaskError taskError) {
                    // The error toast shows only while the card still holds valid data.
                    if (isValid()) {
                        StatusToast.showError(getContext(), R.string.status_msg_generic_error);
                    }
                    return true;
                }
            }, false, Team.class);
        }
    }

    private void setLeftTeamLogo(Team primaryTeam) {
        if (primaryTeam != null) {
            setLeftTeamLogo(primaryTeam.primaryAssetId);
        }
    }

    private void setLeftTeamLogo(String imageAssetId) {
        if (mLeftTeamLogo != null) {
            // Clearing first means a team without a primary asset shows an empty slot instead of
            // whatever logo was drawn there before.
            mLeftTeamLogo.clearImageDrawable();
            if (imageAssetId != null && !TextUtils.isEmpty(imageAssetId)) {
                mLeftTeamLogo.loadAsset(imageAssetId, false);
            }
        }
    }

    private void setRightTeamLogo(Team opponentTeam) {
        if (opponentTeam != null) {
            setRightTeamLogo(opponentTeam.primaryAssetId);
        }
    }

    private void setRightTeamLogo(String imageAssetId) {
        if (mRightTeamLogo != null) {
            // Same clear-then-load order as the left logo, for the same reason.
            mRightTeamLogo.clearImageDrawable();
            if (imageAssetId != null && !TextUtils.isEmpty(imageAssetId)) {
                mRightTeamLogo.loadAsset(imageAssetId, false);
            }
        }
    }

    private void setEventLocation(String eventLocation) {
        // Null or empty names are ignored, so the previous location text stays.
        if (mEventLocation != null && eventLocation != null && !TextUtils.isEmpty(eventLocation)) {
            mEventLocation.setText(eventLocation);
        }
    }

    private void setEventTime(Event currentEvent) {
        if (mEventTime != null && currentEvent != null) {
            // Formats the event's long date and start time, leaving out the end time.
            mEventTime.setText(NewEventUtil.getEventLongDateTimeStringNoEndTime(getContext(), currentEvent));
        }
    }
}
