/*
 * Displays one team's line in the conference standings list. The constructor inflates the shared
 * row layout into this LinearLayout and caches its child views, update fills those views from a
 * team summary, and clear empties them. update redraws only when the view's tag is absent or
 * differs from the summary id. It picks a striped background from the list position, derives the
 * winning percentage from wins and losses, and sets the row's text in bold when the team is the
 * organization's own team. The caller must set clinchText before update for the clinch indicator
 * to be filled.
 */
package elreno.module.stats.basketball.standings;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrera.fan360.Team;
import com.melrera.elreno.fan360.organization.Organization;
import com.melrera.elreno.module.stats.basketball.R;

import java.text.DecimalFormat;

import elreno.ElrenoProxy;
import elreno.manager.ConfigurationManager;
import elreno.module.stats.basketball.domain.BasketballTeamStatsSummaryTemp;
import elreno.util.LocalizedStringUtil;
import elreno.view.SimpleAssetImageView;

/**
 * Implementation of the view for each row of the list on the Standings screen.
 *
 */
public class BasketballStandingsConferenceListRow extends LinearLayout {

    /**
     * The child views are looked up once in the constructor, so update and clear reuse them
     * without repeated findViewById calls.
     */
    private SimpleAssetImageView teamLogo;

    private TextView teamAbbreviation;
    private TextView teamWins;
    private TextView teamLoss;
    private TextView teamLastTen;
    private TextView clinchIndicator;
    private TextView teamPoints;

    /**
     * The pattern keeps exactly three decimals with a leading zero, e.g. 2 wins in 3 games gives
     * 0.667.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.000");
    /**
     * Holds the most recently formatted percentage; it is only used between the format call and
     * setText.
     */
    private String point;

    /**
     * Suffix for the clinch indicator; while it is null, update leaves the indicator's text
     * untouched.
     */
    String clinchText;

    public BasketballStandingsConferenceListRow(Context context) {
        this(context, null);
    }

    public BasketballStandingsConferenceListRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates basketball_standings_list_row with this view as root, so the children sit directly
     * in this layout and findViewById finds them here; the two shorter constructors funnel into
     * this one.
     */
    public BasketballStandingsConferenceListRow(Context context, AttributeSet attrs,
                                            int defStyle) {
        super(context, attrs, defStyle);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.basketball_standings_list_row, this);

        teamLogo = (SimpleAssetImageView) findViewById(R.id.teamLogo);

        teamAbbreviation = (TextView) findViewById(R.id.teamAbbreviation);
        teamWins = (TextView)findViewById(R.id.teamWins);
        teamLastTen = (TextView) findViewById(R.id.teamLastTen);
        teamLoss = (TextView) findViewById(R.id.teamLoss);
        teamPoints = (TextView) findViewById(R.id.teamPoints);
        clinchIndicator = (TextView) findViewById(R.id.clinchIndicator);
    }

    public void update(final BasketballTeamStatsSummaryTemp summary, int position) {
        // Skips all work when the tag already equals summary.id, so a row bound to the same
        // summary is not redrawn; a null tag always forces a redraw.
        if (getTag() == null || !getTag().equals(summary.id)) {
           
            // Stripes the rows: odd positions (1, 3, ...) take the header color and even positions
            // take the list color.
            if (position%2 == 1){
                setBackgroundResource(R.color.standings_header_background_color);
            }
            else {
                setBackgroundResource(R.color.standings_list_background_color);
            }
            final Team team = summary.team;
            // Without a team nothing below is filled, so the row keeps its previous texts and only
            // the background changes.
            if (team != null) {
                teamLogo.loadAsset(team.primaryAssetId, false);
                String temp = LocalizedStringUtil.getString(team.abbreviation);

                teamAbbreviation.setText(temp+" ");

                // A missing count shows as "0" rather than the text "null".
                teamWins.setText(summary.wins == null ? "0" : summary.wins.toString());
                teamLoss.setText(summary.losses == null ? "0" : summary.losses.toString());
                // A clinch text containing "o" shows just "o" and ignores the seed; otherwise the
                // seed is prefixed, e.g. seed 4 shows as 4 followed by clinchText, and with no
                // seed nothing is written.
                if (clinchText != null){
                    if(clinchText.contains("o")) {
                        clinchIndicator.setText("o");
                    }
                    else if(summary.conferenceSeed != null)
                        clinchIndicator.setText(summary.conferenceSeed.toString()+clinchText);
                }

                // The winning percentage is wins divided by games played, cast to double to avoid
                // integer division: 30 wins and 20 losses give 30/50 = 0.600. Zero games or a
                // missing count shows 0.000, which also avoids dividing by zero.
                if (summary.wins !=null && summary.losses != null){
                    if (summary.wins + summary.losses != 0){
                        point = decimalFormat.format((double) summary.wins
                                / (summary.wins + summary.losses));
                        teamPoints.setText(point.toString());
                    }
                    else{
                        teamPoints.setText("0.000");
                    }
                }
                else{
                    teamPoints.setText("0.000");
                }

                // TextUtils.isEmpty covers both a null and an empty string, and either one shows
                // "0".
                teamLastTen.setText(TextUtils.isEmpty(summary.lastTen) ? "0" : summary.lastTen);


                // Highlights the organization's own team by comparing its configured team id with
                // this team's id; TextUtils.equals tolerates a null id on the organization side.
                final ConfigurationManager configurationManager = ElrenoProxy.getInstance()
                        .getConfigurationManager();
                if (configurationManager != null) {
                    final Organization organization = configurationManager.getOrganization();
                    if (organization != null && team.id != null && TextUtils.equals(organization.getTeamId(), team.id)) {
                        teamAbbreviation.setTypeface(null, Typeface.BOLD);
                        teamWins.setTypeface(null, Typeface.BOLD);
                        teamLoss.setTypeface(null, Typeface.BOLD);
                        clinchIndicator.setTypeface(null, Typeface.BOLD);
                        teamPoints.setTypeface(null, Typeface.BOLD);
                        teamLastTen.setTypeface(null, Typeface.BOLD);
                    }
                }
            }
        }
    }

    /**
     * Empties the logo and every text; the background and any bold typeface stay as they were set.
     */
    public void clear() {
        teamLogo.clearImageDrawable();
        teamAbbreviation.setText(null);
        teamLastTen.setText(null);
        teamWins.setText(null);
        teamLoss.setText(null);
        clinchIndicator.setText(null);
        teamPoints.setText(null);
    }


}
