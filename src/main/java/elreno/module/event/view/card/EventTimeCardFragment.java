/*
 * Shows an event card that holds either a live score (team abbreviations, scores, clock and
 * period) or the event's date and time, inside an empty FrameLayout root. initialize or setEvent
 * picks the mode. The score path fetches the stat event, then both teams and the game stats
 * through separate async callbacks, each storing its result and calling initEventScoreLayout,
 * which draws nothing until all three are present. The time path inflates a single date layout or
 * a start/end layout, depending on displayEndTime. The mShows flags record which layout is in the
 * root, so later calls either refill the bound views or inflate again.
 */
package elreno.module.event.view.card;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melrera.fan360.GameStats;
import com.melrera.fan360.Participant;
import com.melrera.fan360.StatEvent;
import com.melrera.fan360.Team;
import com.melrera.fan360.TeamStatus;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.enums.ConfigFeatureTypeCode;
import com.melrera.elreno.fan360.enums.EventSubTypeCode;
import com.melrera.elreno.fan360.enums.EventTypeCode;
import com.melrera.elreno.fan360.events.Event;

import java.util.List;

import elreno.domain.TeamType;
import elreno.manager.ModuleManager;
import elreno.manager.ServiceManager;
import elreno.service.ServiceCallback;
import elreno.service.StatEventService;
import elreno.service.TeamService;
import elreno.task.TaskError;
import elreno.util.DateFormatUtil;
import elreno.util.EventUtil;
import elreno.util.NewEventUtil;
import elreno.util.StatsUtil;
import elreno.view.StatusToast;
import elreno.view.card.CardFragment;

public class EventTimeCardFragment extends CardFragment<Event> implements View.OnClickListener {
    /**
     * Stat event from the last successful fetch in showEventScore; initGameStats reads it for the
     * clock and period.
     */
    protected StatEvent mEvent;
    /**
     * Bound only when the score layout is inflated and null before that, so every setter checks
     * for null before writing.
     */
    TextView homeTeamName;
    TextView homeTeamScore;
    TextView awayTeamName;
    TextView awayTeamScore;

    TextView currentTime;
    TextView currentPeriod;

    /**
     * Views of the two time layouts; each inflation binds only one set, so the setters choose
     * their branch by displayEndTime rather than by which fields are non-null.
     */
    TextView eventDate;
    TextView eventTime;
    TextView eventStartDate;
    TextView eventStartTime;
    TextView eventEndDate;
    TextView eventEndTime;
    TextView eventDay;
    TextView eventStartAction;


    /**
     * Assigned in onCreate, so loadGameStats and loadTeam need onCreate to have run first.
     */
    private TeamService mTeamService;
    private StatEventService mEventService;


    /**
     * Filled by independent callbacks that can arrive in any order; initEventScoreLayout returns
     * early until all three are non-null.
     */
    private GameStats mGameStats;
    private Team mHomeTeam;
    private Team mAwayTeam;

    /**
     * mShowsScore and mShowsTime tell which layout the root holds, and mShowsEndTime which time
     * layout, so a repeat call can skip inflation.
     */
    private boolean mShowsScore;
    private boolean mShowsTime;
    private boolean mShowsEndTime;

    public EventTimeCardFragment(){
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mTeamService = ServiceManager.getDefault().getTeamService();
        mEventService = ServiceManager.getDefault().getStatEventService();
    }

    @Override
    protected boolean shouldUpdate(Event oldValue, Event newValue) {
        return true;
    }

    @Override
    protected boolean isValidObject(Event object) {
        // Needs a start date or a start date-time, the same test setEventDateAndTime applies
        // before filling any view.
        return object != null && (object.startDateTime != null || object.startDate != null);
    }

