/*
 * Card that shows a venue's localized description text. A venue without one is rejected as
 * invalid, and the card updates only when the localized text changes.
 */
package elreno.module.venue.view.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.venue.Venue;

import elreno.util.LocalizedStringUtil;
import elreno.view.card.CardFragment;

public class VenueDescriptionCardFragment extends CardFragment<Venue> {

    TextView description;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.card_view_description, container, false);
        description = (TextView)view.findViewById(R.id.description);
        return view;
    }

    @Override
    protected void initialize() {

        setDescription(LocalizedStringUtil.getString(getData().description));

        getView().setVisibility(View.VISIBLE);

    }

    public void setDescription(Venue venue) {
        setDescription(LocalizedStringUtil.getString(venue.description));
    }

    /**
     * Requires createView to have run, since the TextView is bound there.
     */
    public void setDescription(String desc) {
        description.setText(desc);
    }

    @Override
    protected boolean shouldUpdate(Venue oldValue, Venue newValue) {
        // The comparison ignores case, so "Arena" replaced by "ARENA" does not count as a change.
        String newString = LocalizedStringUtil.getString(newValue.description);
        String old = LocalizedStringUtil.getString(oldValue.description);
        return !(old.equalsIgnoreCase(newString));
    }

    @Override
    protected boolean isValidObject(Venue object) {
        // A venue whose description localizes to empty text is invalid, even if the field is set.
        return object != null && (!TextUtils.isEmpty(LocalizedStringUtil.getString(object.description)));
    }
}
