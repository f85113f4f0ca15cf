/*
 * Shows an event's primary image in a big image card, with a placeholder drawable until the asset
 * loads. shouldUpdate reloads the image when none has loaded yet, when the event id changed, or
 * when both image ids are present and differ.
 */
package elreno.module.event.view.card;

import android.text.TextUtils;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.events.Event;

import elreno.view.card.BigImageFragment;

public class EventImageFragment
        extends BigImageFragment<Event>
{

    public EventImageFragment()
    {
        super();
    }

    @Override
    protected boolean shouldUpdate(Event oldValue, Event newValue)
    {
        // if we have a new image value, reload the image
        final String oldEventImage = oldValue.getPrimaryAssetId();
        final String newEventImage = newValue.getPrimaryAssetId();
        // On the same event, an image id that is newly set or cleared does not force a reload. For
        // example, old empty and new "x" keeps the image already loaded.
        return !hasResult() || !oldValue.id.equals(newValue.id) ||
                (!TextUtils.isEmpty(oldEventImage)
                        && !TextUtils.isEmpty(newEventImage)
                        && !oldEventImage.equals(newEventImage));
    }

    @Override
    protected void initialize()
    {
        setDefaultImage(R.drawable.brand_placeholder_image);

        final Event value = getData();
        // update asset
        final String eventImage = value.getPrimaryAssetId();

        loadAsset(eventImage);
    }

    @Override
    protected boolean isValidObject(Event object)
    {
        return object != null && !TextUtils.isEmpty(object.id);
    }
}
