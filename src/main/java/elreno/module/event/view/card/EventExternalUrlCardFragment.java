package elreno.module.event.view.card;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.common.Attribute;
import com.melrera.elreno.fan360.enums.AttributeTypeCode;
import com.melrera.elreno.fan360.events.Event;
import com.melrera.elreno.fan360.venue.Venue;

import elreno.ElrenoProxy;
import elreno.manager.ServiceManager;
import elreno.service.ServiceCallback;
import elreno.util.LocalizedStringUtil;
import elreno.view.card.ActionableNewCardFragment;

/**
 * Card that opens an external schedule link, taken from the event's own attributes first and
 * otherwise from its venue's.
 */
public class EventExternalUrlCardFragment extends ActionableNewCardFragment<Event> implements
    View.OnClickListener
{
    private String mUrl;
    private TextView eventUrlCallBody;
    private TextView eventUrlCardTitle;

    @Override
    public int setContentView()
    {
        return R.layout.event_external_url_card;
    }

    @Override
    protected void initialize()
    {
        if (eventUrlCallBody == null)
            eventUrlCallBody = (TextView)getView().findViewById(R.id.eventUrlCallBody);
        if (eventUrlCardTitle == null)
            eventUrlCardTitle = (TextView)getView().findViewById(R.id.eventUrlCardTitle);

        // Cleared on every initialize, so a link from an earlier event is not kept when neither
        // the event nor its venue supplies one.
        mUrl = null;

        Event event = getData();

        // The venue is only consulted when the event itself has no EXTERNAL_SCHEDULE_URL
        // attribute.
        if (!setEvent(event))
        {
            if (ElrenoProxy.getInstance().getVenueManager() != null)
            {
                // get the current venue
                Venue venue = ElrenoProxy.getInstance().getVenueManager().getVenue();
                // The current venue is used directly; any other venue is fetched and applied when
                // the request succeeds.
                if (event.venueId.equals(venue.id))
                {
                    setVenue(venue);
                }
                else
                {
                    // if not, load the venue
                    ServiceManager.getDefault().getVenueService().getVenue(event.venueId, new ServiceCallback<Venue>()
                    {
                        @Override
                        public void onSuccess(Venue result)
                        {
                            // The result is ignored; if the loaded venue has no link, the card's
                            // visibility is not changed here. A card no longer shown drops it.
                            if (isValid())
                            {
                                setVenue(result);
                            }
                        }


                    });

                }
            }
        }
    }

    private void setTitle(String value)
    {
        eventUrlCardTitle.setText(value);
    }

    private void setTitle(int value)
    {
        eventUrlCardTitle.setText(value);
    }

    /**
     * Unlike setEvent, the body text names the venue, and the title falls back to the default only
     * when the name attribute is missing or empty.
     */
    private boolean setVenue(Venue venue)
    {
        boolean found = true;

        // look in the attributes
        // if we have an attribute value
        Attribute v = venue.getAttributeByType(AttributeTypeCode.EXTERNAL_SCHEDULE_URL);
        if (v != null)
        {
            // show the event url card right below the base card info

            setUrl(v.value);

            // set the body message with the venue name
            eventUrlCallBody.setText(getResources().getString(R.string.event_url_card_venue_message, LocalizedStringUtil.getString(venue.name)));

            if (null != (v = venue.getAttributeByType(AttributeTypeCode.EXTERNAL_SCHEDULE_NAME))
                    && !TextUtils.isEmpty(v.value))
            {
                setTitle(v.value);
            }
            else
            {
                setTitle(R.string.event_url_card_default_title);
            }
        }
        else
            found = false;

        return found;
    }

    /**
     * An all-digit schedule name is replaced by the default title; the venue path has no such
     * check.
     */
    private boolean setEvent(Event event)
    {
        Attribute v;
        boolean found = false;

        // look in the attributes if we eventually have the url
        v = event.getAttributeByType(AttributeTypeCode.EXTERNAL_SCHEDULE_URL);
        if (v != null)
        {
            // show the event url card right below the base card info
            found = true;
            setUrl(v.value);
            eventUrlCallBody.setText(R.string.event_url_card_message);


            // if we have the title
            v = event.getAttributeByType(AttributeTypeCode.EXTERNAL_SCHEDULE_NAME);
            // and it's not a simple digit string (most likely a title)
            if (v != null && !TextUtils.isDigitsOnly(v.value))
            {
                setTitle(v.value);
            }
            else
            {
                setTitle(R.string.event_url_card_default_title);
            }
        }

        return found;
    }

    private void setUrl(String url)
    {
        mUrl = url;
        // The click listener is attached only together with a URL, so onClick runs after mUrl has
        // been set here.
        getView().setOnClickListener(this);
        getView().setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean shouldUpdate(Event oldValue, Event newValue)
    {
        // Rebinds when there was no previous event or no link has been found yet; once mUrl is
        // set, later events do not rebind.
        return oldValue == null || TextUtils.isEmpty(mUrl);
    }

    @Override
    protected boolean isValidObject(Event object)
    {
        // Requires a schedule plus either attributes or a venue id to look a link up with.
        if (object != null && object.hasSchedule && (object.attributes != null
                || !TextUtils.isEmpty(object.venueId)))
        {
            // show if the attributes contain the right type for a valid event
            if (object.attributes != null )
            {
                Attribute v = object.getAttributeByType(AttributeTypeCode.EXTERNAL_SCHEDULE_URL);
                if (v != null)
                    return true;
            }

            // if we dont' have it, only show on current venues, that have an external url; an event
            // without a venue id has no venue to look one up in
            if (!TextUtils.isEmpty(object.venueId) && ElrenoProxy.getInstance().getVenueManager() != null)
            {
                Venue venue = ElrenoProxy.getInstance().getVenueManager().getVenue();
                // For another venue this returns true before knowing whether it has a link; only
                // setUrl makes the card visible.
                if (object.venueId.equals(venue.id))
                {
                    // the current venue has an attribute of external url
                    return venue.attributes != null
                            && venue.getAttributeByType(AttributeTypeCode.EXTERNAL_SCHEDULE_URL) != null;
                }
                else
                {
                    // this is a venue event, but we have to load the venue
                    // to see if there is an external url available
                    return true;
                }
            }
        }

        // Without a venue manager, only an event carrying its own link is valid.
        return false;
    }

    @Override
    public void onClick(View arg0)
    {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        try
        {
            // Uri.parse throws NullPointerException for a null mUrl, and a link that no installed
            // app opens throws ActivityNotFoundException; both are shown as a generic error.
            i.setData(Uri.parse(mUrl));
            startActivity(i);
        } catch (NullPointerException | ActivityNotFoundException e)
        {
            showStatusError(R.string.status_msg_generic_error);
        }
    }

}
