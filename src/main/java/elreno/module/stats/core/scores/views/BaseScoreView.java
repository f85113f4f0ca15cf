/*
 * Shows the two teams of one event as names and logos, inside a shared layout that hosts a detail
 * layout chosen by the subclass. update finds the home and visitor participants, sets their names
 * at once, and fetches each team asynchronously to load its logo and keep it for getTeamForType.
 * The view's tag holds the id of the last event drawn, so a recycled view skips redrawing the same
 * event. clear resets the shown names and logos and the cached participants and teams.
 */
package elreno.module.stats.core.scores.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrera.fan360.Participant;
import com.melrera.fan360.StatEvent;
import com.melrera.fan360.Team;
import com.melrera.elreno.module.stats.core.R;

import elreno.domain.TeamType;
import elreno.manager.ServiceManager;
import elreno.service.ServiceCallback;
import elreno.util.StatsUtil;
import elreno.view.SimpleAssetImageView;

public abstract class BaseScoreView extends LinearLayout
{
    private Participant mHomeParticipant;
    private Participant mAwayParticipant;

    private Team mHomeTeam;
    private Team mAwayTeam;

    private TextView awayTeamName;
    private TextView homeTeamName;

    private SimpleAssetImageView awayTeamLogo;
    private SimpleAssetImageView homeTeamLogo;

    private ViewGroup scoresDetailView;

    public BaseScoreView(Context context)
    {
        super(context);

        // The base layout goes into this view first so that scoresDetailView exists; the subclass
        // detail layout is then placed inside it, and getDetailView runs during this constructor,
        // before subclass fields are assigned.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.stats_core_base_score_view, this);

        awayTeamName = (TextView) findViewById(R.id.awayTeamName);
        homeTeamName = (TextView) findViewById(R.id.homeTeamName);
        awayTeamLogo = (SimpleAssetImageView) findViewById(R.id.awayTeamLogo);
        homeTeamLogo = (SimpleAssetImageView) findViewById(R.id.homeTeamLogo);
        scoresDetailView = (ViewGroup) findViewById(R.id.scoresDetailView);

        inflater.inflate(getDetailView(), scoresDetailView);
    }

    /**
     * Called from the constructor, so it must not depend on subclass state.
     */
    public abstract int getDetailView();

    public void update(StatEvent event)
    {
        // The tag of the view is the statEvent ID, so if this is the same scoreView bail because we've already been drawn
        if (getTag() == null || !getTag().equals(event.id)) {
            // Clearing first means nothing from the previous event stays visible when this event
            // has fewer than two participants or lacks a home or a visitor.
            clear();
            if (event.participants != null && event.participants.size() > 1) {
                // The ordered list is written back onto the event itself.
                event.participants = StatsUtil.orderParticipants(event.participants);
                mHomeParticipant = StatsUtil.getParticipantForType(event.participants, TeamType.HOME);
                mAwayParticipant = StatsUtil.getParticipantForType(event.participants, TeamType.VISITOR);

                if (mHomeParticipant != null && mAwayParticipant != null) {
                    setHomeTeamName();
                    // Each callback compares the participant captured here with the current field;
                    // if the view was cleared or rebound to another event meanwhile, the late team
                    // is dropped instead of showing the wrong logo.
                    final Participant homeParticipant = mHomeParticipant;
                    ServiceManager.getDefault().getTeamService().getTeam(mHomeParticipant.detailId, false, new ServiceCallback<Team>()
                    {
                        @Override
                        public void onSuccess(Team result)
                        {
                            if (homeParticipant != mHomeParticipant) {
                                return;
                            }
                            mHomeTeam = result;
                            homeTeamLogo.loadAsset(result.primaryAssetId, false);
                        }
                    }, false, Team.class);

                    setAwayTeamName();
                    final Participant awayParticipant = mAwayParticipant;
                    ServiceManager.getDefault().getTeamService().getTeam(mAwayParticipant.detailId, false, new ServiceCallback<Team>()
                    {
                        @Override
                        public void onSuccess(Team result)
                        {
                            if (awayParticipant != mAwayParticipant) {
                                return;
                            }
                            mAwayTeam = result;
                            awayTeamLogo.loadAsset(result.primaryAssetId, false);
                        }
                    }, false, Team.class);
                }
            }

            // The tag is set even when no teams were drawn, so another update with the same id is
            // skipped.
            setTag(event.id);
        }
    }

    /**
     * Override point for how a participant's name is shown.
     */
    protected String parseParticipantName(Participant participant)
    {
        return participant.getParticipantName();
    }

    public void setAwayTeamName()
    {
        awayTeamName.setText(parseParticipantName(mAwayParticipant));
    }

    public void setHomeTeamName()
    {
        homeTeamName.setText(parseParticipantName(mHomeParticipant));
    }

    /**
     * Returns null for a null type or for any type other than HOME and VISITOR.
     */
    protected Participant getParticipantForType(TeamType teamType)
    {
        Participant participant = null;
        if (teamType != null) {
            switch (teamType) {
                case HOME:
                    participant = mHomeParticipant;
                    break;
                case VISITOR:
                    participant = mAwayParticipant;
                    break;
            }
        }
        return participant;
    }

    /**
     * A team stays null until its asynchronous fetch succeeds, and again after clear.
     */
    protected Team getTeamForType(TeamType teamType)
    {
        Team team = null;
        if (teamType != null) {
            switch (teamType) {
                case HOME:
                    team = mHomeTeam;
                    break;
                case VISITOR:
                    team = mAwayTeam;
                    break;
            }
        }
        return team;
    }

    /**
     * The tag is left unchanged, so a later update for the same event id still skips redrawing.
     */
    public void clear()
    {
        awayTeamLogo.clearImageDrawable();
        homeTeamLogo.clearImageDrawable();

        homeTeamName.setText(null);
        awayTeamName.setText(null);

        mHomeParticipant = null;
        mAwayParticipant = null;

        mHomeTeam = null;
        mAwayTeam = null;
    }
}
