/*
 * Base card for a Communication: it binds the image, title, timestamp, description, expiry text
 * and an inline action button from the communication held by ElrenoCardView. initialize hides the
 * optional views and clears their text, sizes the image to a 3:2 ratio once the view has a width,
 * records the current status in mStatus, and fills in the title, asset and timestamp. Subclasses
 * then call the protected setters to reveal the parts they need. shouldUpdate decides whether new
 * data needs a rebind by comparing ids, localized text, the isNew flag and status. sendUpdate
 * pushes the held communication to the service and the local manager, and update reloads it by id
 * from that manager.
 */
package elreno.view.googleCard;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.communications.CommentRequest;
import com.melrera.elreno.fan360.communications.Communication;
import com.melrera.elreno.fan360.communications.InformationalMessage;
import com.melrera.elreno.fan360.communications.Offer;
import com.melrera.elreno.fan360.enums.CustomerCommunicationStatusTypeCode;

import java.util.Date;

import elreno.OS;
import elreno.ElrenoProxy;
import elreno.domain.Action;
import elreno.domain.Updatable;
import elreno.manager.ServiceManager;
import elreno.service.CommunicationsService;
import elreno.util.CommunicationsUtil;
import elreno.util.LocalizedStringUtil;
import elreno.view.SimpleAssetImageView;

/**
 * An abstract base class for handling the display of communications (Offers, Informational Messages,
 * and Comment Requests).
 * 
 * Automatically sets: isClickable, Title, Image and Timestamp
 * 
 */
