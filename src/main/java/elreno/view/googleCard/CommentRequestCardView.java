/*
 * Shows a comment request as a card with an icon, a localized title, an optional message and a
 * start time, and opens the comment form when a verified user clicks it. Verification is read from
 * the account manager both when the view is built and on every initialize, and it decides whether
 * the card carries a give-feedback action. A click refreshes the data from the communications
 * manager by id and marks an unread request read. It then pushes that change to the communications
 * service and the local manager, and hands the request to the form activity.
 */
package elreno.view.googleCard;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.communications.CommentRequest;
import com.melrera.elreno.fan360.enums.CustomerCommunicationStatusTypeCode;

import elreno.ElrenoProxy;
import elreno.domain.Action;
import elreno.manager.ServiceManager;
import elreno.module.dimension.comment.CommentFormActivity;
import elreno.service.CommunicationsService;
import elreno.util.CommunicationsUtil;
import elreno.util.LocalizedStringUtil;

public class CommentRequestCardView extends ActionableCardView<CommentRequest> {

    private ImageView mIcon;
    private TextView mTitle;
    private TextView mDescription;
    private TextView mDateTime;
    /**
     * Status key captured at the last initialize that had data; shouldUpdate compares the incoming
     * status against it, and it stays null until data has been bound.
     */
    private CustomerCommunicationStatusTypeCode mStatus;

    public CommentRequestCardView(Context context) {
        this(context, null);
    }

    public CommentRequestCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentRequestCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The views are looked up right after the super constructor returns, so they must already
        // be in this view's hierarchy by then; the icon never changes and is set only here.
        mIcon = (ImageView) findViewById(R.id.commentRequestIcon);
        mIcon.setImageResource(R.drawable.cards_comment_icon);
        mTitle = (TextView) findViewById(R.id.commentRequestTitle);
        mDescription = (TextView) findViewById(R.id.commentRequestDescription);
        mDateTime = (TextView) findViewById(R.id.commentRequestDateTime);

        // Sets the verified flag and the matching action before any data is bound.
        bindVerification();
    }

    /**
     * Reads verification anew, so a rebind after the account state changed shows the matching
     * action and shouldUpdate compares against it.
     */
    private void bindVerification() {
        boolean verified = ElrenoProxy.getInstance().getAccountManager().isVerified();
        setCardVerified(verified);
        if (verified) {
            setAction(new Action(getContext().getString(R.string.comment_card_action_give_feedback), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCardClicked();
                }
            }));
        } else {
            clearActions();
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.comment_request_card;
    }

    @Override
    protected void initialize() {
        bindVerification();
        CommentRequest commentRequest = getData();

        if (commentRequest != null) {
            // Remembered so a later shouldUpdate can spot a status that differs from what this
            // card last displayed.
            mStatus = commentRequest.status.key;
            mTitle.setText(LocalizedStringUtil.getString(commentRequest.title));
            // A missing message hides the description row with GONE, which also drops its space,
            // instead of leaving an empty line.
            if (commentRequest.message != null) {
                mDescription.setVisibility(View.VISIBLE);
                mDescription.setText(LocalizedStringUtil.getString(commentRequest.message));
            } else {
                mDescription.setVisibility(View.GONE);
            }
            mDateTime.setText(CommunicationsUtil.timestampForDate(getContext(), commentRequest.startDate));
        }
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public void onCardClicked() {
        if (isVerified()) {
            // Re-reads the request by id first, so the status check and the extra sent to the form
            // use the manager's latest copy rather than the one the card was bound with.
            update();
            CommentRequest commentRequest = getData();
            // Only an UNREAD request is switched to READ and sent; opening a request that is
            // already READ starts the form without a service call.
            if (commentRequest.status.key == CustomerCommunicationStatusTypeCode.UNREAD) {
                commentRequest.status = new ReferenceTerm<>(CustomerCommunicationStatusTypeCode.READ);
                sendUpdate();
            }
            getContext().startActivity(new Intent(getContext(), CommentFormActivity.class).putExtra("mCommentRequest", commentRequest));
        } else {
            // Unverified users get the base card's click handling instead of the form.
            super.onCardClicked();
        }
    }

    public void update() {
        if (getData() != null) {
            // Replaces the bound data with the manager's entry for the same id; the cast assumes
            // that entry is a CommentRequest.
            setData((CommentRequest) ElrenoProxy.getInstance().getCommunicationsManager().getCommunicationById(getData().id));
        }
    }

    protected void sendUpdate() {
        CommunicationsService communicationsService = ServiceManager.getDefault().getCommunicationsService();
        CommentRequest commentRequest = getData();
        // No callback is passed, so the result of the remote update is not observed; the local
        // manager is updated right after either way.
        communicationsService.updateCommentRequest(commentRequest, null);
        ElrenoProxy.getInstance().getCommunicationsManager().localUpdateCommunication(commentRequest);
    }

    @Override
    protected boolean shouldUpdate(CommentRequest oldData, CommentRequest newData) {
        final CustomerCommunicationStatusTypeCode oldStatus = oldData.status.key;
        final CustomerCommunicationStatusTypeCode newStatus = newData.status.key;

        // A null message counts as an empty string here, matching initialize, which hides the
        // description in that case.
        String oldDescription = "";
        if (oldData.message != null) {
            oldDescription = LocalizedStringUtil.getString(oldData.message);
        }
        String newDescription = "";
        if (newData.message != null) {
            newDescription = LocalizedStringUtil.getString(newData.message);
        }
        String oldTitle = LocalizedStringUtil.getString(oldData.title);
        String newTitle = LocalizedStringUtil.getString(newData.title);
        // Reports a change if any of id, description, title, new flag or status differs, if the
        // new status differs from the one last shown, or if verification no longer matches the
        // card's flag. For example, a user who verifies after binding makes this true even for
        // identical data.
        return !(oldData.id.equals(newData.id) && oldDescription.equals(newDescription) && oldTitle.equals(newTitle)
                && oldData.isNew() == newData.isNew() && oldStatus == newStatus
                && (mStatus == null || mStatus.equals(newStatus))
                && ElrenoProxy.getInstance().getAccountManager().isVerified() == isVerified());
    }

    @Override
    protected boolean isValidObject(CommentRequest object) {
        // Any exception thrown while checking, including from isValid or the localized lookup,
        // leaves the object invalid instead of propagating.
        boolean valid = false;
        try {
            if (object != null) {
                if (object.title != null
                        && LocalizedStringUtil.getString(object.title) != null
                        && object.status != null
                        && object.status.key != null) {
                    if (object.isValid()) {
                        valid = true;
                    }
                }
            }
        } catch (Exception ex) {
            // do nothing, already set default to valid = false
        }
        return valid;
    }
}
