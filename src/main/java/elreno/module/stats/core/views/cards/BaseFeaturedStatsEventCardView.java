/*
 * Drives a featured event card for sporting events that carry stat data: once the card's Event is
 * bound, initialize fetches the linked StatEvent, hands it to a scoreboard header supplied by the
 * subclass, loads each participant's Team, then fetches game stats of type T. If those stats show
 * the game in progress, the header is drawn in its in-game form. If they do not, or the stats
 * request fails, it falls back to the gameday form. Team slots mirror the ordered participant
 * list, and the header's two initialized flags are kept opposite so callers can tell which form
 * was drawn.
 */
package elreno.module.stats.core.views.cards;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.melrera.fan360.GameStats;
import com.melrera.fan360.Participant;
import com.melrera.fan360.StatEvent;
import com.melrera.fan360.Team;
import com.melrera.elreno.fan360.enums.ConfigFeatureTypeCode;
import com.melrera.elreno.fan360.enums.EventTypeCode;
import com.melrera.elreno.fan360.events.Event;
import com.melrera.elreno.module.stats.core.R;

import java.util.List;

import elreno.domain.TeamDirection;
import elreno.manager.ModuleManager;
import elreno.manager.ServiceManager;
import elreno.module.event.EventPreviewActivity;
import elreno.module.stats.core.views.BaseScoreboardView;
import elreno.service.ServiceCallback;
import elreno.service.TeamService;
import elreno.task.TaskError;
import elreno.util.NewEventUtil;
import elreno.util.StatsUtil;
import elreno.view.SimpleAssetImageView;
import elreno.view.StatusToast;
import elreno.view.googleCard.BaseFeaturedEventCardView;

public abstract class BaseFeaturedStatsEventCardView<T extends GameStats, S extends BaseScoreboardView<T>> extends BaseFeaturedEventCardView {

    protected StatEvent mStatEvent;
    protected SimpleAssetImageView mEventImage;
    /**
     * When true, a click opens the head-to-head stats screen instead of the event preview.
     */
    protected boolean mClickStats;
    /**
     * Parallel to mParticipants: slot i holds the Team for participant i once its request
     * succeeds, and stays null for participants without a detailId or whose lookup failed.
     */
    private Team[] mTeams;
    private List<Participant> mParticipants;

    public BaseFeaturedStatsEventCardView(Context context) {
        this(context, null);
    }

    public BaseFeaturedStatsEventCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseFeaturedStatsEventCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout is inflated into this view itself, and the subclass header is added to its
        // statsHeader frame, so getFeaturedCardHeaderView must already return a view while the
        // constructor runs.
        LayoutInflater.from(context).inflate(R.layout.new_base_featured_stats_view, this);

        mEventImage = (SimpleAssetImageView) findViewById(R.id.eventImage);
        mEventImage.setRetainImage(true);
        // Shown as the hero image, which getHeroImageView returns, until an asset is loaded into
        // it.
        mEventImage.setDefaultImage(R.drawable.brand_placeholder_image);

