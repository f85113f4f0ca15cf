/*
 * Shows an offer card with an expiry line and, for verified users on a module screen, an inline
 * action that opens the offer. initialize sets the verified flag, then either marks the card
 * expired or writes the remaining time and starts a per-card timer through CommunicationsUtil,
 * passing this view as the countdown target. A verified click refreshes the offer, marks it read,
 * sends it with a callback that refreshes the communications manager, and opens the offer detail
 * screen. shouldUpdate adds comparisons of offer status, asset id and asset link to the base
 * check.
 */
package elreno.view.googleCard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.communications.Communication;
import com.melrera.elreno.fan360.communications.Offer;
import com.melrera.elreno.fan360.enums.CustomerCommunicationStatusTypeCode;
import com.melrera.elreno.fan360.enums.OfferStatusTypeCode;

import java.util.Date;

import elreno.ElrenoProxy;
import elreno.domain.Action;
import elreno.domain.EmptyResponse;
import elreno.manager.ServiceManager;
import elreno.module.ModuleActivity;
import elreno.module.dimension.ExpirationCountdown;
import elreno.module.dimension.view.CommunicationOfferDetailActivity;
import elreno.service.ServiceCallback;
import elreno.util.CommunicationsUtil;
import elreno.util.LocalizedStringUtil;

public class OfferCardView extends BaseCommunicationCardView<Offer> implements ExpirationCountdown {

    /**
     * Created at most once while the offer has an expiry string, and cancelled and cleared once it
     * has none.
     */
    private CountDownTimer mMinuteTimer;

    public OfferCardView(Context context) {
        this(context, null);
    }

    public OfferCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OfferCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean shouldUpdate(Offer oldData, Offer newData) {
        boolean doUpdate = false;
        if (!super.shouldUpdate(oldData, newData)) {
            // Reached only when the base comparison found no change; these extra fields then
            // decide.
            OfferStatusTypeCode oldOfferStatusKey = oldData.offerStatus.key;
            OfferStatusTypeCode newOfferStatusKey = newData.offerStatus.key;
            boolean oldHasAssetData = oldData.hasAsset();
            boolean newHasAssetData = newData.hasAsset();
            // Without an asset, the id and link default to the empty string rather than null, so
            // the has-id and has-link flags are true in that case; they are only consulted when
            // both sides have an asset.
            String oldExternalAssetId = oldHasAssetData ? oldData.asset.externalId : "";
            String newExternalAssetId = newHasAssetData ? newData.asset.externalId : "";
            boolean oldHasExternalAssetId = oldExternalAssetId != null;
            boolean newHasExternalAssetId = newExternalAssetId != null;
            String oldExternalAssetLink = oldHasAssetData ? oldData.asset.externalLink : "";
            String newExternalAssetLink = newHasAssetData ? newData.asset.externalLink : "";
            boolean oldHasExternalAssetLink = oldExternalAssetLink != null;
            boolean newHasExternalAssetLink = newExternalAssetLink != null;

            // Example: with the same status, both offers carrying assets and equal ids, an old
            // link of null and a new link that is set give a change through the link-presence
            // check.
            doUpdate =
                    // check to see if the offer status has changed
                    oldOfferStatusKey != newOfferStatusKey
                            // check if the asset data has been added or removed
                            || oldHasAssetData != newHasAssetData
                            ||
                            // check if both have asset data, then check to see if both has the asset id
                            (oldHasAssetData && (
                                    (// check to see if only one of them has an asset id
                                            oldHasExternalAssetId != newHasExternalAssetId
                                                    ||
                                                    (oldHasExternalAssetId &&
                                                            // then check to see if the id has changed
                                                            !oldExternalAssetId.equals(newExternalAssetId))
                                    )
                                    ||
                                    (
                                            // check to see if only one of them has an asset link
                                            oldHasExternalAssetLink != newHasExternalAssetLink
                                                    ||
                                                    (oldHasExternalAssetLink &&
                                                            // then check to see if the link has changed
                                                            !oldExternalAssetLink.equals(newExternalAssetLink))
                                    ))
                            );
        } else {
            // the parent already found a change
            doUpdate = true;
        }
        return doUpdate;
    }

