/*
 * Shows an event's localized description in a card. createView inflates the layout and keeps its
 * text view, and initialize then fills that view from the bound event. isValidObject and
 * shouldUpdate look at the event's description map to decide whether the card applies and whether
 * it must redraw.
 */
package elreno.module.event.view.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.events.Event;

import elreno.util.LocalizedStringUtil;
import elreno.view.card.CardFragment;

public class EventDescriptionCardFragment extends CardFragment<Event>
{

    /**
     * Set by createView and null until then, so setDescription must not run before the view
     * exists.
     */
    TextView description;

    public EventDescriptionCardFragment()
    {
        super();
    }

    public void setDescription(Event event)
    {
        // An event with no description map leaves the text and the visibility unchanged.
        if (event.description != null)
            setDescription(LocalizedStringUtil.getString(event.description));
    }

    public void setDescription(String text)
    {
        getView().setVisibility(View.VISIBLE);
        description.setText(text);
    }

    @Override
    public boolean shouldUpdate(Event oldValue, Event newValue)
    {
        // small description updates
        boolean changed = false;
        // Walks only the old map's language keys. Old {en:A} with new {en:A, fr:B} returns false,
        // while new {en:C} or {fr:B} returns true.
        for (String key : oldValue.description.keySet())
        {
            if (!newValue.description.containsKey(key))
            {
                // changed, we don't have the new language
                changed = true;
                break;
            }
            else if (!newValue.description.get(key).equals(oldValue.description.get(key)))
            {
                // changed, we changed the message itself
                changed = true;
                break;
            }
        }

        return changed;
    }

    @Override
    protected boolean isValidObject(Event object)
    {
        // A null map, or one with no entries, means the card is not shown for this event.
        return object != null && (object.description != null && !object.description.isEmpty());
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.card_view_description, container, false);

        description = (TextView) v.findViewById(R.id.description);

        return v;
    }

    @Override
    protected void initialize()
    {
        Event value = getData();
        setData(value);
        setDescription(value);
    }

}
