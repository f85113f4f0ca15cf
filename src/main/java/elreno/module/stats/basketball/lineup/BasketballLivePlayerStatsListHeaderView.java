/*
 * Renders the six-column header above a basketball player stats list and turns header taps into
 * comparators for whoever owns the list. Each header TextView is tagged with its SortType. A tap
 * does one of two things: it switches the sort type, moves the underline from the old header to
 * the tapped one and resets the direction, or, if the same header is tapped again, it flips the
 * direction. sort() then builds the matching comparator and passes it to the
 * OnSortChangedListener. The isSeason flag chooses average stat keys over total keys, and
 * getCurrentComparator gives callers the same comparator without a tap.
 */
package elreno.module.stats.basketball.lineup;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrera.fan360.Player;
import com.melrera.elreno.module.stats.basketball.R;

import java.util.Collections;
import java.util.Comparator;

import elreno.module.stats.basketball.domain.BasketballPlayerWithStats;
import elreno.module.stats.basketball.util.BasketballStatsUtil;
import elreno.module.stats.basketball.util.BasketballStatsUtil.BasketballCompareType;

public class BasketballLivePlayerStatsListHeaderView extends LinearLayout implements View.OnClickListener {

    /**
     * Flipped by tapping the same header twice in a row and reset to false when a different header
     * is chosen; applied by wrapping the base comparator in Collections.reverseOrder.
     */
    private boolean isReversed = false;
    /**
     * Chooses between the "Average" and "Total" stat keys, and is read only when a comparator is
     * built, so changing it affects the next tap or getCurrentComparator call, not a list already
     * sorted.
     */
    private boolean isSeason = false;
    /**
     * Starts at POINTS, matching the points header that the constructor underlines.
     */
    private SortType mCurrentSortType = SortType.POINTS;
    /**
     * Sort type in effect before the latest tap, used to detect a repeat tap and to find the
     * header whose underline must be removed.
     */
    private SortType mPreviousSortType;
    private TextView nameHeader;
    private TextView numberHeader;
    private TextView pointsHeader;
    private TextView assistsHeader;
    private TextView reboundsHeader;
    private TextView foulsHeader;
    private OnSortChangedListener mListener;
    /**
     * Orders case-insensitively by last name, using the first name when the last name is empty; a
     * tie is broken by first names. Example: "smith, Anna" against "Smith, Bob" ties on the last
     * name, then "Anna" sorts before "Bob".
     */
    private Comparator<BasketballPlayerWithStats> mNameComparator = new Comparator<BasketballPlayerWithStats>() {

        @Override
        public int compare(BasketballPlayerWithStats lhs, BasketballPlayerWithStats rhs) {
            int value = 0;
            String lhsName;
            String rhsName;

            Player left = lhs.getPlayer();
            Player right = rhs.getPlayer();

            if (!TextUtils.isEmpty(left.lastName)) {
                lhsName = left.lastName;
            } else if (!TextUtils.isEmpty(left.firstName)) { //if last name is empty but first name exists
                lhsName = left.firstName;
            } else { //last name and first name empty
                // A player with neither name compares as equal to anyone, whatever the other side
                // holds.
                return 0;
            }

            if (!TextUtils.isEmpty(right.lastName)) {
                rhsName = right.lastName;
            } else if (!TextUtils.isEmpty(right.firstName)) {
                rhsName = right.firstName;
            } else { //last name and first name empty
                return 0;
            }

            //compare by last name
            value = lhsName.compareToIgnoreCase(rhsName);

            //if last names equal, compare by first name
            if (value == 0) {
                // Null first names become "" so compareToIgnoreCase is never called on null; this
                // branch also runs when first names stood in for empty last names and matched.
                lhsName = left.firstName != null ? left.firstName : "";
                rhsName = right.firstName != null ? right.firstName : "";

                value = lhsName.compareToIgnoreCase(rhsName);
            }

            return value;
        }
    };

    public BasketballLivePlayerStatsListHeaderView(Context context) {
        this(context, null);
    }

    public BasketballLivePlayerStatsListHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the header layout into this view and tags each header with its SortType, so onClick
     * can later find the previously active header through findViewWithTag.
     */
    public BasketballLivePlayerStatsListHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.basketball_player_stats_list_header, this);
        nameHeader = (TextView) findViewById(R.id.nameHeader);
        numberHeader = (TextView) findViewById(R.id.numberHeader);
        pointsHeader = (TextView) findViewById(R.id.pointsHeader);
        assistsHeader = (TextView) findViewById(R.id.assistsHeader);
        reboundsHeader = (TextView) findViewById(R.id.reboundsHeader);
        foulsHeader = (TextView) findViewById(R.id.foulsHeader);

        nameHeader.setTag(SortType.NAME);
        nameHeader.setOnClickListener(this);
        numberHeader.setTag(SortType.NUMBER);
        numberHeader.setOnClickListener(this);
        pointsHeader.setTag(SortType.POINTS);
        pointsHeader.setOnClickListener(this);
        assistsHeader.setTag(SortType.ASSISTS);
        assistsHeader.setOnClickListener(this);
        reboundsHeader.setTag(SortType.REBOUNDS);
        reboundsHeader.setOnClickListener(this);
        foulsHeader.setTag(SortType.FOULS);
        foulsHeader.setOnClickListener(this);

        // Only the points header starts underlined, since POINTS is the initial sort type.
        pointsHeader.setPaintFlags(pointsHeader.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public void setSeason(boolean season) {
        isSeason = season;
    }

    public void setOnSortChangedListener(OnSortChangedListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onClick(View v)
    {
    	// Saved before the id check so the comparison below can tell whether the same header was
    	// tapped again.
    	mPreviousSortType = mCurrentSortType;
    	
        int id = v.getId();
        if (id == R.id.numberHeader) {
            mCurrentSortType = SortType.NUMBER;
        } else if (id == R.id.nameHeader) {
            mCurrentSortType = SortType.NAME;
        } else if (id == R.id.pointsHeader) {
            mCurrentSortType = SortType.POINTS;
        } else if (id == R.id.reboundsHeader) {
            mCurrentSortType = SortType.REBOUNDS;
        } else if (id == R.id.assistsHeader) {
            mCurrentSortType = SortType.ASSISTS;
        } else if (id == R.id.foulsHeader) {
            mCurrentSortType = SortType.FOULS;
        }

        // Example: tapping Points twice keeps POINTS and flips isReversed to true; tapping Assists
        // next moves the underline from Points to Assists and sets isReversed back to false.
        if (mCurrentSortType == mPreviousSortType)
        {
            isReversed = !isReversed;
        } else {
        	TextView sortTextTypeView = (TextView)v;
        	if(sortTextTypeView != null)
        		sortTextTypeView.setPaintFlags(sortTextTypeView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        	// Finds the old header by the enum tag set in the constructor and clears only the
        	// underline bit, keeping its other paint flags.
        	TextView previousTextTypeView = (TextView)findViewWithTag(mPreviousSortType);
        	if(previousTextTypeView != null)
        		previousTextTypeView.setPaintFlags(previousTextTypeView.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
        	
        	isReversed = false;
        }

        sort();
    }

    /**
     * Builds the comparator for the current type and direction and hands it to the listener; with
     * no listener registered, only the state already changed in onClick remains.
     */
    private void sort() {
        Comparator<BasketballPlayerWithStats> comparator = getComparatorForSortType(mCurrentSortType);

        if (isReversed) {
            comparator = Collections.reverseOrder(comparator);
        }

        if (mListener != null) {
            mListener.onSortChanged(comparator);
        }
    }

    /**
     * NAME maps to the local name comparator and NUMBER to the shared number comparator. Each stat
     * type maps to a summary-value comparator keyed by its stat name, using the "Average" key when
     * isSeason is set and the "Total" key otherwise.
     */
    private Comparator<BasketballPlayerWithStats> getComparatorForSortType(SortType type) {
        Comparator<BasketballPlayerWithStats> comparator = null;

        switch (type) {
            case NAME:
                comparator = mNameComparator;
                break;
            case NUMBER:
                comparator = BasketballStatsUtil.getPlayerNumberComparator();
                break;

            case POINTS:
            	if(isSeason)
            		comparator = BasketballStatsUtil.getPlayerStatValueComparator("pointsAverage", BasketballCompareType.SUMMARY);
            	else
            		comparator = BasketballStatsUtil.getPlayerStatValueComparator("pointsTotal", BasketballCompareType.SUMMARY);
                break;
            case ASSISTS:
            	if(isSeason)
            		comparator = BasketballStatsUtil.getPlayerStatValueComparator("assistsAverage", BasketballCompareType.SUMMARY);
	        	else
	        		comparator = BasketballStatsUtil.getPlayerStatValueComparator("assistsTotal", BasketballCompareType.SUMMARY);
                break;
            case REBOUNDS:
            	if(isSeason)
            		comparator = BasketballStatsUtil.getPlayerStatValueComparator("reboundsAverage", BasketballCompareType.SUMMARY);
	        	else
	        		comparator = BasketballStatsUtil.getPlayerStatValueComparator("reboundsTotal", BasketballCompareType.SUMMARY);
                break;
            case FOULS:
                if(isSeason)
            		comparator = BasketballStatsUtil.getPlayerStatValueComparator("foulsAverage", BasketballCompareType.SUMMARY);
            	else
            		comparator = BasketballStatsUtil.getPlayerStatValueComparator("foulsTotal", BasketballCompareType.SUMMARY);
                break;
            default:
                break;
        }
        return comparator;
    }

    /**
     * Rebuilds the comparator from current state rather than caching it, so a setSeason change
     * since the last tap shows up here.
     */
    public Comparator<BasketballPlayerWithStats> getCurrentComparator() {
        return isReversed ? Collections.reverseOrder(getComparatorForSortType(mCurrentSortType)) : getComparatorForSortType(mCurrentSortType);
    }

    /**
     * Receives the new comparator each time a header tap changes the sort type or flips its
     * direction.
     */
    public interface OnSortChangedListener {
        public void onSortChanged(Comparator<BasketballPlayerWithStats> c);
    }

    /**
     * Each constant doubles as the view tag of its header, linking a header to its sort type.
     */
    enum SortType {
        NAME, NUMBER, POINTS, ASSISTS, REBOUNDS, FOULS;
    }

}
