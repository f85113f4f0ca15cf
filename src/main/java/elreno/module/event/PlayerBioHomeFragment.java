/*
 * Shows a swipeable set of player bio pages, starting at an optional page index, from a JSON array
 * of players passed in the arguments. The arguments are read and parsed while the view is created.
 * Each page receives its player re-serialized as JSON for PlayerBioFragment to parse. Without the
 * list argument the pager gets no adapter.
 */
package elreno.module.event;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrera.fan360.Player;
import com.melrera.elreno.core.R;

import java.util.List;

import elreno.module.BaseModuleFragment;
import elreno.util.JacksonUtil;

public class PlayerBioHomeFragment extends BaseModuleFragment {
    /**
     * Argument key for the starting page, which defaults to 0.
     */
    public static final String OPT_CURRENT_ITEM = "optCurrentItem";
    public static final String TAG = "playerBioHomeFragment";
    public static final String PLAYER_LIST_JSON = "mPlayerListJson";

    private ViewPager mPlayerBioViewPager;
    private String mPlayerListJson;

    private int optCurrentItem = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.player_bio_home_fragment, container, false);
        mPlayerBioViewPager = (ViewPager) view.findViewById(R.id.playerBioViewPager);
        // Reads the arguments here directly rather than through parseArguments, so the pager is
        // filled during view creation.
        afterViews();
        return view;
    }

    private void afterViews() {
        Bundle args = getArguments();
        if (args != null) {
            mPlayerListJson = args.getString(PLAYER_LIST_JSON);
            optCurrentItem = args.getInt(OPT_CURRENT_ITEM, 0);
        }

        if (!TextUtils.isEmpty(mPlayerListJson)) {
            try {
                // A malformed array fails here and, rethrown below, aborts view creation instead
                // of showing an empty pager.
                List<Player> players = JacksonUtil.fromJsonArray(mPlayerListJson, Player.class);

                PlayerBioPagerAdapter adapter = new PlayerBioPagerAdapter(getChildFragmentManager(), players);
                mPlayerBioViewPager.setAdapter(adapter);
                // ViewPager clamps the index: with 3 players and optCurrentItem 5 page 2 is shown,
                // and a negative value gives page 0.
                mPlayerBioViewPager.setCurrentItem(optCurrentItem);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static class PlayerBioPagerAdapter extends FragmentStatePagerAdapter {
        private List<Player> mPlayers;

        public PlayerBioPagerAdapter(FragmentManager fm, List<Player> players) {
            super(fm);

            mPlayers = players;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages.
            return mPlayers == null ? 0 : mPlayers.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Read outside the try, so a bad position throws its own index exception rather than
            // an IllegalStateException.
            Player player = mPlayers.get(position);

            try {
                Bundle args = new Bundle();
                // The player is converted back to JSON because page arguments travel in a Bundle.
                args.putString(PlayerBioFragment.PLAYER_JSON, JacksonUtil.toJson(player));

                Fragment fragment = new PlayerBioFragment();
                fragment.setArguments(args);

                return fragment;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