public abstract class BaseCommunicationCardView <T extends Communication> extends
      ActionableCardView<T> implements Updatable
{
   
   protected SimpleAssetImageView mCommImage;
   protected TextView mCommTitle;
   protected TextView mCommDescription;
   protected TextView mCommDate;
   protected TextView mCommExpiryDash;
   protected TextView mCommExpiry;
   protected Button mInlineActionBtn;
   
   /**
    * Becomes true once the image height has been set from its width; setAssetImage only forces a
    * layout of the image once this is true.
    */
   private boolean mHasInitializedImageView = false;
   /**
    * Keeps initialize from stacking several layout listeners when it runs again before the image
    * has been measured.
    */
   private boolean mImageLayoutListenerPending = false;
   /**
    * Status captured at the last initialize, which shouldUpdate compares against the incoming
    * status.
    */
   private CustomerCommunicationStatusTypeCode mStatus;

   public BaseCommunicationCardView(Context context) {
      this(context, null);
   }

   public BaseCommunicationCardView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   /**
    * The views are looked up after the super constructor has inflated the communication layout
    * into the content container, which is why findViewById can reach them here.
    */
   public BaseCommunicationCardView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      
      mCommImage = (SimpleAssetImageView) findViewById(R.id.communicationImage);
      mCommImage.setRetainImage(true);
      mCommTitle = (TextView) findViewById(R.id.communicationTitle);
      mCommDescription = (TextView) findViewById(R.id.communicationDescription);
      mCommDate = (TextView) findViewById(R.id.communicationDate);
      mCommExpiryDash = (TextView) findViewById(R.id.communicationExpiryDash);
      mCommExpiry = (TextView) findViewById(R.id.communicationExpiry);
      mInlineActionBtn = (Button) findViewById(R.id.communicationInlineAction);
   }
   
   @Override
   protected int getLayoutResourceId()
   {
      return R.layout.communication_card_view;
   }

   protected void initialize()
   {
      // Every optional view starts hidden, so parts set for earlier data don't carry over unless
      // the subclass sets them again.
      mCommImage.setVisibility(GONE);
      mCommDescription.setVisibility(GONE);
      mCommExpiryDash.setVisibility(GONE);
      mCommExpiry.setVisibility(GONE);
      mInlineActionBtn.setVisibility(GONE);
     
      // clear any old text stored in invisible views
      mCommDescription.setText("");
      mCommExpiry.setText("");
      
      // A zero size means the image has not been laid out yet, so sizing waits for the first
      // global layout that gives it a positive width.
      if (mCommImage.getHeight() == 0 || mCommImage.getWidth() == 0)
      {
         if (!mImageLayoutListenerPending)
         {
         mImageLayoutListenerPending = true;
         mCommImage.getViewTreeObserver().addOnGlobalLayoutListener(
               new ViewTreeObserver.OnGlobalLayoutListener()
               {
                  @SuppressWarnings("deprecation")
                  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                  @Override
                  public void onGlobalLayout()
                  {
                     // Layout passes that still report width 0 are ignored, and the listener stays
                     // registered until a positive width arrives.
                     if (mCommImage.getWidth() > 0)
                     {
                        initCommunicationImage();
                        mImageLayoutListenerPending = false;
                        // removeOnGlobalLayoutListener exists from API 16; older versions use the
                        // deprecated removeGlobalOnLayoutListener.
                        if (OS.hasJellyBeanLevel16())
                        {
                           mCommImage.getViewTreeObserver().removeOnGlobalLayoutListener(
                                 this);
                        }
                        else
                        {
                           mCommImage.getViewTreeObserver().removeGlobalOnLayoutListener(
                                 this);
                        }
                     }
                  }
               });
         }
      }
      else
      {
         initCommunicationImage();
      }
      
      Communication comm = getData();
      mStatus = comm.status.key;

      // Without an asset, the image stays hidden from the reset above.
      if (comm.hasAsset())
      {
         setAssetImage(comm.asset.externalId);
      }

      setTitle(LocalizedStringUtil.getString(comm.title));
      // A null startDate leaves the date view's earlier text in place, because setTimestamp skips
      // null.
      setTimestamp(comm.startDate);
   }
   
   private void initCommunicationImage()
   {
      int newWidth = mCommImage.getWidth();
      // communications uses 3:2 ratio instead of 16:9
      int newHeight = (int) ((((float) newWidth) / 3) * 2);

      // make sure to set the image aspect ratio
      ViewGroup.LayoutParams commImageLayoutParams = mCommImage.getLayoutParams();
      // For example, a width of 300 px gives (300 / 3) * 2 = 200 px, and since the float result is
      // truncated, a width of 301 px also gives 200 px.
      commImageLayoutParams.height = newHeight;
      mCommImage.setLayoutParams(commImageLayoutParams);
      // The desired height is set to the same value as the layout height just assigned.
      mCommImage.setDesiredHeight(newHeight);
      
      mHasInitializedImageView = true;
   }

   @Override
   public boolean isClickable()
   {
      // Always true, which makes the ActionableCardView constructor attach the content click
      // listener.
      return true;
   }

   @Override
   protected void updateContentMarginsForParams(ViewGroup.LayoutParams params) {
      // no content margins in this card
   }
   
   public void update()
   {
	  if (getData() != null)
	  {
		  // The held communication is replaced with the manager's copy that has the same id,
		  // through an unchecked cast to T, and passed to setData.
		  setData((T) ElrenoProxy.getInstance().getCommunicationsManager().getCommunicationById(getData().id));
	  }
   }

   protected void sendUpdate()
   {
      CommunicationsService service = ServiceManager.getDefault()
            .getCommunicationsService();
      Communication communication = (Communication) getData();
      // Only the three known subtypes are sent to the service, each with null as the second
      // argument; any other subtype skips the service but is still updated locally below.
      if (communication instanceof CommentRequest)
      {
         service.updateCommentRequest((CommentRequest) communication, null);
      }
      else if (communication instanceof Offer)
      {
         service.updateOffer((Offer) communication, null);
      }
      else if (communication instanceof InformationalMessage)
      {
         service.updateInfoMessage((InformationalMessage) communication,
               null);
      }

      // The local copy is updated after the service call is issued, whichever branch ran.
      ElrenoProxy.getInstance().getCommunicationsManager()
            .localUpdateCommunication(communication);
   }

   protected void setAssetImage(String assetId) {
      if (mCommImage == null) {
         throw new IllegalStateException("Trying to set image before layout is complete");
      }
      mCommImage.setVisibility(VISIBLE);
      // Once the image has been sized, it is laid out at the card's measured width and height
      // before the asset is loaded.
      if (mHasInitializedImageView)
      {
         mCommImage.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
      }
      mCommImage.loadAsset(assetId, false);
   }

   protected void setTitle(String title) {
      if (mCommTitle == null) {
         throw new IllegalStateException("Trying to set title before layout is complete");
      }
      mCommTitle.setText(title);
   }

   protected void setDescription(String description) {
      if (mCommDescription == null) {
         throw new IllegalStateException("Trying to set description before layout is complete");
      }
      mCommDescription.setVisibility(VISIBLE);
      mCommDescription.setText(description);
   }

   protected void setTimestamp(Date date) {
      if (mCommDate == null) {
         throw new IllegalStateException("Trying to set timestamp before layout is complete");
      }
      // A null date is skipped rather than clearing the text.
      if (date != null)
      {
         mCommDate.setText(CommunicationsUtil.timestampForDate(getContext(), date));
      }
   }

   protected void setExpiryText(String text, int textColor) {
      if (mCommExpiry == null) {
         throw new IllegalStateException("Trying to set expiry text before layout is complete");
      }
      // The dash is shown together with the expiry text; initialize hides both.
      mCommExpiryDash.setVisibility(VISIBLE);
      mCommExpiry.setVisibility(VISIBLE);
      mCommExpiry.setText(text);
      mCommExpiry.setTextColor(textColor);
   }

   protected void setInlineAction(Action action)
   {
      // A null action leaves the button in its current state, which is hidden after initialize.
      if (action != null)
      {
         mInlineActionBtn.setVisibility(VISIBLE);

         int titleId = action.getNameResId();
         // As in the action row, a resource id above 0 is preferred over the plain name.
         String actionName = (titleId > 0) ? getContext().getString(titleId) : action.getName();
         mInlineActionBtn.setText(actionName);
         mInlineActionBtn.setOnClickListener(action.getClickAction());
      }
   }
   protected void clearInlineAction() {
      mInlineActionBtn.setVisibility(GONE);
   }

   @Override
   protected boolean shouldUpdate(T oldValue, T newValue) {
      // oldValue, newValue and their status and id are dereferenced directly, and the old value's
      // localized description and title are the receivers of equals.
      CustomerCommunicationStatusTypeCode oldStatus = oldValue.status.key;
      CustomerCommunicationStatusTypeCode newStatus = newValue.status.key;
      
      String oldDescription = LocalizedStringUtil.getString(oldValue.message);
      String newDescription = LocalizedStringUtil.getString(newValue.message);
      
      String oldTitle = LocalizedStringUtil.getString(oldValue.title);
      String newTitle = LocalizedStringUtil.getString(newValue.title);
      
      // Any single difference forces an update. The last check also catches a status change since
      // initialize when the old and new data already agree: for example, with mStatus A and both
      // old and new status B, this returns true.
      return
         !oldValue.id.equals(newValue.id)
         || !oldDescription.equals(newDescription)
         || !oldTitle.equals(newTitle)
         || oldValue.isNew() != newValue.isNew()
         || oldStatus != newStatus
         || (mStatus != null && !mStatus.equals(newStatus));
   }
   
   public void updateTimestamp()
   {
      // Recomputes only the date text from the held startDate through CommunicationsUtil, without
      // rebinding the rest of the card.
      if (getData() != null)
      {
         setTimestamp(getData().startDate);
      }
   }
   
}
