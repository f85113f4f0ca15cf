/*
 * Draws a basketball participant's made and missed shots as bitmap markers over court background
 * and line images. It gives the base stats map its court resources, aspect ratio, colors and one
 * marker bitmap per shot type. update replaces all markers with the two point lists of a stats
 * object.
 */
package elreno.module.stats.basketball.stats.shotchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;

import com.melrera.fan360.BasketballParticipantStatMetadata;
import com.melrera.fan360.BasketballParticipantStats;
import com.melrera.elreno.module.stats.basketball.R;

import elreno.module.stats.core.domain.StatsMapType;
import elreno.module.stats.core.maps.BaseStatsMap;

/**
 * Stat map for basketball shots.
 */
public class BasketballShotChart extends
        BaseStatsMap<BasketballParticipantStatMetadata, StatsMapType> {

    private static final int FIELD_COLOR = Color.rgb(245,155,0);
    private static final int LINES_COLOR = Color.WHITE;

    /**
     * Field initialisers run after the super constructor has returned, so getResources is already
     * usable when these bitmaps are decoded.
     */
    private Bitmap mShotMadeBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.stats_basketball_shotchart_made);
    private Bitmap mShotMissedBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.stats_basketball_shotchart_missed);

    public BasketballShotChart(Context context) {
        this(context, null);
    }

    /**
     * Constructor for layout inflators.
     */
    public BasketballShotChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasketballShotChart(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected float getWidthToHeightRatio() {
        // The court is drawn 1.88 times as wide as it is tall.
        return 1.88f;
    }

    @Override
    protected int getPortraitBackgroundResource() {
        return R.drawable.stats_basketball_courtbg_portrait;
    }

    @Override
    protected int getLandscapeBackgroundResource() {
        return R.drawable.stats_basketball_courtbg_landscape;
    }

    @Override
    protected int getPortraitLinesResource() {
        return R.drawable.stats_basketball_courtlines_portrait;
    }

    @Override
    protected int getLandscapeLinesResource() {
        return R.drawable.stats_basketball_courtlines_landscape;
    }

    @Override
    protected int getPointDrawableOffset() {
        // Half the made-shot bitmap's width is used to centre a marker on its point, and the same
        // offset applies to missed shots.
        return mShotMadeBitmap.getWidth() / 2;
    }

    @Override
    public int getBackgroundColor() {
        return FIELD_COLOR;
    }

    @Override
    public int getLinesColor() {
        return LINES_COLOR;
    }

    /**
     * Static, so callers can get the court palette without creating a view. Index 0 is the field
     * color and index 1 the line color.
     */
    public static int[] getColors() {
        return new int[] { FIELD_COLOR, LINES_COLOR };
    }

    @Override
    protected Bitmap getBitmapForType(StatsMapType statType) {

        Bitmap bitmap = null;

        // Any stat type other than the two shot types gets a null bitmap.
        switch (statType) {

            case SHOTS_MADE:

                bitmap = mShotMadeBitmap;
                break;

            case SHOTS_MISSED:

                bitmap = mShotMissedBitmap;
                break;
        }

        return bitmap;
    }

    /**
     * Updates the shot chart to use touches from the participant stat.
     * 
     * @param ps
     * @param color
     */
    public void update(BasketballParticipantStats ps, int color) {

        // Clearing first makes each update replace the markers instead of adding to them. Both
        // lists share one color and differ only by bitmap.
        clear();

        addPoints(ps.shotsMade, StatsMapType.SHOTS_MADE, color);
        addPoints(ps.shotsMissed, StatsMapType.SHOTS_MISSED, color);
    }
}
