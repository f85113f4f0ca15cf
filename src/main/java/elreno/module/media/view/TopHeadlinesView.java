/*
 * Shows one card per supported top headline inside a vertical container, plus a View-all link that
 * opens the headlines section. Each setData call hands the list to initialize, which reconciles
 * the container with it. Cards whose id has left the list are removed, cards whose id remains are
 * rebound, and new story, gallery or video items get a fresh card. The id-to-card map is the state
 * kept across updates and must stay in step with the container's children.
 */
package elreno.module.media.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melrera.fan360.BaseContent;
import com.melrera.fan360.ContentType;
import com.melrera.elreno.fan360.enums.ConfigFeatureTypeCode;
import com.melrera.elreno.module.media.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import elreno.manager.ModuleManager;
import elreno.view.googleCard.ElrenoCardView;

public class TopHeadlinesView extends LinearLayout {

    public static final int TYPE = 89;

    private LinearLayout mContainer;
    private ArrayMap<String, View> mHeadlineViewMap;
    private List<BaseContent> mTopHeadlines;

    public TopHeadlinesView(Context context) {
        this(context, null);
    }

    public TopHeadlinesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopHeadlinesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.media_top_headlines_view, this);

        View viewAll = findViewById(R.id.topHeadlinesViewAll);
        viewAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                // The target screen is resolved from the media-headlines feature code rather than
                // a fixed activity class.
                Intent intent = ModuleManager.getIntentForSideNavType(ConfigFeatureTypeCode.MEDIA_HEADLINES);
                context.startActivity(intent);
            }
        });

        mContainer = (LinearLayout) findViewById(R.id.topHeadlinesContainer);

        // Replaces any existing layout params so the view fills its parent's width and wraps its
        // height.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
    }

    public List<BaseContent> getData() {
        return mTopHeadlines;
    }

    public void setData(List<BaseContent> topHeadlines) {
        // Null or empty lists are rejected before any card is touched.
        if (topHeadlines == null || topHeadlines.size() == 0) {
            throw new IllegalArgumentException("Top headlines list is null or empty");
        }

        mTopHeadlines = topHeadlines;
        initialize();
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    protected void initialize() {
        // first check if this is an update or the initialization.
        if (mHeadlineViewMap == null) {
            // A null map means first use, so there are no old cards to prune.
            mHeadlineViewMap = new ArrayMap<>();
        }
        else {
            // If this is an update, then remove any missing headlines
            Iterator<Map.Entry<String, View>> iterator = mHeadlineViewMap.entrySet().iterator();
            // For each existing card, a linear search over the new list decides whether its id is
            // still present.
            while(iterator.hasNext()) {
                Map.Entry<String, View> entry = iterator.next();
                boolean found = false;
                for (BaseContent headline : mTopHeadlines) {
                    if (entry.getKey().equals(headline.id)) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    mContainer.removeView(entry.getValue());
                    // Removing through the iterator keeps the map in step with the container
                    // without a concurrent-modification error.
                    iterator.remove();
                }
            }
        }

        // loop through top headlines and add to the linear layout
        int size = mTopHeadlines.size();
        for (int i = 0; i < size; i++) {
            BaseContent headline = mTopHeadlines.get(i);
            // Known ids reuse their card and are only rebound; an existing card is never moved,
            // even if its headline changed position.
            if (mHeadlineViewMap.containsKey(headline.id)) {
                ((ElrenoCardView)mHeadlineViewMap.get(headline.id)).setData(headline);
            }
            else {
                Context context = getContext();
                ElrenoCardView cardView = null;
                // Any other content type gets no card and no map entry, so it is skipped silently.
                if (headline.type == ContentType.STORY) {
                    cardView = new TopStoryCardView(context);
                }
                else if (headline.type == ContentType.GALLERY) {
                    cardView = new TopGalleryCardView(context);
                }
                else if (headline.type == ContentType.VIDEO) {
                    cardView = new TopVideoCardView(context);
                }

                if (cardView != null) {
                    cardView.setData(headline);
                    mHeadlineViewMap.put(headline.id, cardView);
                    // A new card goes at its list index when that slot exists, otherwise at the
                    // end. For example, with two cards shown, a new headline at index 1 lands
                    // between them.
                    if (i < mContainer.getChildCount()) {
                        mContainer.addView(cardView, i);
                    } else {
                        mContainer.addView(cardView);
                    }
                }
            }
        }
    }
}
