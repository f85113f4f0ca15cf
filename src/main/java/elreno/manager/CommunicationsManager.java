/*
 * Caches the account's informational messages, comment requests and offers, merges them into one
 * sorted list plus an id-keyed map, and filters them by venue presence whenever they are read. A
 * fetch is started by init or by the base class's recurring update(); it issues three service
 * calls that share a countdown, and only the last call to complete rebuilds the merged list and
 * map and fires notifyLoaded. The local update and remove methods patch the per-type caches
 * without a server round trip. getRefreshTime is overridden so the recurring fetch repeats every
 * 30 seconds.
 */
package elreno.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.communications.CommentRequest;
import com.melrera.elreno.fan360.communications.Communication;
import com.melrera.elreno.fan360.communications.InformationalMessage;
import com.melrera.elreno.fan360.communications.Offer;
import com.melrera.elreno.fan360.enums.CommDeliveryScopeTypeCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import elreno.ElrenoProxy;
import elreno.service.CommunicationsService;
import elreno.service.ServiceCallback;
import elreno.task.RemoteCountdownTaskCallback;
import elreno.util.CallableInvoker;
import elreno.util.LocalizedStringUtil;
import elreno.util.WifiUtils;

/**
 * Communcations (Comment Requests, Messages and Offers) notification service.
 */
public class CommunicationsManager extends BaseNotificationManager<CommunicationsManager>{
    /**
     * Set by init only when a non-empty org id is passed; otherwise update(String) fills it from
     * the configuration manager the first time and keeps it for later fetches.
     */
    private String mOrgId;

    // time is 30 seconds = 6 * 5 * 1000ms
    private static final int REFRESH_TIME = 6 * 5 * 1000;

    /**
     * The three per-type caches are replaced wholesale by each fetch result, then pruned of
     * invalid entries in place.
     */
    private List<InformationalMessage> mMessages = new ArrayList<InformationalMessage>();
    private List<CommentRequest> mCommentRequests = new ArrayList<CommentRequest>();
    private List<Offer> mOffers = new ArrayList<Offer>();
    /**
     * Both derived views are rebuilt together by buildCommunicationsLists from the three caches.
     */
    private Map<String, Communication> mCommunicationsMap = new HashMap<>();
    private List<Communication> mCommunications = new ArrayList<>();

    /**
     * Obtained lazily on the first getWifiInfo call.
     */
    private WifiManager mWifiMan;
    private WifiUtils wifiUtils = new WifiUtils();

    /**
     * Valid items sort before invalid ones only in the sense that an invalid lhs against a valid
     * rhs returns -1, so invalid items come first; two invalid items compare equal.
     */
    private  Comparator<Communication> mCommunicationsCompare = new Comparator<Communication>() {
        @Override
        public int compare(Communication lhs, Communication rhs) {
            int result = 0;

            if(lhs.isValid() && rhs.isValid()) {
                // Arguments are reversed, so a later startDate sorts first (newest at the top).
                result = rhs.startDate.compareTo(lhs.startDate);

                // Ties on start date are ranked by kind: offer 1, message without link 2, comment
                // request 3, message with a follow link 4, lower first. Example: an offer and a
                // comment request starting together give 1 vs 3, so the offer comes first.
                if(result == 0) {
                    Integer leftType = 0;
                    Integer rightType = 0;

                    if (lhs instanceof InformationalMessage) {
                        if (!TextUtils.isEmpty(((InformationalMessage) lhs).followLink)) {
                            leftType = 4;
                        } else {
                            leftType = 2;
                        }
                    } else if (lhs instanceof Offer) {
                        leftType = 1;
                    } else if (lhs instanceof CommentRequest) {
                        leftType = 3;
                    }

                    if (rhs instanceof InformationalMessage) {
                        if (!TextUtils.isEmpty(((InformationalMessage) rhs).followLink)) {
                            rightType = 4;
                        } else {
                            rightType = 2;
                        }
                    } else if (rhs instanceof Offer) {
                        rightType = 1;
                    } else if (rhs instanceof CommentRequest) {
                        rightType = 3;
                    }

                    if (leftType != rightType) {
                        result = leftType.compareTo(rightType);

                        if (result != 0) {
                            return result;
                        }
                    }

                    // Final tie break is the localized title in natural String order, which is
                    // case-sensitive.
                    String left = LocalizedStringUtil.getString(lhs.title);
                    String right = LocalizedStringUtil.getString(rhs.title);
                    result = left.compareTo(right);
                }
            } else if (lhs.isValid() && !rhs.isValid()) {
                result = 1;
            } else if (!lhs.isValid() && rhs.isValid()) {
                result = -1;
            }

            return result;
        }
    };

    /**
     * Registers a one-time listener that reports to the callback, then fetches the
     * communications for the account.
     *
     * @param accountId The account id.
     */
    public void init(String accountId, final RemoteCountdownTaskCallback callback) {
        // The listener removes itself on its first notification, so the callback fires once per
        // init; removal inside notifyLoaded's loop is allowed because the base class keeps
        // listeners in a CopyOnWriteArrayList.
        addOnLoadedListener(new OnLoadedListener<CommunicationsManager>() {
            @Override
            public void onLoaded(CommunicationsManager manager) {
                callback.onSuccess(manager);
                removeOnLoadedListener(this);
            }
        });

        update(accountId);
    }

