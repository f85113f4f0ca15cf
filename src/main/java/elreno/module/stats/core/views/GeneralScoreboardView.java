/*
 * Scoreboard base that inflates a shared header holding a left and a right team logo, each with a
 * home or away label, plus an empty scoreboard frame. Subclasses fill that frame through
 * loadInnerView. teamLoaded routes each team to the left or right slot by its TeamDirection and
 * reuses the base-class helpers for the logo and label. It does nothing while the view is not
 * attached to a window.
 */
package elreno.module.stats.core.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melrera.fan360.GameStats;
import com.melrera.fan360.Participant;
import com.melrera.fan360.Team;
import com.melrera.elreno.module.stats.core.R;

import elreno.domain.TeamDirection;
import elreno.view.AbstractAssetImageView;
import elreno.view.SimpleAssetImageView;

public abstract class GeneralScoreboardView<T extends GameStats> extends BaseScoreboardView<T> {

    /**
     * Kept so loadInnerView can inflate content into the frame later without looking up an
     * inflater again.
     */
    private LayoutInflater mInflater;

    private FrameLayout scoreboard;

    private TextView leftTeamHomeAwayText;
    private SimpleAssetImageView leftTeamLogo;
    private TextView rightTeamHomeAwayText;
    private SimpleAssetImageView rightTeamLogo;

    public GeneralScoreboardView(Context context) {
        this(context, null);
    }

    public GeneralScoreboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GeneralScoreboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mInflater = LayoutInflater.from(context);
        // Inflating with this view as the root attaches the header's views as children, which lets
        // the findViewById calls below resolve them.
        mInflater.inflate(R.layout.base_featured_stats_event_card_header, this);

        leftTeamHomeAwayText = (TextView) findViewById(R.id.leftTeamHomeAwayText);
        leftTeamLogo = (SimpleAssetImageView) findViewById(R.id.leftTeamLogo);
        rightTeamHomeAwayText = (TextView) findViewById(R.id.rightTeamHomeAwayText);
        rightTeamLogo = (SimpleAssetImageView) findViewById(R.id.rightTeamLogo);
        scoreboard = (FrameLayout) findViewById(R.id.scoreboard);
    }

    /**
     * Empties the frame and inflates resId into it, so calling it twice with the same id rebuilds
     * the content rather than reusing it. It returns false only when the inflater or the frame is
     * null, for example when the header layout has no scoreboard id.
     */
    public boolean loadInnerView(int resId) {
        boolean loaded = false;
        if (mInflater != null && scoreboard != null) {
            scoreboard.removeAllViews();
            mInflater.inflate(resId, scoreboard);
            loaded = true;
        }
        return loaded;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void teamLoaded(Team team, Participant participant, TeamDirection direction) {
        // Nothing is updated unless the team and participant are both non-null and the view is
        // attached.
        if (team != null && participant != null && isAttachedToWindow()) {
            AbstractAssetImageView logoView = null;
            TextView homeAwayView = null;

            // Any direction other than LEFT or RIGHT leaves both targets null, so neither helper
            // runs.
            switch (direction) {
                case LEFT:
                    logoView = leftTeamLogo;
                    homeAwayView = leftTeamHomeAwayText;
                    break;

                case RIGHT:
                    logoView = rightTeamLogo;
                    homeAwayView = rightTeamHomeAwayText;
                    break;
            }

            if (logoView != null) {
                loadTeamLogo(team, logoView);
            }

            if (homeAwayView != null) {
                setHomeAwayValue(participant, homeAwayView);
            }
        }
    }
}
