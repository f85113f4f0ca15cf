/*
 * Shows the current week's events for the configured league in a pull-to-refresh list, split into
 * past, current and future games. On resume it reads the league and conference IDs from the
 * organization and starts a chain of three service calls: weeks for the league, events for the
 * first week returned, then game stats for those events. The stats are attached to their events,
 * processEvents sorts the events into adapter buckets, and while the activity is resumed a handler
 * reruns the chain every REFRESH_TIME. A failure in either of the first two calls shows the empty
 * view.
 */
package elreno.module.stats.core.scores;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.melrera.fan360.EventStatus;
import com.melrera.fan360.StatEvent;
import com.melrera.fan360.stats.Week;
import com.melrera.fan360.stats.football.FootballGameStats;
import com.melrera.elreno.fan360.organization.Organization;
import com.melrera.elreno.module.stats.core.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import elreno.ElrenoProxy;
import elreno.manager.ServiceManager;
import elreno.module.ModuleActivity;
import elreno.service.LeagueService;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;
import elreno.util.EventUtil;
import elreno.util.LocalizedStringUtil;
import elreno.util.StatsUtil;

/**
 * This class handles all of the common functional requirements for a league's current events.  It uses the
 * configured organization to request the events of the current week for its league.
 *
 * @param <T>
 *            The Adapter Type to be used by this class derived from {@link elreno.module.stats.core.scores.BaseScoresAdapter}
 */
