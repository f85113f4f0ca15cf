/*
 * Builds the buttons a card shows: each Action pairs a label with an optional short info text and
 * a click listener. Static factories make them for two kinds of card. An informational message
 * gets a dial action for "tel:" links, a browser action for other valid URLs, or null. An offer
 * gets a "get" or a "use" action depending on its status. The offer listeners call the
 * communications service asynchronously, change the Offer object in place, and call back into the
 * ModuleActivity to show progress, dialogs and errors, and to refresh the screen.
 */
package elreno.domain;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;

import com.melrera.fan360.error.Fan360Error;
import com.melrera.fan360.error.Fan360ErrorField;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.communications.InformationalMessage;
import com.melrera.elreno.fan360.communications.Offer;
import com.melrera.elreno.fan360.communications.Order;
import com.melrera.elreno.fan360.communications.OrderItem;
import com.melrera.elreno.fan360.enums.CustomerCommunicationStatusTypeCode;
import com.melrera.elreno.fan360.enums.OfferStatusTypeCode;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import elreno.ElrenoProxy;
import elreno.manager.ServiceManager;
import elreno.module.ModuleActivity;
import elreno.module.dimension.offer.OfferCodeDialogFragment;
import elreno.module.dimension.offer.OfferUseDialogFragment;
import elreno.module.dimension.offer.OfferUseNowDialogFragment;
import elreno.service.CommunicationsService;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;
import elreno.util.CallableInvoker;
import elreno.view.StatusToast;

public class Action {

    /**
     * Label text for the two String constructors; it stays null when the action was built from a
     * resource id.
     */
    private String mName;
    /**
     * String resource id of the label; it stays 0 for the String constructors, so a 0 here means
     * mName holds the label.
     */
    private int mNameResId = 0;
    /**
     * Optional secondary text; for link actions it is the shortened host name.
     */
    private String mInfo;
    private View.OnClickListener mListener;

    public Action(int resourceid, View.OnClickListener listener) {
        mNameResId = resourceid;
        mListener = listener;
    }

    public Action(int resourceid, String info, View.OnClickListener listener) {
        mNameResId = resourceid;
        mInfo = info;
        mListener = listener;
    }

    public Action(String name, View.OnClickListener listener) {
        mName = name;
        mListener = listener;
    }

    public Action(String name, String info, View.OnClickListener listener) {
        mName = name;
        mInfo = info;
        mListener = listener;
    }

    public String getName() {
        return mName;
    }

    public int getNameResId() {
        return mNameResId;
    }

    public String getInfo() {
        return mInfo;
    }

    public View.OnClickListener getClickAction() {
        return mListener;
    }

