/*
 * Hosts the ticket request form and submits what it produces. parseExtras keeps an optional event
 * id, and onPostCreate finds the form fragment in the layout and hands that id to it for
 * preselection. Choosing the send menu item asks the fragment for a validated request. A null
 * request means the fragment has already shown its own error, so nothing is sent. Otherwise a
 * progress indicator is shown, the request goes out with the configured organization id and the
 * current account id, and the callback shows a success or mapped error message and then hides the
 * progress indicator.
 */
package elreno.module.dimension.ticket;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.melrera.fan360.error.Fan360ErrorField;
import com.melrera.fan360.error.Fan360FieldErrorType;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.communications.TicketRequest;
import com.melrera.elreno.fan360.communications.TicketRequestResponse;

import elreno.ElrenoProxy;
import elreno.manager.ServiceManager;
import elreno.module.ModuleActivity;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;

public class TicketRequestActivity extends ModuleActivity {

    /**
     * Extra key under which callers pass the id of the event to preselect in the form.
     */
    public static final String EVENT_ID = "eventId";
    private String eventId;
    private TicketRequestFragment ticketRequestFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setTitle(R.string.ticket_request_action_bar_title);
    }

    @Override
    public int getContentResourceID() {
        return R.layout.ticket_request_activity;
    }

    @Override
    public void parseExtras(Bundle extras) {
        super.parseExtras(extras);
        // A missing bundle or key leaves eventId null, so onPostCreate skips preselection.
        if (extras != null && extras.containsKey(EVENT_ID)) {
            eventId = extras.getString(EVENT_ID);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // sendSelected uses this reference, so sending depends on this lookup having run first.
        ticketRequestFragment = (TicketRequestFragment) getSupportFragmentManager().findFragmentById(R.id.ticketRequestFragment);
        if (!TextUtils.isEmpty(eventId)) {
            // setEvent either selects the event right away or, if events have not loaded yet,
            // keeps the id as pending until they arrive.
            ticketRequestFragment.setEvent(eventId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ticket_send_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the send item is consumed here; any other item goes to the base class and its
        // result is returned.
        boolean handled = true;
        if (item.getItemId() == R.id.send) {
            sendSelected();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    void sendSelected() {
        // getTicketRequest shows its own validation message and returns null when the form is
        // incomplete, so no call is made and no progress is shown in that case.
        TicketRequest ticketRequest = ticketRequestFragment.getTicketRequest();

        if (ticketRequest != null) {
            showProgress();

            ServiceManager.getDefault().getCommunicationsService().createTicketRequest(
                    ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId(),
                    ElrenoProxy.getInstance().getAccountManager().getAccount().id,
                    ticketRequest,
                    new ServiceCallback<TicketRequestResponse>() {
                        @Override
                        public void onSuccess(TicketRequestResponse response) {
                            // A personalized message needs both an authenticated session and a
                            // non-empty given name; every other case gets the generic success
                            // text.
                            if (ElrenoProxy.getInstance().getAuthenticationManager().isAuthenticated()) {
                                Account account = ElrenoProxy.getInstance().getAccountManager().getAccount();
                                if (!TextUtils.isEmpty(account.givenName)) {
                                    showStatusSuccess(getString(R.string.ticket_request_success_message_custom, account.givenName));
                                } else {
                                    showStatusSuccess(R.string.ticket_request_success_message);
                                }
                            } else {
                                showStatusSuccess(R.string.ticket_request_success_message);
                            }

                            // Leaves the form once the request has been accepted.
                            onBackPressed();
                        }

                        @Override
                        public boolean handleAnyError(TaskError taskError) {
                            // Mapping: a 403 whose structured error has any field of type
                            // LIMIT_REACHED gives the limit message; a 403 without such a field,
                            // any other code, or no structured error at all gives the generic
                            // error.
                            if (taskError.getFan360Error() != null) {
                                switch (taskError.getCode()) {
                                    case 403: //Forbidden
                                        boolean limitReached = false;
                                        for (Fan360ErrorField field : taskError.getFan360Error().fields) {
                                            if (field.errorType == Fan360FieldErrorType.LIMIT_REACHED) {
                                                limitReached = true;
                                                break;
                                            }
                                        }
                                        if (limitReached) {
                                            showStatusError(R.string.ticket_request_error_limit_reached);
                                        } else {
                                            showStatusError(R.string.status_msg_generic_error);
                                        }
                                        break;
                                    default:
                                        showStatusError(R.string.status_msg_generic_error);
                                        break;
                                }
                            } else {
                                showStatusError(R.string.status_msg_generic_error);
                            }

                            // Returns true on every branch, so each error is reported here with
                            // one of the messages above.
                            return true;
                        }

                        @Override
                        public void onComplete() {
                            // Hides the indicator shown before the request was sent.
                            hideProgress();
                        }
                    }
            );
        }
    }
}
