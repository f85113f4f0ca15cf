/*
 * Renders basketball shot-chart players as list rows showing photo, number, name, position,
 * made/attempts text and shooting percentage. getView reuses a recycled row, and when that row's
 * tag already holds the same player id it refreshes only the shot figures. Otherwise it resets the
 * row to default text and fills every field, tagging it with the player id so the next reuse can
 * be recognised. Rows at odd positions get the zebra background.
 */
package elreno.module.stats.basketball.stats.shotchart;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrera.fan360.BasketballPlayerStats;
import com.melrera.fan360.Player;
import com.melrera.elreno.module.stats.basketball.R;

import elreno.module.stats.basketball.domain.BasketballPlayerWithStats;
import elreno.module.stats.basketball.util.BasketballStatsUtil;
import elreno.util.StatsUtil;
import elreno.view.PlayerImageView;

class BasketballShotChartPlayerAdapter extends ArrayAdapter<BasketballPlayerWithStats> {

    public BasketballShotChartPlayerAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BasketballPlayerWithStats playerWithStats = getItem(position);

        ListRow row;
        // A recycled view is cast straight to ListRow, since this adapter only ever creates
        // ListRow views.
        if (convertView != null) {
            row = (ListRow) convertView;
        } else {
            row = new ListRow(getContext());
        }

        // Tag match means the row already shows this player, so the photo and name are left alone.
        // An empty or missing id always takes the full clear-and-update path.
        if (row.getTag() != null && playerWithStats.getPlayer() != null
                && !TextUtils.isEmpty(playerWithStats.getPlayer().id) && row.getTag().equals(playerWithStats.getPlayer().id)) {
            row.updateShots(playerWithStats);
        } else {
            // Clearing first makes sure no text or image from the row's previous player stays when
            // the new player has no number or no stats.
            row.clear();
            row.update(playerWithStats, position);
        }

        return row;
    }

    /**
     * Each row inflates its own layout into itself and keeps references to its child views, so
     * updates need no further lookups.
     */
    private class ListRow extends LinearLayout {
        PlayerImageView mPlayerImage;

        TextView mPlayerName;

        TextView mPlayerNumber;

        TextView mPlayerMadeAttempts;

        TextView mPlayerPosition;

        TextView mPlayerMadeAttemptsPercentage;

        public ListRow(Context context) {
            this(context, null);
        }

        public ListRow(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public ListRow(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);

            LayoutInflater.from(context).inflate(R.layout.basketball_shot_chart_player_row, this);

            mPlayerImage = (PlayerImageView) findViewById(R.id.playerImage);
            mPlayerName = (TextView) findViewById(R.id.playerName);
            mPlayerNumber = (TextView) findViewById(R.id.playerNumber);
            mPlayerMadeAttempts = (TextView) findViewById(R.id.playerShotsMadeAttempts);
            mPlayerMadeAttemptsPercentage = (TextView) findViewById(R.id.playerShotsMadePercentage);
            mPlayerPosition = (TextView) findViewById(R.id.playerPosition);

        }

        /**
         * Resets the shot texts to the default strings rather than blank, so a player without
         * stats still shows a placeholder.
         */
        public void clear() {
            mPlayerImage.clearImageDrawable();
            mPlayerName.setText("");
            mPlayerNumber.setText("");
            mPlayerMadeAttempts.setText(R.string.stats_basketball_shot_chart_made_attempts_default);
            mPlayerPosition.setText("");
            mPlayerMadeAttemptsPercentage.setText(R.string.stats_basketball_shot_chart_made_attempts_percentage_default);
        }

        /**
         * Refreshes only the made/attempts text and the shooting percentage.
         */
        public void updateShots(BasketballPlayerWithStats playerStats) {
            if (playerStats != null) {
                BasketballPlayerStats stats = playerStats.getPlayerStats();
                if (stats != null) {
                    mPlayerMadeAttempts.setText(BasketballStatsUtil.getFormattedMakesAndMisses(stats.shotsMade, stats.shotsMissed));
                    float madeSize = stats.shotsMade.size();
                    float missedSize = stats.shotsMissed.size();
                    // Example: 3 made and 2 missed gives 3 / 5 = 0.6, shown as 60%. With no shots
                    // at all, 0f / 0f is NaN and Math.round(NaN) returns 0, so the row shows 0%.
                    int shotPer = Math.round(madeSize / (madeSize + missedSize) * 100);
                    mPlayerMadeAttemptsPercentage.setText(shotPer + "%");
                }
            }
        }

        public void update(BasketballPlayerWithStats playerStats, int index) {
            if (playerStats != null) {
                Player player = playerStats.getPlayer();
                if (player != null) {
                    mPlayerImage.setDefaultImage(R.drawable.profile_avatar);
                    mPlayerImage.loadPlayerImage(player);
                    // A player with no number has the number view hidden (GONE) instead of showing
                    // empty text.
                    if (player.number != null) {
                        mPlayerNumber.setVisibility(View.VISIBLE);
                        mPlayerNumber.setText(StatsUtil.formatIntegerObject(player.number));
                    } else {
                        mPlayerNumber.setVisibility(View.GONE);
                    }
                    mPlayerName.setText(StatsUtil.getFormattedName(player));
                    mPlayerPosition.setText(StatsUtil.getDefaultPosition(player));
                    // The tag is set only when a player is present, and it is what getView
                    // compares to decide on the shots-only refresh.
                    setTag(player.id);
                }

                BasketballPlayerStats stats = playerStats.getPlayerStats();
                if (stats != null) {
                    mPlayerMadeAttempts.setText(BasketballStatsUtil.getFormattedMakesAndMisses(stats.shotsMade, stats.shotsMissed));
                    float madeSize = stats.shotsMade.size();
                    float missedSize = stats.shotsMissed.size();
                    float shotPercent =  madeSize / (madeSize + missedSize);
                    // Float division keeps the fraction before rounding. For example, 1 made and 2
                    // missed gives 0.333 × 100 = 33.3, which rounds to 33%.
                    int shotPer = Math.round(shotPercent * 100);
                    mPlayerMadeAttemptsPercentage.setText(shotPer + "%");
                }
            }

            // The background is chosen from the list position on every full update, so a recycled
            // row takes the shading of its new position.
            if (index % 2 == 1) {
                setBackgroundResource(R.drawable.list_view_background_zebra);
            } else {
                setBackgroundResource(R.drawable.list_view_background);
            }
        }
    }
}