    /**
     * Returns null when the link is null or empty, or is neither a "tel:" link nor a valid URL, so
     * callers must handle a card with no action. The callback is run only by the dial action; the
     * browser action never calls it.
     */
    public static Action getInfoMessageAction(final InformationalMessage message, final Callable<Boolean> callback) {
        if (!TextUtils.isEmpty(message.followLink)) {
            // "tel:" is checked before URL validity, so phone links always get the dial action and
            // never the browser action.
            if (message.followLink.startsWith("tel:")) {

                return new Action(R.string.info_card_action_call,
                        new View.OnClickListener() {

                    public void onClick(View view) {
                        if (callback != null) {
                            CallableInvoker.invoke(callback);
                        }

                        // ACTION_DIAL only opens the dialer with the number filled in. The
                        // NEW_TASK flag is needed because the intent is started from the
                        // application context, not from an activity.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(message.followLink));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Starting the activity can throw, for example when no app handles the
                        // intent; an error toast is shown instead of letting the click fail.
                        try {
                            ElrenoProxy.getInstance().getApplicationContext().startActivity(intent);
                        } catch (Exception e) {
                            StatusToast.showError(ElrenoProxy.getInstance().getApplicationContext(),
                                    R.string.info_card_action_call_error);
                        }
                    }
                });
            } else if (URLUtil.isValidUrl(message.followLink)) {
                // Stays empty for valid URLs that are not http or https, and when URL parsing
                // fails.
                String info = "";
                if (URLUtil.isNetworkUrl(message.followLink)) {
                    try {
                        URL url = new URL(message.followLink);
                        String host = url.getHost();
                        if (host.startsWith("www."))
                            host = host.substring(4);
                        // Hosts longer than 20 characters are cut to their first 20, keeping the
                        // info text short on the card.
                        if (host.length() > 20)
                            host = host.substring(0, 20);
                        info = host;
                    } catch (MalformedURLException e) {
                    }
                }

                return new Action(R.string.info_card_read_more, info,
                        new View.OnClickListener() {

                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(message.followLink));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            ElrenoProxy.getInstance().getApplicationContext().startActivity(intent);
                        } catch (Exception e) {
                            StatusToast.showError(ElrenoProxy.getInstance().getApplicationContext(),
                                    R.string.status_msg_generic_error);
                        }
                    }
                });
            }
        }
        return null;
    }

    public static Action currentAction(final ModuleActivity context, final Offer offer) {
        Action action;

        // ORDERED and REDEEMED offers already belong to the customer, so they get the use flow;
        // every other status gets the get flow.
        if ((offer.offerStatus.key == OfferStatusTypeCode.ORDERED) ||
                (offer.offerStatus.key == OfferStatusTypeCode.REDEEMED)) {
            action = getDefaultUseAction(context, offer);
        } else {
            action = getDefaultGetAction(context, offer);
        }

        return action;
    }

    /**
     * The label is always "use"; the click decides the flow. Expired offers only show an error and
     * refresh. Offers limited to one redemption open a confirm dialog. All others are marked
     * redeemed on the server right away.
     */
    public static Action getDefaultUseAction(final ModuleActivity context, final Offer offer) {
        return new Action(R.string.offer_use,
                new View.OnClickListener() {
            public void onClick(View view) {
                if (offer.isExpired()) {
                    context.showStatusError(R.string.offer_expired_error);
                    context.update();
                } else if (offer.customerRedemptionLimit == 1) {
                        // The tag includes the offer id, so each offer has its own dialog in the
                        // fragment manager.
                        OfferUseNowDialogFragment.newInstance(offer)
                                .show(context.getSupportFragmentManager(),
                                "UseNow" + offer.id);
                } else {
                    //For offers whose redemption limit is not 1
                    context.showProgress();
                    // The status is changed locally before the request is sent. The old status is
                    // kept so the error handler can put it back and the screen does not show a
                    // redemption the server refused.
                    final ReferenceTerm<OfferStatusTypeCode> previousStatus = offer.offerStatus;
                    offer.offerStatus =
                            new ReferenceTerm<OfferStatusTypeCode>(OfferStatusTypeCode.REDEEMED);
                    ServiceManager
                            .getDefault().getCommunicationsService().updateOffer(offer,
                            new ServiceCallback<EmptyResponse>() {

                        @Override
                        public void onSuccess(EmptyResponse result) {
                            // The response arrives asynchronously: the dialog is shown only while
                            // the activity lives, and is kept even after its state was saved.
                            if (context != null && !context.getSupportFragmentManager().isDestroyed()) {
                                OfferCodeDialogFragment.newInstance(offer).showAllowingStateLoss(
                                        context.getSupportFragmentManager(), "OfferCode" + offer.id);
                            }
                        }

                        // Rolls back the local status change, refreshes the screen to show the
                        // restored status, then reports a generic error.
                        public boolean handleAnyError(TaskError error) {
                            offer.offerStatus = previousStatus;
                            context.update();
                            context.showStatusError(R.string.status_msg_generic_error);
                            return true;
                        }

                        // Hides the progress indicator that was shown before the update request.
                        public void onComplete() {
                            context.hideProgress();
                        }
                    });
                }
            }
        });
    }

    /**
     * Getting an offer takes two server calls in sequence: create an order for it, then fetch the
     * offer again. The fetched copy carries the status the server now holds and is used for the
     * local cache and the use dialog.
     */
    public static Action getDefaultGetAction(final ModuleActivity context, final Offer offer) {
        return new Action(R.string.offer_get,
                new View.OnClickListener() {
            public void onClick(View view) {
                if (offer.isExpired()) {
                    context.showStatusError(R.string.offer_expired_error);
                    context.update();
                } else {
                    context.showProgress();
                    final CommunicationsService service =
                            ServiceManager.getDefault().getCommunicationsService();
                    // The order holds a single item built from this offer's id.
                    List<OrderItem> items = new ArrayList<OrderItem>();
                    OrderItem item = new OrderItem(offer.id, 1);
                    items.add(item);
                    Order order = new Order(items);
                    service.createOrderForOffer(order,
                            new ServiceCallback<EmptyResponse>() {

                        @Override
                        public void onSuccess(EmptyResponse result) {
                            // Runs only after the order succeeds; the progress indicator stays
                            // visible until this fetch finishes.
                            service.getOffer(offer.id, new ServiceCallback<Offer>() {

                                @Override
                                public void onSuccess(Offer result) {
                                    // The activity may have been destroyed while the requests ran;
                                    // in that case the local cache, the refresh and the dialog are
                                    // all skipped.
                                    if (context != null &&
                                            !context.getSupportFragmentManager().isDestroyed()) {
                                        // Stores the fetched offer, not the local one, so the
                                        // cache matches the server before update() redraws the
                                        // screen.
                                        ElrenoProxy.getInstance()
                                                .getCommunicationsManager()
                                                .localUpdateCommunication(result);
                                        context.update();

                                        // showAllowingStateLoss lets the dialog appear even if the
                                        // activity has already saved its state by the time the
                                        // response arrives.
                                        OfferUseDialogFragment.newInstance(result).showAllowingStateLoss(
                                                context.getSupportFragmentManager(), "Use" + offer.id);
                                    }
                                }

                                @Override
                                public boolean handleAnyError(TaskError error) {
                                    // The order exists but the fetch failed. A still-new offer is
                                    // set to READ and sent to the server. Its onComplete updates
                                    // the cache and refreshes the screen whatever the outcome of
                                    // that update. The error is reported right away, without
                                    // waiting for it.
                                    if (offer.isNew()) {
                                        //Mark this message as read as we got an error
                                        offer.status.key = CustomerCommunicationStatusTypeCode.READ;
                                        //No need to update/communicate error to caller as we're marking as read
                                        service.updateOffer(offer,
                                                new ServiceCallback<EmptyResponse>() {

                                            @Override
                                            public void onComplete() {
                                                ElrenoProxy.getInstance()
                                                        .getCommunicationsManager()
                                                        .localUpdateCommunication(offer);
                                                context.update();
                                            }
                                        });
                                    }
                                    context.showStatusError(R.string.status_msg_generic_error);
                                    return true;
                                }

                                @Override
                                public void onComplete() {
                                    context.hideProgress();
                                }
                            });
                        }

                        // This callback defines no onComplete, so progress is hidden here, at the
                        // start of the error path.
                        public boolean handleAnyError(TaskError error) {
                            //Try to find the error object here to display its message to the user
                            context.hideProgress();
                            // Same rule as in the fetch error path: a new offer is marked READ and
                            // saved, and the cache is refreshed when that call completes.
                            if (offer.isNew()) {
                                //Mark this message as read as we got an error
                                offer.status.key = CustomerCommunicationStatusTypeCode.READ;
                                //No need to update/communicate error to caller as we're marking as read
                                service.updateOffer(offer,
                                        new ServiceCallback<EmptyResponse>() {

                                    @Override
                                    public void onComplete() {
                                        ElrenoProxy.getInstance()
                                                .getCommunicationsManager()
                                                .localUpdateCommunication(offer);
                                        context.update();
                                    }
                                });
                            }

                            // A server error with field details shows the first field's message. A
                            // 401, an error with no server error object, or an empty field list
                            // falls through to the generic message.
                            if (error.getFan360Error() != null &&
                                    error.getCode() != 401) {
                                Fan360Error e = error.getFan360Error();
                                if (e.fields != null && !e.fields.isEmpty()) {
                                    Fan360ErrorField field = e.fields.get(0);
                                    context.showStatusError(field.message);
                                    return true;
                                }
                            }
                            context.showStatusError(R.string.status_msg_generic_error);
                            return true;
                        }
                    });
                }
            }
        });
    }
}
