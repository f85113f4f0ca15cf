/*
 * Builds a NewBrandHomeAdapter for the home list and, on each update, feeds it the next sporting
 * stat event, a broadcast chosen for the featured event and, asynchronously, the top headlines.
 * The adapter is held in mAdapter so that update() and the headline callback can reach it after
 * createBaseAdapter has run.
 */
package elreno.module.home;

import android.support.v7.widget.RecyclerView;

import com.melrera.fan360.BaseContent;
import com.melrera.fan360.StatEvent;
import com.melrera.elreno.fan360.common.Broadcast;
import com.melrera.elreno.fan360.communications.Communication;
import com.melrera.elreno.fan360.events.Event;

import java.util.List;

import elreno.ElrenoProxy;
import elreno.manager.EventManager;
import elreno.module.main.NewBaseHomeActivity;
import elreno.module.main.NewBaseHomeAdapter;
import elreno.module.media.utils.RadioUtils;
import elreno.module.media.view.MediaCardUtil;
import elreno.util.CommunicationsUtil;

public class NewBrandHomeActivity extends NewBaseHomeActivity implements MediaCardUtil.TopHeadlinesLoadedCallback {

  public NewBrandHomeActivity() {
    super();
  }

  private NewBrandHomeAdapter mAdapter;

  @Override
  protected RecyclerView.Adapter<?> createBaseAdapter(List<Communication> communications,
                                                      NewBaseHomeAdapter.ElrenoFixedViewInfo[] headerInfos,
                                                      NewBaseHomeAdapter.ElrenoFixedViewInfo[] footerInfos) {

    // The adapter's rows come from CommunicationsUtil.getCommunications(), while the header and
    // footer infos passed in are forwarded as they are.
    mAdapter = new NewBrandHomeAdapter(CommunicationsUtil.getCommunications(), headerInfos, footerInfos);
    return mAdapter;
  }

  @Override
  public void update() {
    super.update();

    // Starts the headline load with this activity as the callback; the results arrive later
    // through topHeadlinesLoaded.
    MediaCardUtil.getTopHeadlines(this);

    // The stat event and the broadcast both come from the event manager, so neither is refreshed
    // while it is null.
    EventManager eventManager = ElrenoProxy.getInstance().getEventManager();
    if(eventManager != null) {
      StatEvent nextEvent = eventManager.getNextSportingStatEvent();
      mAdapter.setNextStatEvent(nextEvent);

      Event event = eventManager.getFeaturedEvent();
      // RadioUtils picks the broadcast for the featured event, and whatever it returns goes to the
      // radio header card.
      Broadcast broadcast = RadioUtils.getCompatibleBroadcast(event);

      if (mAdapter != null) {
        mAdapter.setBroadcast(broadcast);
      }
    }
  }

  @Override
  public void topHeadlinesLoaded(List<BaseContent> baseContents) {
    // Headlines that arrive before any adapter exists are dropped.
    if(mAdapter != null) {
      mAdapter.setTopHeadlines(baseContents);
    }
  }
}
