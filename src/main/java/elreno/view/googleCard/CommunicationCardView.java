/*
 * Base card for communications that lays out a title, a description and either a remote image or a
 * fallback icon, which subclasses fill through the protected setters. Its data can be refreshed
 * from the communications manager by id. sendUpdate pushes the current object to the service
 * method that matches its runtime type, then updates the local manager. initialize only records
 * the status key, which shouldUpdate uses alongside the content fields to decide whether new data
 * counts as a change.
 */
package elreno.view.googleCard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.communications.CommentRequest;
import com.melrera.elreno.fan360.communications.Communication;
import com.melrera.elreno.fan360.communications.InformationalMessage;
import com.melrera.elreno.fan360.communications.Offer;
import com.melrera.elreno.fan360.enums.CustomerCommunicationStatusTypeCode;

import elreno.ElrenoProxy;
import elreno.domain.Updatable;
import elreno.manager.ServiceManager;
import elreno.service.CommunicationsService;
import elreno.util.LocalizedStringUtil;
import elreno.view.SimpleAssetImageView;

public abstract class CommunicationCardView<T extends Communication> extends ActionableCardView<T> implements Updatable {

    private TextView mOfferDescription;
    private TextView mOfferTitle;
    private SimpleAssetImageView mOfferImage;
    /**
     * Status key from the last initialize that had data; null until then.
     */
    private CustomerCommunicationStatusTypeCode mStatus;

    private ImageView mDefaultOfferIcon;

    public CommunicationCardView(Context context) {
        this(context, null);
    }

    public CommunicationCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommunicationCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mOfferDescription = (TextView) findViewById(R.id.offerDescription);
        mOfferTitle = (TextView) findViewById(R.id.offerTitle);
        mOfferImage = (SimpleAssetImageView) findViewById(R.id.offerImage);
        // Set once here, so every asset loaded into this view is shown uncropped.
        mOfferImage.setNoCrop();
        mDefaultOfferIcon= (ImageView) findViewById(R.id.defaultOfferIcon);
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.generic_offer_card;
    }

    @Override
    public void update() {
        if (getData() != null) {
            // The unchecked cast assumes the manager returns the same communication subtype for
            // this id.
            setData((T) ElrenoProxy.getInstance().getCommunicationsManager().getCommunicationById(getData().id));
        }
    }

    protected void sendUpdate() {
        CommunicationsService communicationsService = ServiceManager.getDefault().getCommunicationsService();
        Communication communication = getData();
        // Dispatches on the runtime type; a communication that is none of the three types gets
        // only the local update below.
        if (communication instanceof CommentRequest) {
            communicationsService.updateCommentRequest((CommentRequest) communication, null);
        } else if (communication instanceof Offer) {
            communicationsService.updateOffer((Offer) communication, null);
        } else if (communication instanceof InformationalMessage){
            communicationsService.updateInfoMessage((InformationalMessage) communication, null);
        }
        ElrenoProxy.getInstance().getCommunicationsManager().localUpdateCommunication(communication);
    }

    @Override
    protected void initialize() {
        if (getData() != null) {
            mStatus = getData().status.key;
        }
    }

    protected void setTitle(String title) {
        // Fails with a clear message when the view reference is still null, rather than with a
        // NullPointerException.
        if (mOfferTitle == null) {
            throw new IllegalStateException("Trying to set title before layout is complete");
        }
        mOfferTitle.setText(title);
    }

    protected void setDescription(String description) {
        if (mOfferDescription == null) {
            throw new IllegalStateException("Trying to set description before layout is complete");
        }
        mOfferDescription.setText(description);
    }

    protected void setImage(String assetId) {
        // The image and the fallback icon are mutually exclusive: showing the asset hides the
        // icon, and setImageResource does the reverse.
        mDefaultOfferIcon.setVisibility(View.GONE);

        mOfferImage.setVisibility(View.VISIBLE);
        mOfferImage.loadAsset(assetId, false);
        // Keep the loaded image so it isn't reloaded when the card is hidden and shown again
        mOfferImage.setRetainImage(true);
    }

    // Only set the resource ID if it hasn't already been set, so the placeholder doesn't flash
    protected void setImageResource(int resourceId) {
        mOfferImage.setVisibility(View.GONE);
        mDefaultOfferIcon.setVisibility(View.VISIBLE);
        // The tag caches the last resource id as a boxed Integer. For example, two calls with the
        // same id set the drawable once, while a different id replaces both the drawable and the
        // tag.
        if (mDefaultOfferIcon.getTag() == null || !mDefaultOfferIcon.getTag().equals(resourceId)) {
            mDefaultOfferIcon.setImageResource(resourceId);
            mDefaultOfferIcon.setTag(resourceId);
        }
    }

    protected void setMaxLines(int lines) {
        mOfferDescription.setMaxLines(lines);
    }

    protected boolean hasResult() {
        // False when there is no image view or it has no loaded result yet.
        return (mOfferImage != null && mOfferImage.hasResult());
    }

    @Override
    protected boolean shouldUpdate(Communication oldData, Communication newData) {
        final CustomerCommunicationStatusTypeCode oldStatus = oldData.status.key;
        final CustomerCommunicationStatusTypeCode newStatus = newData.status.key;

        String oldDescription = LocalizedStringUtil.getString(oldData.message);
        String newDescription = LocalizedStringUtil.getString(newData.message);
        String oldTitle = LocalizedStringUtil.getString(oldData.title);
        String newTitle = LocalizedStringUtil.getString(newData.title);

        // Returns true when id, description, title, new flag or status differ. It also returns
        // true when the new status differs from the one captured at the last initialize, so a
        // change is seen even when old and new data agree with each other but not with what was
        // displayed.
        return !(oldData.id.equals(newData.id) && oldDescription.equals(newDescription) && oldTitle.equals(newTitle)
                && oldData.isNew() == newData.isNew() && oldStatus == newStatus
                && (mStatus == null || mStatus.equals(newStatus)));
    }

    public void updateTimestamp() {
        if (getData() != null) {
        }
    }
}
