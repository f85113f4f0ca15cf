/*
 * Builds and validates the ticket request form. The form has a radio group of request types made
 * from a string array, an event spinner, email and phone fields that are each switched on by a
 * toggle, and a quantity field. onCreate starts loading the current season's events; on arrival
 * they are sorted by NewEventUtil, filtered to ticketable ones and passed to setEvents. setEvents
 * refills the spinner adapter, hides the event option or the whole form when there are no events,
 * and applies any event id that setEvent received too early. The owning activity calls
 * getTicketRequest, which reads the widgets through the public getters, checks quantity, event and
 * contact details, and returns a filled request or null after showing an error.
 */
package elreno.module.dimension.ticket;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.common.Email;
import com.melrera.elreno.fan360.common.Phone;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.communications.TicketRequest;
import com.melrera.elreno.fan360.enums.EmailStatusTypeCode;
import com.melrera.elreno.fan360.enums.EmailTypeCode;
import com.melrera.elreno.fan360.enums.PhoneTypeCode;
import com.melrera.elreno.fan360.enums.TicketRequestContactMethodTypeCode;
import com.melrera.elreno.fan360.enums.TicketRequestTypeCode;
import com.melrera.elreno.fan360.events.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import elreno.OS;
import elreno.ElrenoProxy;
import elreno.manager.AuthenticationManager;
import elreno.manager.ServiceManager;
import elreno.module.BaseModuleFragment;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;
import elreno.util.NewEventUtil;
import elreno.util.ProfileValidater;
import elreno.view.Filters;

