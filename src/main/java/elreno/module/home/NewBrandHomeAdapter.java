/*
 * Configures the brand home list with one radio header, footers for the next stat event and the
 * top headlines, and a basketball featured card. Each setter pushes data into the fixed view
 * registered for its card type through updateFixedViewByType. onCreateViewHolder builds the
 * matching card view for each of those types and passes every other type to NewBaseHomeAdapter.
 */
package elreno.module.home;

import android.content.Context;
import android.view.ViewGroup;

import com.melrera.fan360.BaseContent;
import com.melrera.fan360.StatEvent;
import com.melrera.elreno.fan360.common.Broadcast;
import com.melrera.elreno.fan360.communications.Communication;
import com.melrera.elreno.fan360.enums.EventSubTypeCode;

import java.util.List;

import elreno.module.main.NewBaseHomeAdapter;
import elreno.module.main.view.ElrenoViewHolder;
import elreno.module.media.view.RadioCardView;
import elreno.module.media.view.TopHeadlinesView;
import elreno.module.media.view.TopHeadlinesViewHolder;
import elreno.module.stats.basketball.stats.core.BasketballFeaturedStatsEventCardView;
import elreno.module.stats.core.views.cards.NextSportingEventCardView;

/**
 * One header card (radio) and two footer cards (next stat event, then top headlines).
 */
public class NewBrandHomeAdapter extends NewBaseHomeAdapter {


  public NewBrandHomeAdapter(List<Communication> communications, ElrenoFixedViewInfo[] headerInfos, ElrenoFixedViewInfo[] footerInfos) {
    super(communications, headerInfos, footerInfos);
  }

  @Override
  public ElrenoFixedViewInfo[] initHeaderInfos() {
    // The info's type parameter matches the data that setBroadcast later sends, and setBroadcast
    // finds this card by the same RadioCardView.TYPE key.
    ElrenoFixedViewInfo<Broadcast> radioCardInfo = new ElrenoFixedViewInfo<>(RadioCardView.TYPE);
    return new ElrenoFixedViewInfo[]{radioCardInfo};
  }

  @Override
  public ElrenoFixedViewInfo[] initFooterInfos() {
    // The setters below reach these footers through the same TYPE constants, so a type changed
    // here must also change in the matching setter.
    ElrenoFixedViewInfo<StatEvent> nextEventInfo = new ElrenoFixedViewInfo<>(NextSportingEventCardView.TYPE);
    ElrenoFixedViewInfo<BaseContent> articleListInfo = new ElrenoFixedViewInfo<>(TopHeadlinesView.TYPE);
    return new ElrenoFixedViewInfo[]{nextEventInfo, articleListInfo};
  }


  public void setBroadcast(Broadcast broadcast) {
    updateFixedViewByType(RadioCardView.TYPE, broadcast);
  }

  public void setNextStatEvent(StatEvent statEvent) {
    updateFixedViewByType(NextSportingEventCardView.TYPE, statEvent);
  }

  /**
   * The whole headline list goes to the single TopHeadlinesView footer, not one card per article.
   */
  public void setTopHeadlines(List<BaseContent> mediaContent) {
    updateFixedViewByType(TopHeadlinesView.TYPE, mediaContent);
  }

  @Override
  public int getFeaturedCardTypeForKey(EventSubTypeCode eventSubTypeCode) {
    // Only basketball has its own featured card. For example, BASKETBALL maps to
    // BasketballFeaturedStatsEventCardView.TYPE, which onCreateViewHolder builds itself. Any other
    // sub-type gets TYPE_FEATURED_OTHER, which is left to the base adapter's onCreateViewHolder.
    switch (eventSubTypeCode) {
      case BASKETBALL:
        return BasketballFeaturedStatsEventCardView.TYPE;
      default:
        return NewBaseHomeAdapter.TYPE_FEATURED_OTHER;
    }
  }

  @Override
  public ElrenoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    Context context = parent.getContext();

    ElrenoViewHolder viewHolder;
    // Each case wraps a new card view together with the viewType it was created for; types not
    // listed here go to the base implementation.
    switch (viewType) {
      case RadioCardView.TYPE:
        viewHolder = new ElrenoViewHolder<>(new RadioCardView(context), viewType);
        break;
      case NextSportingEventCardView.TYPE:
        viewHolder = new ElrenoViewHolder<>(new NextSportingEventCardView(context), viewType);
        break;
      case BasketballFeaturedStatsEventCardView.TYPE:
        viewHolder = new ElrenoViewHolder<>(new BasketballFeaturedStatsEventCardView(context), viewType);
        break;
      case TopHeadlinesView.TYPE:
        // Headlines use their own holder class rather than the generic ElrenoViewHolder.
        viewHolder = new TopHeadlinesViewHolder(new TopHeadlinesView(context), viewType);
        break;
      default:
        viewHolder = super.onCreateViewHolder(parent, viewType);
        break;
    }

    return viewHolder;
  }
}
