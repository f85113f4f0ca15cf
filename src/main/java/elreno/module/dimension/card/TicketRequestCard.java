/*
 * Card for an Event that starts hidden and becomes visible in initialize, when its first child
 * also becomes clickable. Clicks on that child go to the fragment's onClick, and onVerifiedClick
 * opens the ticket request screen for the card's event id. An event qualifies only if the user is
 * authenticated and the event is non-null, has an id and is ticketable.
 */
package elreno.module.dimension.card;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.events.Event;

import elreno.ElrenoProxy;
import elreno.module.dimension.ticket.TicketRequestActivity;
import elreno.view.card.ActionableVerificationRequiredCardFragment;

public class TicketRequestCard extends ActionableVerificationRequiredCardFragment<Event> {
    /**
     * It forwards clicks on the card content to the fragment's own onClick.
     */
    private View.OnClickListener mContentClicked = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            TicketRequestCard.this.onClick();
        }
    };

    public TicketRequestCard() {

    }

    @Override
    public boolean startVisible() {
        return false;
    }

    @Override
    protected boolean shouldUpdate(Event oldValue, Event newValue) {
        // A different id always updates the card. With the same id, an update happens only if the
        // old event had a ticket alias and the new one has a different alias value. For example,
        // aliases "A" and "B" update, "A" and "A" do not, and old none with new "A" does not.
        if (oldValue.id.equals(newValue.id)) {
            if (oldValue.hasTicketAlias()) {
                return newValue.hasTicketAlias() && !newValue.getTicketAlias().value.equals(oldValue.getTicketAlias().value);
            }
        } else {
            return true;
        }
        return false;
    }


    @Override
    protected void initialize() {
        // After the base setup, the root view must be a ViewGroup whose first child is the
        // clickable content; the root is then made visible, undoing startVisible() returning
        // false.
        super.initialize();
        //update touch listener
        ((ViewGroup) getView()).getChildAt(0).setOnClickListener(mContentClicked);
        //show the view
        getView().setVisibility(View.VISIBLE);

    }

    @Override
    protected boolean isValidObject(Event object) {
        // The check short-circuits: authentication is checked first, then null, an empty id and
        // the ticketable flag.
        return ElrenoProxy.getInstance().getAuthenticationManager().isAuthenticated() && object != null && !TextUtils.isEmpty(object.id) && object.ticketable;
    }

    @Override
    public void onVerifiedClick() {
        // The event id is passed under the key "eventId".
        startActivity(new Intent(getActivity(), TicketRequestActivity.class).putExtra("eventId", getData().id));
    }

    @Override
    public int setContentView() {
        return R.layout.ticket_card;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // It returns the base class's view unchanged.
        View view = super.createView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public boolean canDismiss() {
        // The card can never be dismissed.
        return false;
    }
}