public class TicketRequestFragment extends BaseModuleFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

    private String mEmail;
    private String mPhone;
    /**
     * Event chosen in the spinner, set by onItemSelected or setEvent; it is only read when
     * mGameRequest is true.
     */
    private Event mSelectedEvent;
    /**
     * Id given to setEvent before any events were loaded; setEvents applies it once the list
     * arrives, and setEvent clears it when a list is present.
     */
    private String mPendingSelectedEventId;
    private TicketRequestAdapter mAdapter;

    /**
     * Starts empty rather than null so prepareAdapter can call isEmpty before events load; the
     * load callback always passes a non-null list.
     */
    private List<Event> mEvents = new ArrayList<Event>();

    private MenuItem mSendButton;
    private RadioGroup mTicketRequestType;
    private Spinner mTicketRequestEventPicker;
    private EditText mTicketRequestEmailContact;
    private EditText mTicketRequestPhoneContact;
    private ImageButton mTicketRequestPhoneSwitch;
    private ImageButton mTicketRequestEmailSwitch;
    private EditText mTicketRequestQuantity;
    private String[] mRequestTypes;
    /**
     * True while the event radio button is checked; chooses SINGLE over SEASON and makes
     * getTicketEventId return the selected event.
     */
    private boolean mGameRequest;
    private View mTicketRequestEventPickerWrapper;
    /**
     * Overlay over the email field, shown while that field is disabled, so a tap on it turns email
     * contact on through onClick.
     */
    private View mTicketRequestEmailMagicalTouchView;
    private View mTicketRequestPhoneMagicalTouchView;
    private View mTicketRequestContactWrapper;
    private View mTicketRequestQuantityWrapper;
    private View mTicketNoEventsAvailableText;
    /**
     * Id of the radio button that stands for a single-event request, assigned in initRadioButtons;
     * while it is 0, setEvents leaves the radio group alone.
     */
    private int mEventRadioButtonId;
    private InputMethodManager mInputMethodManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for opening the soft keyboard in enablePhone and enableEmail.
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        String organizationID = ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId();
        // With no organization id no events are requested, so setEvents is never called from here
        // and the spinner stays empty.
        if (!TextUtils.isEmpty(organizationID)) {
            ServiceManager.getDefault().getEventService().getEvents(organizationID, ElrenoProxy.getInstance().getEventManager().getCurrentSeasonId(), true, new ServiceCallback<List<Event>>() {
                @Override
                public void onSuccess(List<Event> events) {
                    // Returns early when isValid reports false, so a late result does not touch
                    // this fragment's views.
                    if (!isValid()) {
                        return;
                    }

                    // A null result is treated as an empty list, which setEvents handles as "no
                    // events".
                    final List<Event> sortedEvents = events != null ? events : new ArrayList<Event>();
                    List<Event> sortedAndVisible = NewEventUtil.sortEvents(sortedEvents);
                    List<Event> ticketable = new ArrayList<Event>();
                    // Keeps only ticketable events, in the order returned by sortEvents.
                    for (Event event : sortedAndVisible) {
                        if (event.ticketable) {
                            ticketable.add(event);
                        }
                    }

                    setEvents(ticketable);
                }

                @Override
                public boolean handleAnyError(TaskError taskError) {
                    showStatusError(R.string.status_msg_generic_error);
                    return true;
                }
            }, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ticket_request_fragment, container, false);

        mTicketRequestType = (RadioGroup) view.findViewById(R.id.ticketRequestType);
        mTicketRequestEventPicker = (Spinner) view.findViewById(R.id.ticketRequestEventPicker);
        mTicketRequestEmailContact = (EditText) view.findViewById(R.id.ticketRequestEmailContact);
        mTicketRequestPhoneContact = (EditText) view.findViewById(R.id.ticketRequestPhoneContact);
        mTicketRequestPhoneSwitch = (ImageButton) view.findViewById(R.id.ticketRequestPhoneSwitch);
        mTicketRequestEmailSwitch = (ImageButton) view.findViewById(R.id.ticketRequestEmailSwitch);
        mTicketRequestQuantity = (EditText) view.findViewById(R.id.ticketRequestQuantity);
        mTicketRequestEventPickerWrapper = view.findViewById(R.id.ticketRequestEventPickerWrapper);
        mTicketNoEventsAvailableText = view.findViewById(R.id.ticketNoEventsAvailableText);
        mTicketRequestContactWrapper = view.findViewById(R.id.ticketRequestContactWrapper);
        mTicketRequestQuantityWrapper = view.findViewById(R.id.ticketRequestQuantityWrapper);
        mTicketRequestEmailMagicalTouchView = view.findViewById(R.id.ticketRequestEmailMagicalTouchView);
        mTicketRequestPhoneMagicalTouchView = view.findViewById(R.id.ticketRequestPhoneMagicalTouchView);

        // Must run after every findViewById above, since it wires listeners on these views and
        // builds the radio buttons inside mTicketRequestType.
        afterViews();

        return view;
    }

    public void afterViews() {

        // Reuses an adapter that already exists, for example one made by setEvents when events
        // arrived before this view was built.
        if (mAdapter == null) {
            prepareAdapter();
        }

        mTicketRequestEventPicker.setAdapter(mAdapter);
        mTicketRequestEventPicker.setOnItemSelectedListener(this);

        mTicketRequestType.setOnCheckedChangeListener(this);

        // Both contact methods start unselected, so getPreferredContactMethod returns null until
        // the user turns one on.
        mTicketRequestPhoneSwitch.setSelected(false);
        mTicketRequestEmailSwitch.setSelected(false);

        mTicketRequestPhoneSwitch.setOnClickListener(this);
        mTicketRequestEmailSwitch.setOnClickListener(this);
        mTicketRequestEmailContact.setOnClickListener(this);

        mTicketRequestEmailMagicalTouchView.setOnClickListener(this);
        mTicketRequestPhoneMagicalTouchView.setOnClickListener(this);

        // Filters
        mTicketRequestEmailContact.setFilters(Filters.getEmailFilters());

        // Built last because the check() inside initRadioButtons fires onCheckedChanged, which
        // needs the listener set above and the picker wrapper already found.
        initRadioButtons();
    }

    @Override
    public void onResume() {
        super.onResume();

        AuthenticationManager authenticationManager = ElrenoProxy.getInstance().getAuthenticationManager();
        Account account = ElrenoProxy.getInstance().getAccountManager().getAccount();
        // Runs on every resume, so account values present here replace whatever was typed into
        // these fields.
        if (authenticationManager.isAuthenticated() && account != null) {
            if (account.hasPreferredEmail()) {
                mTicketRequestEmailContact.setText(account.getPreferredEmail().email);
            }
            if (account.hasMobilePhone()) {
                mTicketRequestPhoneContact.setText(account.getMobilePhone().number);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Kept so setEvents can hide the send item when there is nothing to request; it stays null
        // until the menu has been created.
        mSendButton = menu.findItem(R.id.send);
    }

    public void setEvent(String eventID) {
        // With events loaded, search them by id now; otherwise remember the id for setEvents.
        if (mEvents != null && !mEvents.isEmpty()) {
            // Cleared first so setEvents will not reapply it. If no event matches, the spinner
            // keeps its current selection and the id is dropped.
            mPendingSelectedEventId = null;

            for (Event event : mEvents) {
                if (event.id.equals(eventID)) {
                    mSelectedEvent = event;
                    // The spinner's position matches the list index because prepareAdapter fills
                    // the adapter from mEvents in the same order.
                    mTicketRequestEventPicker.setSelection(mEvents.indexOf(event));
                    return;
                }
            }
        } else {
            mPendingSelectedEventId = eventID;
        }
    }

    public void setEvents(List<Event> events) {
        mEvents = events;

        // Only acts on an empty list once the radio buttons exist.
        if ((events == null || events.isEmpty()) && mEventRadioButtonId != 0) {
            // With several request types, only the event option is hidden. With a single type
            // (which is then the event type), the whole form and the send item are hidden instead.
            if (mTicketRequestType.getChildCount() > 1) {
                getView().findViewById(mEventRadioButtonId).setVisibility(View.GONE);
                final int checkedRadioButtonId = mTicketRequestType.getCheckedRadioButtonId();
                if (checkedRadioButtonId == mEventRadioButtonId) {
                    // Moves the check to the first child in group order that is not the event
                    // button, which also sets mGameRequest to false through onCheckedChanged.
                    for (int i = 0; i < mTicketRequestType.getChildCount(); i++) {
                        View childAt = mTicketRequestType.getChildAt(i);
                        if (childAt != null && childAt.getId() != mEventRadioButtonId) {
                            mTicketRequestType.check(childAt.getId());
                            break;
                        }
                    }
                }
            } else {
                mTicketRequestEventPickerWrapper.setVisibility(View.GONE);
                mTicketNoEventsAvailableText.setVisibility(View.VISIBLE);
                mTicketRequestContactWrapper.setVisibility(View.GONE);
                mTicketRequestQuantityWrapper.setVisibility(View.GONE);
                mTicketRequestQuantity.setVisibility(View.GONE);
                // If the menu has not been created yet, the send item is not hidden by this call.
                if (mSendButton != null) {
                    mSendButton.setVisible(false);
                }
            }
        }

        // Refills the spinner from the new list.
        prepareAdapter();

        // Applies an id that came in before the events did; with an empty list, setEvent just
        // stores it again as pending.
        if (!TextUtils.isEmpty(mPendingSelectedEventId)) {
            setEvent(mPendingSelectedEventId);
        }
    }

    public String getPreferredEmail() {
        // Returns the field text only while the email switch is on; otherwise null, even if the
        // field holds text.
        return mTicketRequestEmailSwitch.isSelected() ? mTicketRequestEmailContact.getText().toString() : null;
    }

    public String getPreferredPhone() {
        return mTicketRequestPhoneSwitch.isSelected() ? mTicketRequestPhoneContact.getText().toString() : null;
    }

    public TicketRequestTypeCode getTicketRequestType() {
        return mGameRequest ? TicketRequestTypeCode.SINGLE : TicketRequestTypeCode.SEASON;
    }

    public String getTicketEventId() {
        // Null for season requests, or when no event has been selected.
        return mGameRequest && mSelectedEvent != null ? mSelectedEvent.id : null;
    }

    public Integer getQuantityRequested() {
        // Parses the raw field text; empty or non-numeric input, or a value outside the int range,
        // gives null. For example "3" gives 3 and "" gives null.
        String trim = mTicketRequestQuantity.getText().toString();
        Integer quantity = null;
        try {
            quantity = Integer.parseInt(trim);
        } catch(Exception e) {
            //not a number
        }
        return quantity;
    }

    public TicketRequestContactMethodTypeCode getPreferredContactMethod() {
        // Email only gives EMAIL, phone only gives PHONE, both give BOTH, and neither gives null,
        // which getTicketRequest reports as missing contact.
        return mTicketRequestEmailSwitch.isSelected() && !mTicketRequestPhoneSwitch.isSelected() ? TicketRequestContactMethodTypeCode.EMAIL :
                (mTicketRequestPhoneSwitch.isSelected() && !mTicketRequestEmailSwitch.isSelected() ? TicketRequestContactMethodTypeCode.PHONE :
                        (mTicketRequestPhoneSwitch.isSelected() && mTicketRequestEmailSwitch.isSelected() ? TicketRequestContactMethodTypeCode.BOTH : null));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The event picker is shown only for a single-event request.
        if (checkedId == mEventRadioButtonId) {
            mGameRequest = true;
            mTicketRequestEventPickerWrapper.setVisibility(View.VISIBLE);
        } else {
            mGameRequest = false;
            mTicketRequestEventPickerWrapper.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A switch and the overlay for the same field toggle the same contact method.
        int id = v.getId();

        if (id == R.id.ticketRequestPhoneSwitch) {
            switchPhone();
        } else if (id == R.id.ticketRequestEmailSwitch) {
            switchEmail();
        } else if (id == R.id.ticketRequestEmailMagicalTouchView) {
            switchEmail();
        } else if (id == R.id.ticketRequestPhoneMagicalTouchView) {
            switchPhone();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reads the event from the adapter at the chosen position; both user picks and setEvent's
        // setSelection reach mSelectedEvent this way.
        mSelectedEvent = (Event) parent.getAdapter().getItem(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void prepareAdapter() {
        // The first call wraps a new empty list when there are no events yet, or mEvents itself
        // otherwise. Later calls clear the adapter and copy mEvents into it.
        if (mAdapter == null) {
            mAdapter = new TicketRequestAdapter(getActivity(), 0, mEvents.isEmpty() ? new ArrayList<Event>() : mEvents);
        } else {
            mAdapter.clear();
            mAdapter.addAll(mEvents);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initRadioButtons() {
        //TICKET REQUEST TYPES
        int resId = getResources().getIdentifier("brand_ticket_request_type", "array", getContext().getPackageName());
        if (resId == 0) {
            resId = R.array.ticket_request_type;
        }

        mRequestTypes = getResources().getStringArray(resId);

        final int[] ids = new int[mRequestTypes.length];
        Random random = new Random();
        int nextInt = random.nextInt();

        int count = 0;
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        for (String ticketRequestType : mRequestTypes) {
            RadioButton radioButton = (RadioButton) layoutInflater.inflate(R.layout.comment_option_row, mTicketRequestType, false);

            // API 17 and later use View.generateViewId. Older devices use the product of two
            // random ints. Either value is then passed through Math.abs.
            int id = OS.hasJellyBeanMR1Level17() ? View.generateViewId() : nextInt * random.nextInt();
            id = Math.abs(id);
            radioButton.setId(id);
            ids[count] = id;

            radioButton.setText(ticketRequestType);
            mTicketRequestType.addView(radioButton);

            // With two or more types, the second button (index 1) is the event type; with exactly
            // one type, that only button is. For example, a two-entry array makes button 1 the
            // event button.
            if (ids.length > 1) {
                if (count == 1) {
                    mEventRadioButtonId = id;
                }
            } else {
                if (count == 0) {
                    mEventRadioButtonId = id;
                }
            }

            count++;
        }

        // Checking the event button fires onCheckedChanged, so the form opens as a single-event
        // request with the picker visible.
        mTicketRequestType.check(mEventRadioButtonId);
    }

    private void switchEmail() {
        // The switch's selected state is what the getters read, so it must change together with
        // the field's enabled state.
        if (mTicketRequestEmailSwitch.isSelected()) {
            mTicketRequestEmailSwitch.setSelected(false);
            disableEmail();
        } else {
            mTicketRequestEmailSwitch.setSelected(true);
            enableEmail();
        }
    }

    private void switchPhone() {
        if (mTicketRequestPhoneSwitch.isSelected()) {
            mTicketRequestPhoneSwitch.setSelected(false);
            disablePhone();
        } else {
            mTicketRequestPhoneSwitch.setSelected(true);
            enablePhone();
        }
    }

    private void disablePhone() {
        mTicketRequestPhoneContact.setEnabled(false);
        // The overlay covers the disabled field so that tapping it turns phone contact back on.
        mTicketRequestPhoneMagicalTouchView.setVisibility(View.VISIBLE);
    }

    private void enablePhone() {
        mTicketRequestPhoneContact.setEnabled(true);

        // Copies mPhone into the field only when mPhone has text and the field is empty, so typed
        // input is kept.
        if (!TextUtils.isEmpty(mPhone) && TextUtils.isEmpty(mTicketRequestPhoneContact.getText().toString())) {
            mTicketRequestPhoneContact.setText(mPhone);
        }

        // An empty field gets focus and the soft keyboard so the user can type straight away.
        if (TextUtils.isEmpty(mTicketRequestPhoneContact.getText().toString())) {
            mTicketRequestPhoneContact.requestFocus();
            mInputMethodManager.showSoftInput(mTicketRequestPhoneContact, InputMethodManager.SHOW_IMPLICIT);
        }

        mTicketRequestPhoneMagicalTouchView.setVisibility(View.GONE);
    }

    private void disableEmail() {
        mTicketRequestEmailContact.setEnabled(false);
        mTicketRequestEmailMagicalTouchView.setVisibility(View.VISIBLE);
    }

    private void enableEmail() {
        mTicketRequestEmailContact.setEnabled(true);

        // Same rule as for phone: mEmail fills the field only when the field is empty.
        if (!TextUtils.isEmpty(mEmail) && TextUtils.isEmpty(mTicketRequestEmailContact.getText().toString())) {
            mTicketRequestEmailContact.setText(mEmail);
        }

        // An empty field gets focus and the soft keyboard.
        if (TextUtils.isEmpty(mTicketRequestEmailContact.getText().toString())) {
            mTicketRequestEmailContact.requestFocus();
            mInputMethodManager.showSoftInput(mTicketRequestEmailContact, InputMethodManager.SHOW_IMPLICIT);
        }

        mTicketRequestEmailMagicalTouchView.setVisibility(View.GONE);
    }

    /**
     * Checks run in order: quantity, then the event for SINGLE, then the contact method, then its
     * details. The first failure shows its message and returns null, so only one error is shown at
     * a time.
     */
    public TicketRequest getTicketRequest() {
        TicketRequest ticketRequest = new TicketRequest();

        Integer quantity = getQuantityRequested();
        // Null covers a blank or non-numeric field; zero is rejected as well.
        if(quantity == null || quantity == 0) {
            showStatusError(R.string.ticket_request_error_quantity);
            return null;
        }

        ticketRequest.quantity = quantity;
        // Null for season requests, since getTicketEventId requires mGameRequest.
        ticketRequest.eventId = getTicketEventId();
        ticketRequest.type = new ReferenceTerm<>(getTicketRequestType());
        switch (ticketRequest.type.key) {
            case SINGLE:
                String ticketEventId = getTicketEventId();
                if (TextUtils.isEmpty(ticketEventId)) {
                    showStatusError(R.string.ticket_request_error_no_event);
                    return null;
                }
                break;
            default:
                break;
        }

        ticketRequest.contactMethod = new ReferenceTerm<>(getPreferredContactMethod());

        // Neither contact switch is on.
        if (ticketRequest.contactMethod.key == null) {
            showStatusError(R.string.ticket_request_error_contact_empty);
            return null;
        }

        switch (ticketRequest.contactMethod.key) {
            // Email is checked before phone; an email problem returns before the phone is read, so
            // the user fixes them one at a time.
            case BOTH:
                String preferredEmail = getPreferredEmail();
                if (TextUtils.isEmpty(preferredEmail)) {
                    showStatusError(R.string.ticket_request_error_email_empty);
                    return null;
                } else if (!ProfileValidater.isValidEmail(preferredEmail)) {
                    showStatusError(R.string.ticket_request_error_email_invalid);
                    return null;
                } else {
                    Email email = new Email();
                    email.email = preferredEmail;

                    // New contact addresses are sent with PENDING status and UNKNOWN type.
                    ReferenceTerm<EmailStatusTypeCode> emailStatusReferenceTerm = new ReferenceTerm<>();
                    emailStatusReferenceTerm.key = EmailStatusTypeCode.PENDING;
                    email.status = emailStatusReferenceTerm;

                    ReferenceTerm<EmailTypeCode> emailTypeReferenceTerm = new ReferenceTerm<>();
                    emailTypeReferenceTerm.key = EmailTypeCode.UNKNOWN;
                    email.type = emailTypeReferenceTerm;

                    ticketRequest.email = email;
                }

                String preferredPhone = getPreferredPhone();
                if (TextUtils.isEmpty(preferredPhone)) {
                    showStatusError(R.string.ticket_request_error_phone_empty);
                    return null;
                } else if (!ProfileValidater.isValidMobileNumber(preferredPhone)) {
                    showStatusError(R.string.ticket_request_error_phone_invalid);
                    return null;
                } else {
                    Phone phone = new Phone();
                    phone.number = preferredPhone;
                    // Phones built here always carry country code "1" and UNKNOWN type, whatever
                    // was typed.
                    phone.countryCode = "1";

                    ReferenceTerm<PhoneTypeCode> phoneTypeCodeReferenceTerm = new ReferenceTerm<>();
                    phoneTypeCodeReferenceTerm.key = PhoneTypeCode.UNKNOWN;
                    phone.type = phoneTypeCodeReferenceTerm;

                    ticketRequest.phone = phone;
                }
                break;
            case EMAIL:
                // Same checks as the email half of BOTH; the request's phone stays unset.
                String email = getPreferredEmail();
                if (TextUtils.isEmpty(email)) {
                    showStatusError(R.string.ticket_request_error_email_empty);
                    return null;
                } else if (!ProfileValidater.isValidEmail(email)) {
                    showStatusError(R.string.ticket_request_error_email_invalid);
                    return null;
                } else {
                    Email sctEmail2 = new Email();
                    sctEmail2.email = email;

                    ReferenceTerm<EmailStatusTypeCode> emailStatusReferenceTerm = new ReferenceTerm<>();
                    emailStatusReferenceTerm.key = EmailStatusTypeCode.PENDING;
                    sctEmail2.status = emailStatusReferenceTerm;

                    ReferenceTerm<EmailTypeCode> emailTypeReferenceTerm = new ReferenceTerm<>();
                    emailTypeReferenceTerm.key = EmailTypeCode.UNKNOWN;
                    sctEmail2.type = emailTypeReferenceTerm;

                    ticketRequest.email = sctEmail2;
                }
                break;
            case PHONE:
                // Same checks as the phone half of BOTH; the request's email stays unset.
                String phone = getPreferredPhone();
                if (TextUtils.isEmpty(phone)) {
                    showStatusError(R.string.ticket_request_error_phone_empty);
                    return null;
                } else if (!ProfileValidater.isValidMobileNumber(phone)) {
                    showStatusError(R.string.ticket_request_error_phone_invalid);
                    return null;
                } else {
                    Phone sctPhone2 = new Phone();
                    sctPhone2.number = phone;
                    sctPhone2.countryCode = "1";

                    ReferenceTerm<PhoneTypeCode> phoneTypeCodeReferenceTerm = new ReferenceTerm<>();
                    phoneTypeCodeReferenceTerm.key = PhoneTypeCode.UNKNOWN;
                    sctPhone2.type = phoneTypeCodeReferenceTerm;

                    ticketRequest.phone = sctPhone2;
                }
                break;
            default:
                break;
        }


        // Reached only after every check above has passed.
        return ticketRequest;
    }
}
