/*
 * Abstract scoreboard base that stores the current StatEvent and two initialization flags for
 * subclasses, and declares the update hooks they implement. It also offers shared helpers for team
 * logos and home or away labels. It tracks window attachment itself, so isAttachedToWindow can
 * answer on platform levels below KitKat, where the framework method does not exist. The general
 * scoreboard subclass checks isAttachedToWindow before touching its logo and label views.
 */
package elreno.module.stats.core.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrera.fan360.GameStats;
import com.melrera.fan360.Participant;
import com.melrera.fan360.ParticipantMetadata;
import com.melrera.fan360.ParticipantMetadataType;
import com.melrera.fan360.StatEvent;
import com.melrera.fan360.Team;
import com.melrera.elreno.module.stats.core.R;

import elreno.OS;
import elreno.domain.TeamDirection;
import elreno.domain.TeamType;
import elreno.view.AbstractAssetImageView;

public abstract class BaseScoreboardView<T extends GameStats> extends LinearLayout {

    /**
     * Set by callers through setEvent and read by subclasses through getEvent. Nothing in this
     * class clears it.
     */
    private StatEvent mEvent;
    /**
     * These flags carry no logic here. They change only through their setters, so callers or
     * subclasses decide when a scoreboard counts as initialized for in-game or gameday display.
     */
    private boolean mInitializedInGame;
    private boolean mInitializedGameday;
    private boolean mAttached;

    public BaseScoreboardView(Context context) {
        this(context, null);
    }

    public BaseScoreboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseScoreboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEvent(StatEvent event) {
        mEvent = event;
    }

    protected StatEvent getEvent() {
        return mEvent;
    }

    public boolean isInitializedInGame() {
        return mInitializedInGame;
    }

    public boolean isInitializedGameday() {
        return mInitializedGameday;
    }

    public void setInitializedInGame(boolean initialized) {
        mInitializedInGame = initialized;
    }

    public void setInitializedGameday(boolean initialized) {
        mInitializedGameday = initialized;
    }

    public abstract void updateGameStats(T gameStats);

    /**
     * The load is skipped when the view's tag already equals the team's primary asset id, so
     * repeated calls for the same team do not reload the image. The tag is written after loadAsset
     * so the next call sees it.
     */
    protected void loadTeamLogo(Team team, AbstractAssetImageView logoView) {
        if (team != null && logoView != null
                && (logoView.getTag() == null || !logoView.getTag().equals(team.primaryAssetId))) {
            logoView.setRetainImage(true);
            logoView.loadAsset(team.primaryAssetId, false);
            logoView.setTag(team.primaryAssetId);
        }
    }

    // Participants without a home/away value get the view hidden
    protected void setHomeAwayValue(Participant participant, TextView homeAwayView) {
        if (participant != null && homeAwayView != null) {
            Boolean home = null;
            if (participant.metadata != null) {
                // Every metadata entry is scanned, and each OTHER entry whose value parses as a
                // TeamType overwrites the result, so the last parsed entry wins. For example, HOME
                // followed by any other valid TeamType name ends as away.
                for (ParticipantMetadata metadata : participant.metadata) {
                    if (metadata.dataType != null && metadata.dataType == ParticipantMetadataType.OTHER
                            && metadata.dataValue != null) {
                        TeamType type;
                        try {
                            // valueOf matches enum constant names exactly and case-sensitively.
                            // Values that do not match throw IllegalArgumentException, and the
                            // catch skips that entry.
                            type = TeamType.valueOf(metadata.dataValue);
                        } catch (IllegalArgumentException e) {
                            continue;
                        }
                        if (type != null) {
                            home = type == TeamType.HOME;
                        }
                    }
                }
            }
            if (home == null) {
                homeAwayView.setVisibility(View.GONE);
            } else {
                homeAwayView.setVisibility(View.VISIBLE);
                homeAwayView.setText(home ? R.string.card_event_home : R.string.card_event_away);
            }
        } else if (homeAwayView != null) {
            homeAwayView.setVisibility(View.GONE);
        }
    }

    public abstract void updateGameday();

    public abstract void teamLoaded(Team team, Participant participant, TeamDirection direction);

    @Override
    public void onAttachedToWindow () {
        super.onAttachedToWindow();
        // Mirrors the attach state for the branch of isAttachedToWindow used on platform levels
        // where the framework method is unavailable.
        mAttached = true;
    }

    @Override
    public void onDetachedFromWindow () {
        super.onDetachedFromWindow();
        mAttached = false;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean isAttachedToWindow() {
        // When OS.hasKitKatLevel19 is true, the framework's own answer is used. Otherwise the flag
        // maintained by the attach and detach callbacks is returned.
        return OS.hasKitKatLevel19() ? super.isAttachedToWindow() : mAttached;
    }
}
