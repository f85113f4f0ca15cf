/*
 * Warns that a single-use offer must be used within a time limit and, on confirmation, redeems it
 * and opens its code dialog. Like OfferUseDialogFragment, it finds the offer in the cache or
 * fetches it, then rejects expired or non-redeemable offers. The status change is applied first:
 * the status becomes REDEEMED in the cache and on the host screen before the update request.
 * handleAnyError undoes this except on a 403.
 */
package elreno.module.dimension.offer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.communications.Offer;
import com.melrera.elreno.fan360.enums.OfferStatusTypeCode;

import elreno.ElrenoProxy;
import elreno.domain.EmptyResponse;
import elreno.manager.ServiceManager;
import elreno.module.ModuleActivity;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;
import elreno.util.EventUtil;
import elreno.view.dialog.BaseElrenoDialogFragment;

public class OfferUseNowDialogFragment extends BaseElrenoDialogFragment {

    private final static String OFFER = "Offer";
    /**
     * 300 seconds, quoted in the warning message; OfferCodeDialogFragment counts down the same 300
     * seconds.
     */
    private static final int REQUIREMNT_REDEMPTION_TIME_LIMIT_SECONDS = 5 * 60;

    public static OfferUseNowDialogFragment newInstance(Offer offer) {
        OfferUseNowDialogFragment frag = new OfferUseNowDialogFragment();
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
        // The limit is formatted as a long time string and inserted into the warning text.
        String message = getString(R.string.offer_use_dialog_timed_warning,
                EventUtil.getLongTimeString(REQUIREMNT_REDEMPTION_TIME_LIMIT_SECONDS));
        builder
                .setMessage(message)
                .setNegativeButton(R.string.dialog_negative_no, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(R.string.dialog_positive_yes, null);
        final AlertDialog alert = builder.create();
        alert.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);

                button.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showProgress();

                        // Only the id of the argument offer is used; the cached or fetched copy
                        // carries the current status.
                        Offer currentOffer = (Offer) ElrenoProxy.getInstance().getCommunicationsManager().getCommunicationById(mOffer.id);
                        if (currentOffer != null) {
                            tryRedeemCurrentOffer(currentOffer);
                        } else {
                            ServiceManager.getDefault().getCommunicationsService().getOffer(mOffer.id, new ServiceCallback<Offer>() {
                                @Override
                                public void onSuccess(Offer offer) {
                                    // Redeeming is skipped when the fetch finishes after the
                                    // fragment is gone.
                                    if (OfferUseNowDialogFragment.this.isValid()) {
                                        tryRedeemCurrentOffer(offer);
                                    }
                                }

                                @Override
                                public boolean handleAnyError(TaskError error) {
                                    showStatusError(R.string.status_msg_generic_error);
                                    OfferUseNowDialogFragment.this.cancel();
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
            // Still redeemable here means expired; otherwise the offer was already redeemed.
            if (offer.isRedeemable()) {
                showStatusError(R.string.offer_expired_error);
            } else {
                showStatusError(R.string.offer_redeemed_error);
            }
            cancel();
        } else {
            // Only the status key is saved, and the key is changed in place, so offerStatus must
            // be non-null at this point.
            final OfferStatusTypeCode previousStatus = offer.offerStatus.key;
            // The same mutated object is written to the cache, shown by the host and sent in the
            // update request.
            offer.offerStatus.key = OfferStatusTypeCode.REDEEMED;

            // update cache
            ElrenoProxy.getInstance().getCommunicationsManager().localUpdateCommunication(offer);
            // update ui
            if (getActivity() != null && getActivity() instanceof ModuleActivity) {
                ((ModuleActivity) getActivity()).update();
            }
            ServiceManager.getDefault().getCommunicationsService().updateOffer(offer, new ServiceCallback<EmptyResponse>() {

                @Override
                public void onSuccess(EmptyResponse response) {
                    // The code dialog is shown only while an activity is still alive, and is kept
                    // even after its state was saved.
                    if (getActivity() != null && !getActivity().getSupportFragmentManager().isDestroyed()) {
                        // The tag includes the offer id, matching the tag OfferUseDialogFragment
                        // uses for the same offer's code dialog.
                        OfferCodeDialogFragment.newInstance(offer).showAllowingStateLoss(
                                getActivity().getSupportFragmentManager(), "OfferCode" + offer.id);
                    }
                }

                @Override
                public boolean handleAnyError(TaskError error) {
                    // A 403 means the redemption limit was already reached, so the offer stays
                    // redeemed. Any other failure restores the previous status in the cache and
                    // the host screen, so the offer can be used again.
                    if (error.getCode() == 403) {
                        showStatusError(R.string.offer_redeemed_error);
                        return true;
                    }
                    offer.offerStatus.key = previousStatus;
                    ElrenoProxy.getInstance().getCommunicationsManager().localUpdateCommunication(offer);
                    if (getActivity() != null && getActivity() instanceof ModuleActivity) {
                        ((ModuleActivity) getActivity()).update();
                    }
                    showStatusError(R.string.status_msg_generic_error);
                    return true;
                }

                @Override
                public void onComplete() {
                    // Closes this dialog once the update request completes.
                    OfferUseNowDialogFragment.this.cancel();
                }
            });
        }
    }
}
