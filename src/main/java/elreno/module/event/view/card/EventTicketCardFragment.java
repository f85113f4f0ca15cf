/*
 * Shows a buy-tickets card for events that have a ticket alias, and opens the ticketing link in
 * WebViewActivity when clicked. initialize reads the TICKETING_URL alias into mTicketUrl. Only for
 * events that NewEventUtil.isCurrent rejects does it make the card visible and attach the click
 * listener. For current events the card's visibility and listener are left as they were.
 */
package elreno.module.event.view.card;

import android.content.Intent;
import android.view.View;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.common.Alias;
import com.melrera.elreno.fan360.enums.AliasTypeCode;
import com.melrera.elreno.fan360.events.Event;

import elreno.module.main.WebViewActivity;
import elreno.util.NewEventUtil;
import elreno.view.card.SimpleCardFragment;

public class EventTicketCardFragment extends SimpleCardFragment<Event>
{
    /**
     * Set only in initialize and only from a TICKETING_URL alias, so otherwise it keeps its
     * earlier value, which may be null.
     */
    private String mTicketUrl;

    /**
     * Click listener for card view click events. It forwards the click to {@link #onClick()}.
     */
    private View.OnClickListener mContentClicked = new View.OnClickListener()
    {

        @Override
        public void onClick(View view)
        {
            EventTicketCardFragment.this.onClick();
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick()
    {
        if (getData() != null)
        {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            // The link is passed in the intent extra named "mUrl".
            intent.putExtra("mUrl", mTicketUrl);
            startActivity(intent);
        }
    }

    @Override
    protected int getCardTitleResource()
    {
        return R.string.card_ticket_buy_tickets;
    }

    @Override
    protected int getCardTextResource()
    {
        return R.string.card_ticket_for_this_event;
    }

    @Override
    protected int getCardExtraTextResource()
    {
        return 0;
    }

    @Override
    protected int getCardIconResource()
    {
        return R.drawable.card_tickets_icon;
    }

    @Override
    public boolean shouldUpdate(Event oldValue, Event newValue)
    {
        // Redraws only when the event id differs, so a changed ticket link on the same event is
        // not picked up.
        return !oldValue.id.equals(newValue.id);
    }

    @Override
    protected boolean isValidObject(Event object)
    {
        // hasTicketAlias decides whether the card is shown, while initialize still checks
        // separately that the TICKETING_URL alias exists.
        return object != null && object.hasTicketAlias();
    }

    @Override
    protected void initialize()
    {

        Alias alias = getData().getAliasByType(AliasTypeCode.TICKETING_URL);
        if (alias != null)
        {
            mTicketUrl = alias.value;
            if (! NewEventUtil.isCurrent(getData()))
            {
                // Visibility and the click listener are set together, so a visible card always
                // opens the stored link.
                getView().setVisibility(View.VISIBLE);
                getView().setOnClickListener(mContentClicked);
            }
        }
    }

    @Override
    public Object getViewTag()
    {
        return null;
    }

    /**
     * Returning false keeps this card from being dismissed.
     */
    @Override
    public boolean canDismiss()
    {
        return false;
    }
}
