/*
 * Asks whether to use an offer now and, on yes, gets its latest state before redeeming it. The
 * offer is looked up in the communications manager's cache first, falling back to a service
 * request. tryRedeemCurrentOffer then rejects expired or non-redeemable offers and hands
 * single-redemption offers to OfferUseNowDialogFragment. It reopens the code for offers already
 * marked REDEEMED; otherwise it marks the offer redeemed on the server and shows its code.
 */
package elreno.module.dimension.offer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.communications.Offer;
import com.melrera.elreno.fan360.enums.OfferStatusTypeCode;

import elreno.ElrenoProxy;
import elreno.domain.EmptyResponse;
import elreno.manager.ServiceManager;
import elreno.module.ModuleActivity;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;
import elreno.view.dialog.BaseElrenoDialogFragment;

public class OfferUseDialogFragment extends BaseElrenoDialogFragment {

    /**
     * Arguments key; the offer travels as a Parcelable in the fragment arguments.
     */
    private final static String OFFER = "Offer";

    public static OfferUseDialogFragment newInstance(Offer offer) {
        OfferUseDialogFragment frag = new OfferUseDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(OFFER, offer);
        frag.setArguments(args);
        return frag;
    }

    private Offer mOffer;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey(OFFER)) {
            mOffer = getArguments().getParcelable(OFFER);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setMessage(R.string.offer_use_now_dialog_message)
                .setPositiveButton(R.string.dialog_positive_yes, null)
                .setNegativeButton(R.string.dialog_negative_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });

        final AlertDialog alert = builder.create();
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                positive.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showProgress();

                        // Only the id of the argument offer is used, because a cached or freshly
                        // fetched copy carries the current status.
                        Offer currentOffer = (Offer) ElrenoProxy.getInstance().getCommunicationsManager().getCommunicationById(mOffer.id);
                        if (currentOffer != null) {
                            tryRedeemCurrentOffer(currentOffer);
                        } else {
                            ServiceManager.getDefault().getCommunicationsService().getOffer(mOffer.id, new ServiceCallback<Offer>() {
                                @Override
                                public void onSuccess(Offer offer) {
                                    // The request can finish after the fragment is gone; redeeming
                                    // is then skipped.
                                    if (OfferUseDialogFragment.this.isValid()) {
                                        tryRedeemCurrentOffer(offer);
                                    }
                                }

                                @Override
                                public boolean handleAnyError(TaskError error) {
                                    // A failed fetch reports a generic error and closes this
                                    // dialog without redeeming.
                                    showStatusError(R.string.status_msg_generic_error);
                                    OfferUseDialogFragment.this.cancel();
                                    return true;
                                }
                            });
                        }
                    }
                });
            }
        });

        return alert;
    }

    private void tryRedeemCurrentOffer(final Offer offer) {
        if (offer.isExpired() || !offer.isRedeemable()) {
            if (getActivity() != null && getActivity() instanceof ModuleActivity) {
                ((ModuleActivity) getActivity()).update();
            }
            // An offer that is still redeemable but reached this branch must be expired; otherwise
            // it was already redeemed.
            if (offer.isRedeemable()) {
                showStatusError(R.string.offer_expired_error);
            } else {
                showStatusError(R.string.offer_redeemed_error);
            }
            cancel();
        } else {
            // Single-redemption offers go to the timed confirmation dialog before any status
            // change.
            if (offer.customerRedemptionLimit == 1) {
                OfferUseNowDialogFragment.newInstance(offer).show(getFragmentManager(), "UseNow");
                cancel();
            } else if (offer.offerStatus != null && offer.offerStatus.key != null && offer.offerStatus.key == OfferStatusTypeCode.REDEEMED) {
                // The tag includes the offer id, so each offer's code dialog has its own tag.
                OfferCodeDialogFragment.newInstance(offer).show(getFragmentManager(), "OfferCode" + offer.id);
                cancel();
            } else {
                // The status is changed on this offer object before the request, and is set
                // back if the request fails.
                final ReferenceTerm<OfferStatusTypeCode> previousStatus = offer.offerStatus;
                offer.offerStatus = new ReferenceTerm<>(OfferStatusTypeCode.REDEEMED);
                ServiceManager.getDefault().getCommunicationsService().updateOffer(offer, new ServiceCallback<EmptyResponse>() {

                    @Override
                    public void onSuccess(EmptyResponse response) {
                        // This fragment may be detached, or its activity's state saved, by the time
                        // the request succeeds.
                        if (getFragmentManager() != null) {
                            OfferCodeDialogFragment.newInstance(offer).showAllowingStateLoss(getFragmentManager(), "OfferCode" + offer.id);
                        }
                    }

                    @Override
                    public boolean handleAnyError(TaskError error) {
                        offer.offerStatus = previousStatus;
                        // After restoring the previous status, the user sees a generic error and
                        // no code dialog.
                        showStatusError(R.string.status_msg_generic_error);
                        return true;
                    }

                    @Override
                    public void onComplete() {
                        // Closes this dialog once the update request completes.
                        OfferUseDialogFragment.this.cancel();
                    }
                });
            }
        }
    }

}
