package elreno.module.stats.core.webviews;

import elreno.module.main.WebViewFragment;

/**
 * Web view fragment declared in the layout of DefaultStatsWebViewActivity, which passes it the stats
 * page URL. Loading and progress are handled by WebViewFragment.
 */
public class DefaultStatsWebViewFragment extends WebViewFragment {
}
