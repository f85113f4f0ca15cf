/*
 * Lays out a scores list as a main header followed by up to three event groups: current events,
 * future events, and completed events under their own header. getCount, getItemViewType, getItem
 * and getView all branch on the same emptiness checks of the three lists, so a row position maps
 * to the same group in each of them. With current=3, future=2 and completed=4, row 0 is the
 * header, rows 1–3 are current, rows 4–5 are future, row 6 is the completed header and rows 7–10
 * are completed. Subclasses supply getCurrentEventsView, which draws both current and completed
 * rows, while future rows and both headers are built here. The setters only store references and
 * notify nothing.
 */
package elreno.module.stats.core.scores;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melrera.fan360.StatEvent;
import com.melrera.fan360.stats.Week;
import com.melrera.elreno.module.stats.core.R;

import java.util.List;

import elreno.module.stats.core.scores.views.FutureEventScoreView;
import elreno.module.stats.core.scores.views.ScoresHeaderView;

public abstract class BaseScoresAdapter extends BaseAdapter
{
    private Context mContext;
    /**
     * A null list and an empty list are treated alike by the has checks, so either one hides its
     * group, and for completed events also its header.
     */
    private List<? extends StatEvent> mCurrentEvents;
    private List<? extends StatEvent> mCompletedEvents;
    private List<? extends StatEvent> mFutureEvents;
    /**
     * Shown only in the main header; the completed header never shows a week.
     */
    private Week mCurrentWeek;

    public BaseScoresAdapter(Context context)
    {
        mContext = context;
    }