    /**
     * An empty or null orgId keeps whatever org id was set before.
     */
    public void init(String orgId, String accountId, final RemoteCountdownTaskCallback callback) {
        if(!TextUtils.isEmpty(orgId)){
            mOrgId = orgId;
        }
        init(accountId, callback);
    }

    /**
     * Each getter returns a new list, filtered for venue and then sorted, so callers never reorder
     * the cached list.
     */
    public List<CommentRequest> getCommentRequests() {
        return getSortedCommunications(getValidCommunications(mCommentRequests));
    }

    public List<InformationalMessage> getInformationalMessages() {
        return getSortedCommunications(getValidCommunications(mMessages));
    }

    public List<Offer> getOffers() {
        return getSortedCommunications(getValidCommunications(mOffers));
    }

    /**
     * Fetches messages, comment requests and offers for the account and notifies the
     * listeners once all three calls have completed.
     *
     */
    private void update(String accountId) {

        if (TextUtils.isEmpty(mOrgId)) {
            mOrgId = ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId();
        }

        // The count of 3 matches the three service calls below, and each onComplete decrements it.
        // The merged list is rebuilt and listeners are notified once, when the last call
        // completes, whatever order they finish in. A list whose onSuccess did not run keeps its
        // previous contents.
        final AtomicInteger count = new AtomicInteger(3);
        final Callable<Boolean> successWrapper = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if(count.decrementAndGet() == 0) {
                    buildCommunicationsLists();
                    notifyLoaded();
                }
                return true;
            }
        };

        CommunicationsService service = ServiceManager.getDefault().getCommunicationsService();

        service.getInfoMessagesForAccount(mOrgId, accountId, new ServiceCallback<List<InformationalMessage>>() {
            @Override
            public void onSuccess(List<InformationalMessage> result) {
                // The service result becomes the cache itself, so the invalid entries are pruned
                // from that list in place.
                mMessages = result;

                removeInvalidCommunications(mMessages);
            }

            @Override
            public void onComplete() {
                CallableInvoker.invoke(successWrapper);
            }
        });

        service.getCommentRequestsForAccount(mOrgId, accountId, new ServiceCallback<List<CommentRequest>>() {
            @Override
            public void onSuccess(List<CommentRequest> response) {
                mCommentRequests = response;

                removeInvalidCommunications(mCommentRequests);
            }

            @Override
            public void onComplete() {
                CallableInvoker.invoke(successWrapper);
            }
        });

        service.getOffersForAccount(mOrgId, accountId, new ServiceCallback<List<Offer>>() {
            @Override
            public void onSuccess(List<Offer> response) {
                mOffers = response;

                removeInvalidCommunications(mOffers);
            }

            @Override
            public void onComplete() {
                CallableInvoker.invoke(successWrapper);
            }
        });
    }

    @Override
    public void update() {
        // With no authentication or no loaded account, notifyLoaded is still called with no fetch.
        // This clears the updating flag and still releases a pending init callback.
        AuthenticationManager auth = ElrenoProxy.getInstance().getAuthenticationManager();

        if (!auth.isAuthenticated()) {
            notifyLoaded();
        } else {
            Account acct = ElrenoProxy.getInstance().getAccountManager().getAccount();

            if (acct == null) {
                notifyLoaded();
            } else {
                update(acct.id);
            }
        }
    }

    /**
     * Replaces the cached offer with the same id, or appends it if none matches. It then prunes
     * invalid entries and rebuilds the merged list and map so getCommunications and
     * getCommunicationById see the change.
     */
    private void localUpdateOffer( Offer value) {
        if(mOffers != null) {
            int pos = -1;

            for(Offer offer : mOffers) {
                if(offer.id.equals(value.id)) {
                    pos = mOffers.indexOf(offer);
                    break;
                }
            }

            if(pos >= 0) {
                mOffers.set(pos, value);
            } else {
                mOffers.add(value);
            }

            removeInvalidCommunications(mOffers);
            buildCommunicationsLists();
        }
    }

    private void localUpdateCommentRequest( CommentRequest value) {
        if(mCommentRequests != null) {
            int pos = -1;

            for(CommentRequest comm : mCommentRequests) {
                if(comm.id.equals(value.id)) {
                    pos = mCommentRequests.indexOf(comm);
                    break;
                }
            }

            if(pos >= 0) {
                mCommentRequests.set(pos, value);
            } else {
                mCommentRequests.add(value);
            }

            removeInvalidCommunications(mCommentRequests);
            buildCommunicationsLists();
        }
    }

    private void localUpdateInformationalMessage( InformationalMessage value) {
        if(mMessages != null) {
            int pos = -1;

            for(InformationalMessage comm : mMessages) {
                if(comm.id.equals(value.id)) {
                    pos = mMessages.indexOf(comm);
                    break;
                }
            }

            if(pos >= 0) {
                mMessages.set(pos, value);
            } else {
                mMessages.add(value);
            }

            removeInvalidCommunications(mMessages);
            buildCommunicationsLists();
        }
    }

    /**
     * Dispatches on runtime type; any other Communication subtype is ignored.
     */
    public void localUpdateCommunication(Communication value) {
        if(value instanceof Offer) {
            localUpdateOffer((Offer)value);
        } else if(value instanceof CommentRequest) {
            localUpdateCommentRequest((CommentRequest)value);
        } else if(value instanceof InformationalMessage) {
            localUpdateInformationalMessage((InformationalMessage)value);
        }
    }

    /**
     * Removal goes through List.remove(Object), so it depends on the type's equals rather than on
     * id matching.
     */
    public void localRemoveCommunication(Communication value) {
        if(value instanceof Offer) {
            localRemoveOffer((Offer)value);
        } else if(value instanceof CommentRequest) {
            localRemoveCommentRequest((CommentRequest)value);
        } else if(value instanceof InformationalMessage) {
            localRemoveInformationalMessage((InformationalMessage)value);
        }
    }

    private void localRemoveInformationalMessage(InformationalMessage value) {
        if(mMessages != null) {
            mMessages.remove(value);
        }
    }

    private void localRemoveCommentRequest(CommentRequest value) {
        if(mCommentRequests != null) {
            mCommentRequests.remove(value);
        }
    }

    private void localRemoveOffer(Offer value) {
        if(mOffers != null) {
            mOffers.remove(value);
        }
    }

    /**
     * Collections.sort is stable, so items the comparator ranks equal keep this insertion order:
     * comment requests, then messages, then offers.
     */
    private void buildCommunicationsLists() {
        mCommunications = new ArrayList<>();
        mCommunications.addAll(mCommentRequests);
        mCommunications.addAll(mMessages);
        mCommunications.addAll(mOffers);

        Collections.sort(mCommunications, mCommunicationsCompare);

        // If two items share an id, the one later in the sorted list overwrites the earlier in the
        // map.
        mCommunicationsMap = new HashMap<>();
        for(Communication comm : mCommunications) {
            mCommunicationsMap.put(comm.id, comm);
        }

    }

    /**
     * Returns whatever connection info WifiManager currently reports; the SSID is only read after
     * the Wi-Fi network reports connected.
     */
    private WifiInfo getWifiInfo() {
        if(mWifiMan == null) {
            mWifiMan = (WifiManager)ElrenoProxy.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        return mWifiMan.getConnectionInfo();
    }

    public List<Communication> getCommunications() {
        return getValidCommunications(mCommunications);
    }

    public Communication getCommunicationById(String commId) {
        return mCommunicationsMap.get(commId);
    }

    /**
     * Invalid items are gathered first and removed afterwards, because removing from src inside
     * the for-each loop would throw ConcurrentModificationException.
     */
    private void removeInvalidCommunications(List<? extends Communication> src) {

        List<Communication> removeList = new ArrayList<>();
        for(Communication comm : src) {
            if(!comm.isValid()) {
                removeList.add(comm);
            }
        }

        for(Communication remove : removeList) {
            src.remove(remove);
        }
    }

    /**
     * Builds a new list; src is not modified.
     */
    private <T extends Communication> List<T> getValidCommunications(List<T> src) {

        List<T> commList = new ArrayList<>();

        // The device counts as in the venue if it is on Wi-Fi with an SSID that WifiUtils accepts.
        // Failing that, the location manager's in-venue check decides.
        boolean isVenue = false;
        ConnectivityManager manager = (ConnectivityManager)ElrenoProxy.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(mWifi.isConnected()) {
            String ssid = getWifiInfo().getSSID();
            isVenue = wifiUtils.isCorrectSSID(ssid);
        }
        if(!isVenue) {
            isVenue = ElrenoProxy.getInstance().getLocalLocationManager().isInVenue();
        }

        for(T comm : src) {
            boolean add = true;

            // Only informational messages are filtered: IN_VENUE ones are kept only inside the
            // venue and OUT_OF_VENUE ones only outside it. Messages with no scope or key, and all
            // offers and comment requests, are always kept.
            if(comm instanceof InformationalMessage) {
                InformationalMessage message = (InformationalMessage)comm;

                if(message.deliveryScope != null && message.deliveryScope.key!=null) {

                    CommDeliveryScopeTypeCode key = message.deliveryScope.key;
                    switch (key) {
                        case IN_VENUE:
                            if(!isVenue) {
                                add = false;
                            }
                            break;
                        case OUT_OF_VENUE:
                            if(isVenue) {
                                add = false;
                            }
                            break;
                    }
                }
            }
            if(add) {
                commList.add(comm);
            }
        }

        return commList;
    }

    /**
     * Sorts src in place and returns that same list, so callers pass a fresh copy.
     */
    private <T extends Communication> List<T> getSortedCommunications(List<T> src) {

        Collections.sort(src, mCommunicationsCompare);

        return src;
    }
    /**
     * Read by the base class each time it schedules the next recurring fetch.
     */
    @Override
    public int getRefreshTime() {
        return REFRESH_TIME;
    }
}