        FrameLayout headerLayout = (FrameLayout) findViewById(R.id.statsHeader);
        headerLayout.addView(getFeaturedCardHeaderView());
    }

    /**
     * Gives the card and then its header the same stats; reached only from the stats success path
     * when StatsUtil reports the game in progress.
     */
    protected void initInGameStats(T s) {
        updateGameStats(s);
        getFeaturedCardHeaderView().updateGameStats(s);
    }

    /**
     * Empty hook for subclasses to draw their own parts of the card from live stats.
     */
    public void updateGameStats(T gameStats) {}

    protected void initGamedayStats() {
        // Works from the bound Event rather than stats, because this path also runs when no stats
        // could be loaded at all.
        updateGameDay(getData());
        getFeaturedCardHeaderView().updateGameday();
    }

    public void updateGameDay(Event event) {}

    /**
     * Maps the participant index to a header side: 0 is LEFT, 1 is RIGHT, and any other index
     * passes a null direction. For example a third participant's team arrives as teamLoaded(2) and
     * reaches the header with direction null.
     */
    protected void teamLoaded(int i) {
        Team team = getTeam(i);
        Participant participant = getParticipant(i);
        TeamDirection direction = null;
        switch (i) {
            case 0: direction = TeamDirection.LEFT; break;
            case 1: direction = TeamDirection.RIGHT; break;
        }
        getFeaturedCardHeaderView().teamLoaded(team, participant, direction);
    }

    protected Class<T> getGameStatsClass() {
        // Unchecked cast: unless a subclass overrides this, getGameStats is asked for plain
        // GameStats even when T is narrower.
        return (Class<T>) GameStats.class;
    }

    public boolean isInitializedInGame() {
        // False when there is no header; otherwise reflects the flag set by setInitializedInGame.
        return getFeaturedCardHeaderView() != null ? getFeaturedCardHeaderView().isInitializedInGame() : false;
    }

    public boolean isInitializedGameday() {
        return getFeaturedCardHeaderView() != null ? getFeaturedCardHeaderView().isInitializedGameday() : false;
    }

    @Override
    protected SimpleAssetImageView getHeroImageView() {
        return mEventImage;
    }

    @Override
    protected boolean isValidObject(Event value) {
        // Only sporting events with a stat event alias pass, since initialize fetches stats
        // through getData().getStatEventId().
        return super.isValidObject(value) && value.type.key == EventTypeCode.SPORTING && value.hasStatEventAlias();
    }

    @Override
    protected boolean shouldUpdate(Event target, Event source) {
        // Current events count as changed even when the base comparison finds no difference.
        return super.shouldUpdate(target, source) || NewEventUtil.isCurrent(target);
    }

    public int getTeamCount() {
        return mTeams == null ? 0 : mTeams.length;
    }

    public Team getTeam(int index) {
        // Both a not-yet-built array and an out-of-range index yield null instead of throwing; an
        // in-range slot is still null while its team request is pending.
        if (mTeams != null) {
            try {
                return mTeams[index];
            } catch (IndexOutOfBoundsException e) {
                //suppress
            }
        }
        return null;
    }

    public Participant getParticipant(int index) {
        // Same contract as getTeam: null for no list or an out-of-range index.
        if (mParticipants != null) {
            try {
                return mParticipants.get(index);
            } catch (IndexOutOfBoundsException e) {
                //suppress
            }
        }
        return null;
    }

    public List<Participant> getParticipants() {
        return mParticipants;
    }

    protected void loadTeams(StatEvent statEvent) {
        // Participants are parsed first so the array can be sized to them. Each participant with a
        // detailId starts one async request, and its callback fills its own slot and notifies the
        // header via teamLoaded. With three participants where only the first two have ids, mTeams
        // gets length 3, two requests run, and slot 2 stays null.
        TeamService teamService = ServiceManager.getDefault().getTeamService();
        parseParticipants(statEvent);
        if (mParticipants == null) {
            // Reached only when no participant list was ever parsed, because parseParticipants
            // keeps an earlier list when given nothing new.
            StatusToast.showError(getContext(), R.string.status_msg_generic_error);
        } else {
            mTeams = new Team[mParticipants.size()];
            for (final Participant p : mParticipants) {
                // Final copy of the position so each async callback writes into its own slot.
                final int index = mParticipants.indexOf(p);
                if (!TextUtils.isEmpty(p.detailId)) {
                    teamService.getTeam(p.detailId, false, new ServiceCallback<Team>() {
                        @Override
                        public void onSuccess(Team value) {
                            mTeams[index] = value;
                            teamLoaded(index);
                        }

                        @Override
                        public boolean handleAnyError(TaskError taskError) {
                            StatusToast.showError(getContext(), R.string.status_msg_generic_error);
                            return true;
                        }
                    }, false, Team.class);
                }
            }
        }
    }

    private void parseParticipants(StatEvent statEvent) {
        // Leaves mParticipants unchanged when the stat event or its participant list is null;
        // otherwise StatsUtil's ordering decides which team becomes index 0 (LEFT) and which index
        // 1 (RIGHT).
        if (statEvent != null && statEvent.participants != null) {
            mParticipants = StatsUtil.orderParticipants(statEvent.participants);
        }
    }

    /**
     * Gameday and in-game flags are set as opposites here, so only one state is marked, and only
     * while the header is attached and so drew it.
     */
    private void setInitializedGameday() {
        if (getFeaturedCardHeaderView() != null) {
            getFeaturedCardHeaderView().setInitializedInGame(false);
            getFeaturedCardHeaderView().setInitializedGameday(getFeaturedCardHeaderView().isAttachedToWindow());
        }
    }

    /**
     * Mirror of setInitializedGameday: marks in-game as drawn only if the header is attached, and
     * always clears the gameday flag.
     */
    private void setInitializedInGame() {
        if (getFeaturedCardHeaderView() != null) {
            getFeaturedCardHeaderView().setInitializedInGame(getFeaturedCardHeaderView().isAttachedToWindow());
            getFeaturedCardHeaderView().setInitializedGameday(false);
        }
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public void onCardClicked() {
        // The stats target comes from ModuleManager by side-nav type; otherwise the event preview
        // opens with the bound Event's id under the "mEventId" extra.
        Intent i;
        if (mClickStats) {
            i = ModuleManager.getRawIntentForSideNavType(ConfigFeatureTypeCode.STATS_HEAD_TO_HEAD);
        } else {
            i = new Intent(getContext(), EventPreviewActivity.class)
                    .putExtra("mEventId", getData().id);
        }
        getContext().startActivity(i);
    }

    @Override
    protected void initialize() {
        // Set before any request, so the card shows the default hero image while the stat event
        // loads and if that load fails.
        initDefaultHeroImage();
        ServiceManager.getDefault().getStatEventService().getStatEvent(getData().getStatEventId(), new ServiceCallback<StatEvent>() {
            @Override
            public void onSuccess(final StatEvent statEvent) {
                // Drops the result if the card no longer holds valid data when the response
                // arrives.
                if (isValid()) {
                    mStatEvent = statEvent;
                    // The header receives the StatEvent before loadTeams starts; teamLoaded later
                    // updates that same header as each team arrives.
                    getFeaturedCardHeaderView().setEvent(mStatEvent);
                    loadTeams(statEvent);
                    ServiceManager.getDefault().getStatEventService().getGameStats(statEvent.id, new ServiceCallback<T>() {
                        @Override
                        public void onSuccess(T gameStats) {
                            if (!StatsUtil.inGame(gameStats)) { //If we aren't in game let handleAnyError init gameday
                                // Passing null reuses the error path, so stats that are not in
                                // game and a failed stats request both end in the gameday form
                                // with identical flags.
                                handleAnyError(null);
                            } else {
                                initInGameStats(gameStats);
                                setInitializedInGame();
                            }
                        }

                        @Override
                        public boolean handleAnyError(TaskError taskError) {
                            initGamedayStats();
                            setInitializedGameday();
                            return true;
                        }
                    }, getGameStatsClass());
                }
            }

            @Override
            public boolean handleAnyError(TaskError taskError) {
                // errors loading the stat event are swallowed
                return true;
            }
        });
    }

    /**
     * Supplied by each subclass; the constructor adds it to the layout and every stats path and
     * flag check goes through it, so each call must return the same instance.
     */
    public abstract S getFeaturedCardHeaderView();
}