    /**
     * Both card layouts are later inflated into this root, which is why the other methods cast
     * getView() to ViewGroup.
     */
    @Override public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(getActivity());
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initialize dereferences getData() without a check, so it runs only once data exists.
        if(getData() != null) {
            initialize();
        }
    }

    /**
     * The score view is used only for sporting events with a stat alias whose subtype is soccer or
     * basketball. For example, a sporting event with a stat alias and any other subtype gets the
     * time view.
     */
    @Override
    protected void initialize(){
        Event event = getData();
        if(event.type.key == EventTypeCode.SPORTING
                && event.hasStatEventAlias() && event.subType != null && event.subType.key != null &&
                (event.subType.key == EventSubTypeCode.SOCCER || event.subType.key == EventSubTypeCode.BASKETBALL)){
            showEventScore();
        }else{
            showEventTime();
        }
    }

    /**
     * Uses a different rule from initialize: a stat alias plus a current or past event selects the
     * score view, with no type or subtype check. A null event is ignored.
     */
    public void setEvent(Event event){
        if(event != null) {
            setData(event);
            if(event.hasStatEventAlias() && NewEventUtil.isCurrentOrPastEvent(event)){
                showEventScore();
            }else{
                showEventTime();
            }
        }
    }

    /**
     * Without displayEndTime, one normal date fills eventDate. With it, the start uses the normal
     * date and the end is formatted numerically from displayEndTime.
     */
    private void setEventDate(Event event){
        if(event != null && eventDate != null && event.displayEndTime == null) {
            eventDate.setText(NewEventUtil.getNormalDate(getActivity(), event));
        } else if(event != null && event.displayEndTime != null && eventStartDate != null && eventEndDate != null){
            eventStartDate.setText(NewEventUtil.getNormalDate(getActivity(), event));
            eventEndDate.setText(DateFormatUtil.getNumericDate(getActivity(), event.displayEndTime));
        }
    }

    private void setEventTime(Event event){
        if(event != null && eventTime != null && event.displayEndTime == null) {
            eventTime.setText(NewEventUtil.getFullTime(getActivity(),event));
        } else if(event != null && event.displayEndTime != null && eventStartTime != null && eventEndTime != null){
            eventStartTime.setText(NewEventUtil.getFullTime(getActivity(),event));
            eventEndTime.setText(DateFormatUtil.getTime(getActivity(), event.displayEndTime));
        }
    }

    private void setEventDateAndTime(Event event){
        if(event.startDateTime != null || event.startDate != null) {
            setEventTime(event);
            setEventDate(event);
            setEventDay(event);
            setEventStartAction(EventUtil.getStartEventString(event));
        }
    }

    /**
     * An empty action string leaves whatever text the view already shows.
     */
    private void setEventStartAction(String startAction){
        if(eventStartAction != null && !TextUtils.isEmpty(startAction)){
            eventStartAction.setText(startAction);
        }
    }

    private void setEventDay(Event event){
        if(event != null && eventDay != null){
            eventDay.setText(NewEventUtil.getDayFull(event));
        }
    }

    private void setPeriod(GameStats stats, StatEvent event){
        if(stats != null && stats.period != null && event != null && event.sport != null) {
            setEventPeriod(StatsUtil.getFormattedPeriod(stats, event));
        }
    }

    /**
     * Once made visible, the period view stays visible; an empty text never hides it again.
     */
    private void setEventPeriod(String periodText){
        if(currentPeriod != null && !TextUtils.isEmpty(periodText)){
            currentPeriod.setVisibility(View.VISIBLE);
            currentPeriod.setText(periodText);
        }
    }

    /**
     * With no stat event id, nothing is requested and the current layout stays. If the
     * participants pass the check, teams come from them; otherwise loadGameStats is asked to take
     * team ids from the game stats.
     */
    private void showEventScore(){
        String eventId = getData().getStatEventId();
        if(!TextUtils.isEmpty(eventId)) {
            ServiceManager.getDefault().getStatEventService().getStatEvent(eventId, new ServiceCallback<StatEvent>() {
                @Override
                public void onSuccess(StatEvent result) {
                    if(isValid()) {
                        mEvent = result;
                        if(getData() != null && StatsUtil.checkParticipants(result)) {
                            // After ordering, index 0 takes the home (left) side and index 1 the visitor side.
                            List<Participant> participants = StatsUtil.orderParticipants(result.participants);
                            loadTeam(participants.get(0).detailId, TeamType.HOME);
                            loadTeam(participants.get(1).detailId, TeamType.VISITOR);
                            loadGameStats(result);
                        } else {
                            loadGameStats(result, true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs after each team or stats arrival. The score layout is inflated only when it is not
     * already shown, so later arrivals refill the same views. If there is no activity, the views
     * are not rebound, but the fill still runs against the null-checked fields.
     */
    private void initEventScoreLayout(){
        if(mGameStats == null || mAwayTeam == null || mHomeTeam == null){
            return;
        }
        if(!mShowsScore) {
            ViewGroup group = (ViewGroup) getView();
            group.removeAllViews();
            if (getActivity() != null) {
                LayoutInflater.from(getActivity()).inflate(R.layout.card_view_event_score, group);

                homeTeamName = (TextView) group.findViewById(R.id.homeTeamName);
                homeTeamScore = (TextView) group.findViewById(R.id.homeTeamScore);

                awayTeamName = (TextView) group.findViewById(R.id.awayTeamName);
                awayTeamScore = (TextView) group.findViewById(R.id.awayTeamScore);

                currentTime = (TextView) group.findViewById(R.id.currentTime);

                currentPeriod = (TextView) group.findViewById(R.id.currentPeriod);
            }
        }

        initGameStats(mEvent);

        initHomeTeam();

        initAwayTeam();

        if(getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
        // Clearing mShowsTime makes a later showEventTime inflate its layout again instead of
        // refilling views that are no longer attached.
        mShowsScore = true;
        mShowsTime = false;
    }

    private void initAwayTeam(){

        setAwayTeamName(mAwayTeam);
    }

    private void initHomeTeam(){
        setHomeTeamName(mHomeTeam);
    }

    /**
     * The click listener that opens the gamecast is attached only here, so the card is clickable
     * only while the score view is filled.
     */
    private void initGameStats(StatEvent event){
        if(getView() != null) {
            getView().setOnClickListener(this);
            setCurrentTime(mGameStats, event);
            // mGameStats is non-null here because of the guard in initEventScoreLayout. Each side
            // shows the status whose teamId is that side's team.
            boolean swapped = mGameStats.awayTeamStatus != null && TextUtils.equals(mGameStats.awayTeamStatus.teamId, mHomeTeam.id);
            // Example: mHomeTeam.id "A", homeTeamStatus.teamId "B", awayTeamStatus.teamId "A"
            // makes swapped true, so the away status score is shown on the home side.
            TeamStatus home = swapped ? mGameStats.awayTeamStatus : mGameStats.homeTeamStatus;
            TeamStatus away = swapped ? mGameStats.homeTeamStatus : mGameStats.awayTeamStatus;
            if (away != null)
                setAwayTeamScore(away);
            if (home != null)
                setHomeTeamScore(home);
        }
    }
    private void showEventTime(){
        // The layout is inflated again only when none is shown or the event needs the other one
        // (start/end or single date/time); otherwise the shown layout is refilled below.
        Event data = getData();
        if(!mShowsTime || (data != null && (data.displayEndTime != null) != mShowsEndTime)) {
            ViewGroup group = (ViewGroup) getView();
            // With no view yet, the method returns before the flags change, so mShowsTime stays
            // false and the next call tries to inflate again.
            if (group == null) {
                return;
            }
            group.removeAllViews();
            if (getActivity() != null) {
                Event event = getData();
                // Recorded so the check at the top can spot a change. For example, a single-date
                // layout is shown, then displayEndTime is set: true != false, so the start/end
                // layout is inflated.
                mShowsEndTime = event != null && event.displayEndTime != null;
                if (mShowsEndTime) {
                    LayoutInflater.from(getActivity()).inflate(R.layout.card_view_event_time_ends, group);
                    eventStartDate = (TextView) group.findViewById(R.id.eventStartDate);
                    eventStartTime = (TextView) group.findViewById(R.id.eventStartTime);
                    eventEndDate = (TextView) group.findViewById(R.id.eventEndDate);
                    eventEndTime = (TextView) group.findViewById(R.id.eventEndTime);
                } else {
                    LayoutInflater.from(getActivity()).inflate(R.layout.card_view_event_time, group);
                    eventDate = (TextView) group.findViewById(R.id.eventDate);
                    eventTime = (TextView) group.findViewById(R.id.eventTime);
                    eventDay = (TextView) group.findViewById(R.id.eventDay);
                    eventStartAction = (TextView) group.findViewById(R.id.eventStartAction);
                }

                if(event != null) {
                    setEventDateAndTime(event);
                }
                group.setVisibility(View.VISIBLE);
            }
        } else if (getData() != null) {
            setEventDateAndTime(getData());
        }
        // Clearing mShowsScore makes the next completed score load inflate the score layout again
        // rather than writing into detached views.
        mShowsScore = false;
        mShowsTime = true;
    }
    /**
     * With loadTeams true, team ids come from the two statuses. A missing status shows an error
     * but the stats are still stored, and the score layout then keeps waiting for a team that is
     * never requested. Both callbacks act only while isValid() holds.
     */
    private void loadGameStats(StatEvent event, boolean loadTeams){
        mEventService.getGameStats(event.id, new ServiceCallback<GameStats>() {

            @Override
            public void onSuccess(GameStats result) {
                if (result != null && isValid()) {
                    if (loadTeams) {
                        if (result.homeTeamStatus != null) {
                            loadTeam(result.homeTeamStatus.teamId, TeamType.HOME);
                        } else {
                            showStatusError(R.string.status_msg_generic_error);
                        }
                        if (result.awayTeamStatus != null) {
                            loadTeam(result.awayTeamStatus.teamId, TeamType.VISITOR);
                        } else {
                            showStatusError(R.string.status_msg_generic_error);
                        }
                    }
                    setGameStats(result);
                }
            }

            // A failed stats request falls back to the time view, so the card does not stay blank.
            @Override public boolean handleAnyError(TaskError error) {
                if(isValid()){
                    showEventTime();
                }

                return true;
            }
        }, GameStats.class);
    }

    private void loadGameStats(StatEvent event){
        loadGameStats(event, false);
    }

    /**
     * An empty id or null type sends no request, so that side's team field stays unset and the
     * score layout is not drawn. The result goes to the home or away slot chosen by teamType.
     */
    private void loadTeam(String teamId, final TeamType teamType){
        if(!TextUtils.isEmpty(teamId) && teamType != null) {
            mTeamService.getTeam(teamId, false, new ServiceCallback<Team>() {
                @Override public void onSuccess(Team result) {
                    if (result != null && isValid()) {
                        switch (teamType) {
                            case HOME:
                                setHomeTeam(result);
                                break;
                            case VISITOR:
                                setAwayTeam(result);
                                break;
                        }
                    }
                }

                @Override public boolean handleAnyError(TaskError error) {
                    if (isValid()) {
                        StatusToast.showError(getActivity(), R.string.status_msg_generic_error);
                    }
                    return true;
                }
            }, false, Team.class);
        }
    }

    private void setHomeTeamName(String name){
        if(!TextUtils.isEmpty(name) && homeTeamName != null) {
            homeTeamName.setText(name);
        }
    }

    /**
     * Also makes the away score visible, so both score views show even when only one status
     * carries a score.
     */
    private void setHomeTeamScore(int score){
        if(homeTeamScore != null) {
            homeTeamScore.setVisibility(View.VISIBLE);
            homeTeamScore.setText(String.valueOf(score));
        }
        if(awayTeamScore != null){
            awayTeamScore.setVisibility(View.VISIBLE);
        }
    }

    private void setHomeTeamScore(TeamStatus status){
        setHomeTeamScore(status.score.intValue());
    }

    /**
     * The team is shown by its abbreviation; an empty abbreviation leaves the previous text.
     */
    private void setHomeTeamName(Team team) {
        if(team != null) {
            setHomeTeamName(StatsUtil.getTeamAbbreviation(team));
        }
    }

    /**
     * Each team arrival triggers a render attempt, which completes only when the other team and
     * the stats are present too.
     */
    private void setHomeTeam(Team team){
        mHomeTeam = team;
        initEventScoreLayout();
    }

    private void setAwayTeamName(String name){
        if(!TextUtils.isEmpty(name) && awayTeamName != null) {
            awayTeamName.setText(name);
        }
    }

    private void setAwayTeamScore(int score){
        if(awayTeamScore != null) {
            awayTeamScore.setVisibility(View.VISIBLE);
            awayTeamScore.setText(String.valueOf(score));
        }
        if(homeTeamScore != null){
            homeTeamScore.setVisibility(View.VISIBLE);
        }
    }

    private void setAwayTeamScore(TeamStatus status){
        setAwayTeamScore(status.score.intValue());
    }

    private void setAwayTeamName(Team team) {
        if(team != null){
            setAwayTeamName(StatsUtil.getTeamAbbreviation(team));
        }
    }

    private void setAwayTeam(Team team){
        mAwayTeam = team;
        initEventScoreLayout();
    }

    private void setCurrentTime(String text){
        if(!TextUtils.isEmpty(text) && currentTime != null){
            currentTime.setText(text);
        }
    }

    /**
     * The clock is written only when the event has displayStartTime. The period is handled on its
     * own, gated by StatsUtil.showPeriod.
     */
    private void setCurrentTime(GameStats stats, StatEvent event){
        if(stats != null && event != null && event.displayStartTime != null) {
            setCurrentTime(StatsUtil.getFormattedCurrentTimeString(stats, event));
        }
        if(event != null && StatsUtil.showPeriod(event)) {
            setPeriod(stats, event);
        }
    }

    private void setGameStats(GameStats stats){
        this.mGameStats = stats;
        initEventScoreLayout();
    }

    /**
     * Opens the stats gamecast side-navigation destination whichever view was clicked.
     */
    @Override
    public void onClick(View v){
        ConfigFeatureTypeCode code = ConfigFeatureTypeCode.STATS_GAMECAST;
        Intent intent = ModuleManager.getRawIntentForSideNavType(code);
        startActivity(intent);
    }
}