    public Context getContext()
    {
        return mContext;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View returnView = null;
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                returnView = getMainHeaderView(convertView);
                break;
            // Type 1 is the first group: current rows if any exist, else future rows, else
            // completed rows (only completed events), which also go through getCurrentEventsView.
            case 1:
                if (hasCurrentEvents()) {
                    returnView = getCurrentEventsView(position, convertView);
                } else if (hasFutureEvents()) {
                    returnView = getFutureEventsView(position, convertView);
                } else {
                    returnView = getCurrentEventsView(position, convertView);
                }
                break;
            case 2:
                if (hasCurrentEvents() && hasFutureEvents()) {
                    returnView = getFutureEventsView(position, convertView);
                } else {
                    returnView = getCompletedSecondaryHeaderView(convertView);
                }
                break;
            // With both current and future present, type 3 is the completed header; otherwise it
            // is a completed row.
            case 3:
                if (hasCurrentEvents() && hasFutureEvents()) {
                    returnView = getCompletedSecondaryHeaderView(convertView);
                } else {
                    returnView = getCurrentEventsView(position, convertView);
                }
                break;
            // Type 4 occurs only when all three lists are non-empty, and it is always a completed
            // row.
            case 4:
                returnView = getCurrentEventsView(position, convertView);
                break;
        }
        return returnView;
    }

    /**
     * Draws current rows and also every completed row, because getView routes both here; position
     * is the adapter position, so an implementation can fetch its event with getItem.
     */
    public abstract View getCurrentEventsView(int position, View convertView);

    public void setCompletedEvents(List<? extends StatEvent> completedEvents)
    {
        mCompletedEvents = completedEvents;
    }

    public void setCurrentEvents(List<? extends StatEvent> currentEvents)
    {
        mCurrentEvents = currentEvents;
    }

    public void setFutureEvents(List<? extends StatEvent> futureEvents)
    {
        mFutureEvents = futureEvents;
    }

    private boolean hasFutureEvents()
    {
        return mFutureEvents != null && !mFutureEvents.isEmpty();
    }

    private boolean hasCurrentEvents()
    {
        return mCurrentEvents != null && !mCurrentEvents.isEmpty();
    }

    private boolean hasCompletedEvents()
    {
        return mCompletedEvents != null && !mCompletedEvents.isEmpty();
    }

    /**
     * Reuses a recycled header when possible. The title is the completed text when no current or
     * future events exist, otherwise the around-the-league text, and the week is passed along in
     * both cases.
     */
    private View getMainHeaderView(View convertView)
    {
        ScoresHeaderView returnView = null;
        if (convertView != null && convertView instanceof ScoresHeaderView) {
            returnView = (ScoresHeaderView) convertView;
        } else {
            returnView = new ScoresHeaderView(mContext);
        }
        if (!hasCurrentEvents() && !hasFutureEvents()) {
            returnView.update(mContext.getResources().getString(R.string.completed_text), mCurrentWeek);
        } else {
            returnView.update(mContext.getResources().getString(R.string.around_the_league_text), mCurrentWeek);
        }
        return returnView;
    }

    /**
     * Builds the header between the upcoming rows and the completed rows; the one-argument update
     * passes no week, so its week label is hidden.
     */
    private View getCompletedSecondaryHeaderView(View convertView)
    {
        ScoresHeaderView returnView = null;
        if (convertView != null && convertView instanceof ScoresHeaderView) {
            returnView = (ScoresHeaderView) convertView;
        } else {
            returnView = new ScoresHeaderView(mContext);
        }
        returnView.update(mContext.getResources().getString(R.string.completed_text));
        return returnView;
    }

    /**
     * getItem resolves the position against the group boundaries, so this only gets a future event
     * when position falls in the future rows.
     */
    public View getFutureEventsView(int position, View convertView)
    {
        FutureEventScoreView returnView = null;
        if (convertView != null && convertView instanceof FutureEventScoreView) {
            returnView = (FutureEventScoreView) convertView;
        } else {
            returnView = new FutureEventScoreView(mContext);
        }
        returnView.update(getItem(position));
        return returnView;
    }

    /**
     * Counts one main header plus every event, plus a second header only when completed events
     * share the list with current or future ones. For example, completed=4 alone gives 5, and
     * current=3 with future=2 alone gives 6. With all lists empty the count is 0, so not even the
     * main header appears.
     */
    @Override
    public int getCount()
    {
        int returnValue = 0;
        if (hasCompletedEvents() && (hasCurrentEvents() || hasFutureEvents())) {
            // Add 2 for 2 headers
            returnValue += 2;
            if (hasCurrentEvents()) {
                returnValue += mCurrentEvents.size();
            }
            if (hasFutureEvents()) {
                returnValue += mFutureEvents.size();
            }
            returnValue += mCompletedEvents.size();
        } else {
            if (hasCompletedEvents()) {
                returnValue += mCompletedEvents.size();
                // There is a header if there are any completed events, hence the + 1
                returnValue += 1;
            }
            else if (hasCurrentEvents() || hasFutureEvents()) {
                returnValue += 1;
                if (hasCurrentEvents()) {
                    returnValue += mCurrentEvents.size();
                }
                if (hasFutureEvents()) {
                    returnValue += mFutureEvents.size();
                }
            }
        }
        return returnValue;
    }

    /**
     * Returns one more than the highest type getItemViewType can return for the present lists: 5
     * with all three non-empty, 4 when completed pairs with one other list, 3 for current plus
     * future alone, and 2 for any single list.
     */
    @Override
    public int getViewTypeCount()
    {
        int returnValue = 1;
        if (hasCompletedEvents() && (hasCurrentEvents() || hasFutureEvents())) {
            returnValue += 2;
            if (hasCurrentEvents()) {
                returnValue += 1;
            }
            if (hasFutureEvents()) {
                returnValue += 1;
            }
        } else {
            if (mCompletedEvents != null && !mCompletedEvents.isEmpty()) {
                returnValue += 1;
            } else if (hasCurrentEvents() || hasFutureEvents()) {
                if (hasCurrentEvents()) {
                    returnValue += 1;
                }
                if (hasFutureEvents()) {
                    returnValue += 1;
                }
            }
        }

        return returnValue;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Position 0 keeps type 0, the main header; later positions are numbered by group in
        // display order, using the same boundaries as getItem.
        int returnValue = 0;
        if (position != 0) {
            if (hasCompletedEvents() && (hasCurrentEvents() || hasFutureEvents())) {

                if (hasCurrentEvents() && hasFutureEvents()) {
                    // Rows count from 1 after the main header, so position C is the last current
                    // row, C+F is the last future row and C+F+1 is the completed header.
                    if (position <= mCurrentEvents.size()) {
                        returnValue = 1;
                    } else if (position <= mCurrentEvents.size() + mFutureEvents.size()) {
                        returnValue = 2;
                    } else if (position == mCurrentEvents.size() + mFutureEvents.size() + 1){
                        returnValue = 3;
                    } else {
                        returnValue = 4;
                    }
                } else if (hasCurrentEvents() || hasFutureEvents()) {
                    // With only one of current or future present, that list fills rows 1..N, row
                    // N+1 is the completed header, and the remaining rows are completed.
                    List<? extends StatEvent> currentFutureEvents = null;
                    if (hasCurrentEvents()) {
                        currentFutureEvents = mCurrentEvents;
                    } else if (hasFutureEvents()) {
                        currentFutureEvents = mFutureEvents;
                    }
                    if (position <= currentFutureEvents.size()) {
                        returnValue = 1;
                    } else if (position == currentFutureEvents.size() + 1) {
                        returnValue = 2;
                    } else {
                        returnValue = 3;
                    }
                }

            } else {
                // Without a completed header every event row is type 1, except future rows that
                // follow current rows, which become type 2.
                if (hasCompletedEvents()) {
                    returnValue = 1;
                } else if (hasCurrentEvents() || hasFutureEvents()) {
                    returnValue = 1;
                    if (hasCurrentEvents() && hasFutureEvents()) {
                        if (position > mCurrentEvents.size()) {
                            returnValue = 2;
                        }
                    }
                }
            }
        }
        return returnValue;
    }

    @Override
    public StatEvent getItem(int position)
    {
        // Stays null for position 0 and for the completed header; otherwise it gets the event
        // chosen by the same boundaries as getItemViewType.
        StatEvent statEvent = null;

        if (position != 0) {
            if (hasCompletedEvents() && (hasCurrentEvents() || hasFutureEvents())) {

                if (hasCurrentEvents() && hasFutureEvents()) {
                    if (position <= mCurrentEvents.size()) {
                        statEvent = mCurrentEvents.get(position - 1);
                    } else if (position <= mCurrentEvents.size() + mFutureEvents.size()) {
                        statEvent = mFutureEvents.get(position - 1 - mCurrentEvents.size());
                    } else if (position != mCurrentEvents.size() + mFutureEvents.size() + 1) {
                        // Subtracting 2 skips the main header and the completed header; with
                        // current=3 and future=2, position 7 gives index 7-2-5=0, the first
                        // completed event.
                        statEvent = mCompletedEvents.get(position - 2 - (mCurrentEvents.size() + mFutureEvents.size()));
                    }
                } else if (hasCurrentEvents() || hasFutureEvents()) {
                    List<? extends StatEvent> currentFutureEvents = null;
                    if (hasCurrentEvents()) {
                        currentFutureEvents = mCurrentEvents;
                    } else if (hasFutureEvents()) {
                        currentFutureEvents = mFutureEvents;
                    }
                    if (position <= currentFutureEvents.size()) {
                        statEvent = currentFutureEvents.get(position - 1);
                    } else if (position != currentFutureEvents.size() + 1) {
                        // The completed header at N+1 is excluded by the test above and returns
                        // null; with N=3, position 5 maps to completed index 0.
                        statEvent = mCompletedEvents.get(position - 2 - (currentFutureEvents.size()));
                    }
                }

            } else {
                if (hasCompletedEvents()) {
                    statEvent = mCompletedEvents.get(position - 1);
                } else if (hasCurrentEvents() || hasFutureEvents()) {
                    if (hasCurrentEvents() && hasFutureEvents()) {
                        if (position <= mCurrentEvents.size()) {
                            statEvent = mCurrentEvents.get(position - 1);
                        } else {
                            statEvent = mFutureEvents.get(position - 1 - mCurrentEvents.size());
                        }
                    } else if (hasCurrentEvents()){
                        statEvent = mCurrentEvents.get(position - 1);
                    } else if (hasFutureEvents()){
                        statEvent = mFutureEvents.get(position - 1);
                    }
                }
            }

        }

        return statEvent;
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position itself, so an event's id changes whenever rows above it are added
        // or removed.
        return position;
    }

    public void setWeek(Week currentWeek)
    {
        mCurrentWeek = currentWeek;
    }
}