    @Override
    protected void initialize() {
        super.initialize();
        // Verification is read again on every initialize, so the inline action below reflects the
        // current account.
        setCardVerified(ElrenoProxy.getInstance().getAccountManager().isVerified());
        Offer data = getData();
        if (data.isExpired()) {
            setExpired();
        } else {
            setExpiryCountdownTime(data);
        }
        // The inline action is added only when the user is verified, the offer is not expired and
        // the context is a ModuleActivity; otherwise the card gets no inline action here.
        if (isVerified() && !data.isExpired()) {
            Context context = getContext();
            if (context != null && context instanceof ModuleActivity) {
                Action action = new Action(R.string.offer_view, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCardClicked();
                    }
                });
                setInlineAction(action);
            }
        }
    }

    @Override
    protected boolean isValidObject(Offer object) {
        boolean valid = false;
        try {
            if (object != null) {
                // Unlike the other cards, this requires a message and does not call isValid; any
                // exception while checking leaves the offer invalid.
                if (object.message != null
                        && LocalizedStringUtil.getString(object.message) != null
                        && object.title != null
                        && LocalizedStringUtil.getString(object.title) != null
                        && object.status != null
                        && object.status.key != null) {
                    valid = true;
                }
            }
        } catch (Exception ex) {
            // do nothing, already set default to valid = false
        }
        return valid;
    }

    @Override
    public void onCardClicked() {
        // The base click handling runs first for every user; only verified users go on to mark the
        // offer read and open it.
        super.onCardClicked();
        if (isVerified()) {
            update();
            Offer offer = getData();
            // The status is replaced with READ on every verified click, whatever its previous
            // value.
            offer.status = new ReferenceTerm<>(CustomerCommunicationStatusTypeCode.READ);
            ServiceManager.getDefault().getCommunicationsService()
                    .updateOffer(offer, new ServiceCallback<EmptyResponse>() {
                        @Override
                        public void onSuccess(EmptyResponse emptyResponse) {
                            ElrenoProxy.getInstance()
                                    .getCommunicationsManager().update();
                        }
                    });

            Context context = getContext();
            Intent intent = new Intent(context, CommunicationOfferDetailActivity.class);
            intent.putExtra("Communication", offer);
            context.startActivity(intent);
        }
    }

    @Override
    public void setExpiryCountdownTime(Communication comm) {
        Context context = getContext();
        CharSequence countDownTime = CommunicationsUtil.getCommunicationExpiresString(context, comm);
        // A null expires string means there is no countdown to show, which also stops and clears
        // any running timer.
        if (countDownTime != null) {
            Date expires = comm.endDate;
            Date current = new Date();
            long timeRemaining = expires.getTime() - current.getTime();
            // Without a context the text is not updated, but the timer below is still set up.
            if (context != null) {
                // More than one day left uses the hint colour, otherwise red; for example, 30
                // hours left is hint-coloured and 5 hours left is red.
                int color = timeRemaining > DateUtils.DAY_IN_MILLIS ? context.getResources()
                        .getColor(R.color.hint_text) : Color.RED;
                setExpiryText(countDownTime.toString(), color);
            }
            // Keeps one timer per card; later calls while the timer exists only refresh the text.
            if (mMinuteTimer == null) {
                mMinuteTimer = CommunicationsUtil.initExpirationTimer(this, comm);
            }
        } else {
            if (mMinuteTimer != null) {
                mMinuteTimer.cancel();
            }
            mMinuteTimer = null;
        }
    }

    @Override
    public void setExpired() {
        setExpiryText(getContext().getResources().getString(R.string.communication_detail_expired), Color.RED);
        // An expired offer shows the expired text in red and also loses its inline action.
        clearInlineAction();
    }
}
