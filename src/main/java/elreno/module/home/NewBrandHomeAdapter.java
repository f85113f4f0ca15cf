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
 * One header card (radio, type 90) and two footer cards (next stat event 92, then top headlines
 * 89). The setters update cards by these numbers, so initHeaderInfos, initFooterInfos, the setters
 * and onCreateViewHolder must all use the same values.
 */
public class NewBrandHomeAdapter extends NewBaseHomeAdapter {


  public NewBrandHomeAdapter(List<Communication> communications, ElrenoFixedViewInfo[] headerInfos, ElrenoFixedViewInfo[] footerInfos) {
    super(communications, headerInfos, footerInfos);
  }

  @Override
  public ElrenoFixedViewInfo[] initHeaderInfos() {
    // 90: radio card
    ElrenoFixedViewInfo<Broadcast> radioCardInfo = new ElrenoFixedViewInfo<>(90);
    return new ElrenoFixedViewInfo[]{radioCardInfo};
  }

  @Override
  public ElrenoFixedViewInfo[] initFooterInfos() {
    // 92: next stat event card, 89: top headlines card
    ElrenoFixedViewInfo<StatEvent> nextEventInfo = new ElrenoFixedViewInfo<>(92);
    ElrenoFixedViewInfo<BaseContent> articleListInfo = new ElrenoFixedViewInfo<>(89);
    // The array order sets the footer order: the next event card comes before the headlines card.
    return new ElrenoFixedViewInfo[]{nextEventInfo, articleListInfo};
  }


  /**
   * The setters below replace the data of the fixed card with the given type.
   */
  public void setBroadcast(Broadcast broadcast) {
    updateFixedViewByType(90, broadcast);
  }

  public void setNextStatEvent(StatEvent statEvent) {
    updateFixedViewByType(92, statEvent);
  }

  public void setTopHeadlines(List<BaseContent> mediaContent) {
    updateFixedViewByType(89, mediaContent);
  }

  @Override
  public int getFeaturedCardTypeForKey(EventSubTypeCode eventSubTypeCode) {
    // Only basketball has a featured card type (91). Every other sub type returns 0.
    switch (eventSubTypeCode) {
      case BASKETBALL:
        return 91;
      default:
        return 0;
    }
  }

  @Override
  public ElrenoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    Context context = parent.getContext();

    ElrenoViewHolder viewHolder;
    switch (viewType) {
      case 90:
        viewHolder = new ElrenoViewHolder<>(new RadioCardView(context), viewType);
        break;
      case 92:
        viewHolder = new ElrenoViewHolder<>(new NextSportingEventCardView(context), viewType);
        break;
      // 91 is the type that getFeaturedCardTypeForKey returns for basketball.
      case 91:
        viewHolder = new ElrenoViewHolder<>(new BasketballFeaturedStatsEventCardView(context), viewType);
        break;
      case 89:
        // Headlines use their own holder class rather than the generic ElrenoViewHolder.
        viewHolder = new TopHeadlinesViewHolder(new TopHeadlinesView(context), viewType);
        break;
      // Any other view type is created by the base adapter.
      default:
        viewHolder = super.onCreateViewHolder(parent, viewType);
        break;
    }

    return viewHolder;
  }
}
