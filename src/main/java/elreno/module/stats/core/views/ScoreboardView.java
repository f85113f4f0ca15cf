/*
 * Renders a horizontal scoreboard of home and away scores, optional team logos, a clock and a
 * period label on a white background. Its borders are five stroke lines drawn in onDraw, and the
 * children get margins of the same border size so the lines fall in the gaps. The border size,
 * logo visibility and line color come from styled attributes. updateForGame and setCurrentTime
 * take the scores, time and period from GameStats and StatEvent through StatsUtil.
 */
package elreno.module.stats.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrera.fan360.EventStatus;
import com.melrera.fan360.GameStats;
import com.melrera.fan360.StatEvent;
import com.melrera.fan360.Team;
import com.melrera.elreno.module.stats.core.R;

import elreno.util.StatsUtil;
import elreno.view.SimpleAssetImageView;
import elreno.view.StatusToast;

public class ScoreboardView extends LinearLayout {

    private TextView homeTeamScore, awayTeamScore, currentTime, currentPeriod;
    private SimpleAssetImageView homeTeamLogo, awayTeamLogo;
    private Paint mShadowPaint = new Paint();
    private int mBorderSize;
    private int mOffsizeSize;
    private int mLowerOffsetSize;

    public ScoreboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.stats_core_full_scoreboard, this);
        setBackgroundColor(Color.WHITE);
        setOrientation(LinearLayout.HORIZONTAL);
        homeTeamScore = (TextView) findViewById(R.id.homeTeamScore);
        awayTeamScore = (TextView) findViewById(R.id.awayTeamScore);
        currentTime = (TextView) findViewById(R.id.currentTime);
        homeTeamLogo = (SimpleAssetImageView) findViewById(R.id.homeTeamLogo);
        awayTeamLogo = (SimpleAssetImageView) findViewById(R.id.awayTeamLogo);
        currentPeriod = (TextView) findViewById(R.id.currentPeriod);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ScoreboardView, defStyle, 0);
        // Attribute index 1 gives the border size in pixels, falling back to the module's default
        // dimension.
        mBorderSize = attributes.getDimensionPixelSize(1, getResources().getDimensionPixelSize(R.dimen.stats_core_border_size));
        // Strokes are centered on their line, so the edge lines sit about half a border inside.
        // The right and bottom offset rounds up and the left one rounds down: a border of 3 gives
        // 2 and 1, and a border of 4 gives 2 and 2.
        mOffsizeSize = (int) (mBorderSize / 2f + 0.5f);
        mLowerOffsetSize = mBorderSize / 2;
        LinearLayout.LayoutParams homeScore = (LinearLayout.LayoutParams) homeTeamScore.getLayoutParams();
        // Margins on the scores leave room for the lines around them.
        homeScore.bottomMargin = mBorderSize;
        homeScore.leftMargin = mBorderSize;
        homeTeamScore.setLayoutParams(homeScore);

        LinearLayout.LayoutParams awayScore = (LinearLayout.LayoutParams) awayTeamScore.getLayoutParams();
        awayScore.bottomMargin = mBorderSize;
        awayScore.rightMargin = mBorderSize;
        awayTeamScore.setLayoutParams(awayScore);
        // Index 2 toggles the logos and is on by default. showLogos runs after mBorderSize is set
        // because it uses that value for margins.
        boolean showLogos = attributes.getBoolean(2, true);
        showLogos(showLogos);
        // Index 0 is the line color, defaulting to the module's border color.
        int shadowColor = attributes.getColor(0, getResources().getColor(R.color.stats_scoreboard_border));
        setBorderColor(shadowColor);
        attributes.recycle();
        // LinearLayout normally skips onDraw; without this the border lines would never appear.
        setWillNotDraw(false);
        mShadowPaint.setStrokeWidth(mBorderSize);
        mShadowPaint.setStyle(Paint.Style.STROKE);
    }

    public ScoreboardView(Context context) {
        this(context, null);
    }

    public ScoreboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Lines are drawn over the background and use the score views' positions, so they follow
        // the children's layout. No top line is drawn.
        super.onDraw(canvas);
        //left
        canvas.drawLine(mLowerOffsetSize, 0, mLowerOffsetSize, getHeight(), mShadowPaint);
        //bottom
        canvas.drawLine(0, getHeight() - mOffsizeSize, getWidth(), getHeight() - mOffsizeSize, mShadowPaint);
        //middle left
        canvas.drawLine(homeTeamScore.getRight() + mLowerOffsetSize, 0, homeTeamScore.getRight() + mLowerOffsetSize, getHeight(), mShadowPaint);
        //middle right
        canvas.drawLine(awayTeamScore.getLeft() - mOffsizeSize, 0, awayTeamScore.getLeft() - mOffsizeSize, getHeight(), mShadowPaint);
        //right
        canvas.drawLine(getWidth()-mOffsizeSize, 0, getWidth()-mOffsizeSize, getHeight(), mShadowPaint);
    }

    /**
     * A null score leaves the previous text, while zero shows "0".
     */
    public void setHomeTeamScore(Integer score) {
        if (score != null) {
            homeTeamScore.setText(String.valueOf(score));
        }
    }

    public void setAwayTeamScore(Integer score) {
        if (score != null) {
            awayTeamScore.setText(String.valueOf(score));
        }
    }

    public void setCurrentTime(String time) {
        currentTime.setText(time);
    }

    /**
     * A null or empty period hides the label, and the text is still set.
     */
    public void setCurrentPeriod(String period) {
        if (!TextUtils.isEmpty(period)) {
            currentPeriod.setVisibility(View.VISIBLE);
        }
        else {
            currentPeriod.setVisibility(View.GONE);
        }
        currentPeriod.setText(period);
    }

    /**
     * A null team shows a generic error toast instead of loading, and the previous logo stays. The
     * String overload has no such check.
     */
    public <T extends Team>void loadHomeLogo(T home) {
        if (home != null) {
            homeTeamLogo.loadAsset(home.primaryAssetId, false);
        } else {
            StatusToast.showError(getContext(), R.string.status_msg_generic_error);
        }
    }
    public void loadHomeLogo(String assetId) {
        homeTeamLogo.loadAsset(assetId, false);
    }

    public <T extends Team>void loadAwayLogo(T away) {
        if (away !=null) {
            awayTeamLogo.loadAsset(away.primaryAssetId, false);
        } else {
            StatusToast.showError(getContext(), R.string.status_msg_generic_error);
        }
    }

    public void loadAwayLogo(String assetId) {
        this.awayTeamLogo.loadAsset(assetId, false);
    }
    /**
     * Only the paint changes, and the new color shows on the next draw. setBorderColorRes takes a
     * color resource id instead.
     */
    public void setBorderColor(int color) {
        mShadowPaint.setColor(color);
    }

    public void setBorderColorRes(int color) {
        mShadowPaint.setColor(getResources().getColor(color));
    }

    /**
     * Hidden logos leave the clock at the outer edges, so it gets left, right and bottom margins.
     * Shown logos take the outer margins, and the clock's bottom margin is set again.
     */
    public void showLogos(boolean showLogos) {
        if (!showLogos) {
            homeTeamLogo.setVisibility(View.GONE);
            awayTeamLogo.setVisibility(View.GONE);
            LinearLayout.LayoutParams currentTimeLayout = (LayoutParams) currentTime.getLayoutParams();
            currentTimeLayout.leftMargin = mBorderSize;
            currentTimeLayout.rightMargin = mBorderSize;
            currentTimeLayout.bottomMargin = mBorderSize;
            currentTime.setLayoutParams(currentTimeLayout);
        }
        else {
            homeTeamLogo.setVisibility(VISIBLE);
            awayTeamLogo.setVisibility(VISIBLE);
            LinearLayout.LayoutParams awayLogo = (LayoutParams) awayTeamLogo.getLayoutParams();
            awayLogo.bottomMargin = mBorderSize;
            awayLogo.rightMargin = mBorderSize;
            awayTeamLogo.setLayoutParams(awayLogo);
            LinearLayout.LayoutParams homeLogo = (LayoutParams) homeTeamLogo.getLayoutParams();
            homeLogo.bottomMargin = mBorderSize;
            homeLogo.leftMargin = mBorderSize;
            homeTeamLogo.setLayoutParams(homeLogo);
            LinearLayout.LayoutParams currentTimeLayout = (LayoutParams) currentTime.getLayoutParams();
            currentTimeLayout.bottomMargin = mBorderSize;
            currentTime.setLayoutParams(currentTimeLayout);
        }
    }

    /**
     * Each score updates only if its team status is present. The time update depends only on the
     * event, so a null gameStats with an event shows the pre-game text.
     */
    public void updateForGame(GameStats gameStats, StatEvent event) {
        if (gameStats != null) {
            if (gameStats.awayTeamStatus != null) {
                setAwayTeamScore(gameStats.awayTeamStatus.score);
            }
            if (gameStats.homeTeamStatus != null) {
                setHomeTeamScore(gameStats.homeTeamStatus.score);
            }
        }
        if (event != null) {
            setCurrentTime(gameStats, event);
        }
    }
    /**
     * With game data, the clock comes from the game, and the period is shown only where StatsUtil
     * allows it for event.sport. Without game data but with an event, a pre-game time built from
     * the event's display start time is shown. With neither, nothing changes.
     */
    public void setCurrentTime(GameStats game, StatEvent event) {
        if (game != null) {
            setCurrentTime(StatsUtil.getFormattedCurrentTimeString(game, event));
            if (StatsUtil.showPeriod(event.sport)) {
                setCurrentPeriod(StatsUtil.getFormattedPeriod(game, event));
            }
        }
        else if (event != null) {
            setCurrentTime(StatsUtil.getFormattedCurrentTimeString(0, 0, EventStatus.PRE_GAME, null, event.displayStartTime, event.sport));
        }
    }

}