public abstract class BaseScoresActivity<T extends BaseScoresAdapter> extends ModuleActivity implements
                                                                                             SwipeRefreshLayout.OnRefreshListener
{
    /** Refresh rate is 30 seconds. */
    private static final long REFRESH_TIME = 60 * 500;
    /** Handler used to reload data on a specific interval. */
    private Handler mHandler;
    /** Handler to manage getting the next set of scores. */
    private Runnable persistentDataReload = new Runnable()
    {
        // Each run is a persistent load, so a chain that completes posts this runnable again and
        // keeps the cycle going.
        @Override
        public void run()
        {
            loadData(true);
        }
    };
    /** League Service to load the current weeks events from the server */
    private LeagueService mLeagueService;
    /** List to display the events */
    private ListView list;
    /** View shown when there is no data */
    private View noData;
    /** Refresh layout used to make the event list pull to refresh */
    private SwipeRefreshLayout refreshList;
    /** The league ID used for the specific organization */
    private String mLeagueId;
    /** The conference ID used for specific organizations */
    private String mConferenceId;
    /** List of events used to gather all of the events and display them to the UI */
    private List<StatEvent> mEvents;
    /** Adapter to display the events */
    private T mAdapter;
    /** Orders the events by start time; events with the same start time are ordered by name. */
    private Comparator<StatEvent> orderEvents = new Comparator<StatEvent>()
    {
        // Null events sort after non-null ones, and events without a start time sort after events
        // that have one. Events with equal start times are ordered by localized name, so "A" comes
        // before "B" at the same kickoff.
        @Override
        public int compare(StatEvent lhs, StatEvent rhs)
        {
            int result = -1;
            if (lhs != null && rhs != null)
            {
                if (lhs.displayStartTime != null && rhs.displayStartTime != null)
                {
                    result = lhs.displayStartTime.compareTo(rhs.displayStartTime);
                    if (result != 0)
                    {
                        return result;
                    }
                    else
                    {
                        return LocalizedStringUtil.getString(lhs.name).compareTo(LocalizedStringUtil.getString(
                                rhs.name));
                    }
                }
                else if (lhs.displayStartTime != null)
                {
                    return -1;
                }
                else if (rhs.displayStartTime != null)
                {
                    return 1;
                }
            }
            else if (lhs != null)
            {
                return -1;
            }
            else if (rhs != null)
            {
                return 1;
            }
            else
            {
                return 0;
            }

            // Reached only when both events exist but neither has a start time, so such events
            // compare as equal.
            return 0;
        }
    };

    @Override
    public int getContentResourceID()
    {
        return R.layout.stats_core_base_scores_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Views are looked up once here, and onResume and the load callbacks rely on them being
        // set. The list shows noData whenever its adapter is empty.
        super.onCreate(savedInstanceState);
        refreshList = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshContainer);
        list = (ListView) findViewById(R.id.pullToRefreshList);
        noData = findViewById(R.id.noData);
        list.setEmptyView(noData);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A fresh handler is created on each resume. Because onPause sets it to null, callbacks
        // that finish after a pause skip rescheduling.
        mHandler = new Handler();
        refreshList.setOnRefreshListener(this);
        // Without an organization, or with an empty league ID or no league service, nothing loads
        // and the empty view is shown.
        Organization org = ElrenoProxy.getInstance().getConfigurationManager().getOrganization();
        if (org != null)
        {
            mConferenceId = org.getConferenceId();
            mLeagueId = org.getLeagueId();
            mLeagueService = ServiceManager.getDefault().getLeagueService();
        }
        if (!TextUtils.isEmpty(mLeagueId) && mLeagueService != null)
        {
            showProgress();
            refreshList.setVisibility(View.INVISIBLE);
            // Each resume builds a new adapter, and processEvents attaches it because the list
            // still holds the previous one.
            mAdapter = getNewAdapter();
            loadData(true);
        }
        else
        {
            showNoData();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Removing the pending reload and dropping the handler stops the cycle. A chain already in
        // flight can still update the list, but it cannot post another reload.
        if (mHandler != null)
        {
            mHandler.removeCallbacks(persistentDataReload);
            mHandler = null;
        }
    }

    /**
     * True marks the timed cycle and false a one-off swipe refresh; the service calls receive the
     * inverse of this flag.
     */
    private void loadData(boolean persistentRefresh)
    {
        if (!TextUtils.isEmpty(mLeagueId))
        {
            loadLeagueWeek(persistentRefresh);
        }
    }

    /**
     * The isFinishing check keeps views of an activity that is being torn down from being touched.
     * The list is hidden and the empty view shown explicitly, and the swipe spinner is stopped.
     */
    private void showNoData()
    {
        if (!isFinishing())
        {
            hideProgress();
            refreshList.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
            refreshList.setRefreshing(false);
        }
    }

    private void loadLeagueWeek(final boolean persistentRefresh)
    {
        // Only the first week in the returned list is used; a null or empty list is handled as an
        // error.
        mLeagueService.getWeeksForLeague(mLeagueId, true, !persistentRefresh, new ServiceCallback<List<Week>>()
        {
            @Override
            public void onSuccess(List<Week> result)
            {
                if (!isFinishing() && result != null && !result.isEmpty())
                {
                    final Week wanted = result.get(0);
                    // The adapter receives the week before its events arrive; its event lists are
                    // filled later by processEvents.
                    mAdapter.setWeek(wanted);
                    loadEventsForWeek(wanted, persistentRefresh);
                }
                else
                {
                    handleAnyError(null);
                }
            }

            @Override
            public boolean handleAnyError(TaskError taskError)
            {
                showNoData();
                return true;
            }
        });
    }

    protected void loadEventsForWeek(Week wanted, final boolean persistentRefresh)
    {
        mLeagueService.getLeagueEvents(mLeagueId, mConferenceId, wanted.season, wanted.week, !persistentRefresh,
                new ServiceCallback<List<StatEvent>>()
                {
                    @Override
                    public void onSuccess(List<StatEvent> result)
                    {
                        // The sorted list becomes mEvents, and its IDs, in sorted order, drive the
                        // stats request.
                        if (!isFinishing() && result != null && !result.isEmpty())
                        {
                            Collections.sort(result, orderEvents);
                            mEvents = result;
                            List<String> eventIds = new ArrayList<String>();
                            for (StatEvent event : result)
                            {
                                eventIds.add(event.id);
                            }
                            loadWeekGameStats(eventIds, persistentRefresh);
                        }
                        else
                        {
                            handleAnyError(null);
                        }
                    }

                    @Override
                    public boolean handleAnyError(TaskError taskError)
                    {
                        showNoData();
                        return true;
                    }
                });
    }

    protected void loadWeekGameStats(List<String> eventIds, final boolean persistentRefresh)
    {
        mLeagueService.getGameStatsForLeague(mLeagueId, eventIds,
                new ServiceCallback<List<FootballGameStats>>()
                {
                    @Override
                    public void onSuccess(List<FootballGameStats> result)
                    {
                        if (!isFinishing() && result != null && !result.isEmpty())
                        {
                            // Each stat is matched to its event by ID, and the inner loop stops at
                            // the first match. A stat with no matching event is ignored.
                            for (FootballGameStats gameStat : result)
                            {
                                for (StatEvent event : mEvents)
                                {
                                    if (gameStat.eventId.equals(event.id))
                                    {
                                        event.gameStats = gameStat;
                                        break;
                                    }
                                }
                            }
                            processEvents(persistentRefresh);
                        }
                        else
                        {
                            handleAnyError(null);
                        }
                    }

                    @Override
                    public boolean handleAnyError(TaskError taskError)
                    {
                        // A stats failure or an empty result does not stop the display: the events
                        // are still shown, bucketed without stats.
                        if (!isFinishing())
                        {
                            processEvents(persistentRefresh);
                        }
                        return true;
                    }
                }, FootballGameStats.class);
    }

    protected void processEvents(boolean persistentRefresh)
    {
        // Iterating a CopyOnWriteArrayList walks a snapshot, so events can be removed from
        // eventsCopy inside the loop without a ConcurrentModificationException.
        List<StatEvent> eventsCopy = new CopyOnWriteArrayList<StatEvent>(mEvents);
        List<StatEvent> futureGames = new ArrayList<StatEvent>();
        List<StatEvent> currentGames = new ArrayList<StatEvent>();
        List<StatEvent> pastGames = new ArrayList<StatEvent>();
        // Each event lands in at most one bucket. An event with no stats that is current or future
        // goes to future. An event with stats goes to past if its status is POST_GAME or the event
        // is past; otherwise it goes to current when StatsUtil.inGame is true, and to future when
        // it is not. An event with no stats that is neither current nor future ends up in none of
        // the lists.
        for (StatEvent event : eventsCopy)
        {
            //are we missing stats?
            if (event.gameStats == null && EventUtil.isCurrentOrFutureEvent(event))
            {
                futureGames.add(event);
                eventsCopy.remove(event);
            }
            else if (event.gameStats != null)
            {
                if ((event.gameStats.status != null && event.gameStats.status.equals(EventStatus.POST_GAME))
                        || !EventUtil.isCurrentOrFutureEvent(event))
                {
                    pastGames.add(event);
                    eventsCopy.remove(event);
                }
                else
                {
                    //we have stats and its not a past game but we do not know where to place it based on our
                    // current rules so do presumptions
                    if (StatsUtil.inGame(event.gameStats))
                    {
                        currentGames.add(event);
                        eventsCopy.remove(event);
                    }
                    else
                    {
                        futureGames.add(event);
                        eventsCopy.remove(event);
                    }
                }
            }
        }
        // Every load hands the adapter three newly built lists taken from the latest results.
        mAdapter.setCompletedEvents(pastGames);
        mAdapter.setFutureEvents(futureGames);
        mAdapter.setCurrentEvents(currentGames);
        // The adapter is attached when it is not already the list's adapter. Later loads update its lists in place.
        if (list.getAdapter() != mAdapter)
        {
            list.setAdapter(mAdapter);
        }
        refreshList.setVisibility(View.VISIBLE);
        hideProgress();
        if (refreshList != null)
        {
            refreshList.setRefreshing(false);
        }
        // Only timed loads reschedule, and only while a handler exists. Removing the callback
        // first means this code leaves at most one reload pending.
        if (persistentRefresh && mHandler != null)
        {
            mHandler.removeCallbacks(persistentDataReload);
            mHandler.postDelayed(persistentDataReload, REFRESH_TIME);
        }
    }

    /**
     * Called when a swipe gesture triggers a refresh.
     */
    @Override
    public void onRefresh()
    {
        // A swipe loads once without rescheduling; a timed reload that is already pending stays
        // scheduled.
        loadData(false);
    }

    /**
     * Called on each resume that has a league to load; the returned adapter receives the week and
     * the three event buckets.
     */
    abstract protected T getNewAdapter();




}
