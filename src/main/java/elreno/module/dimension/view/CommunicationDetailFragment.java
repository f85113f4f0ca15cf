/*
 * Detail screen for a comment request, informational message or offer, showing an image, title,
 * description, an expiry countdown, one action button and a trash button. setCommunication fills
 * the views and picks a type-specific icon and action. It switches to the expired look when the
 * item has expired or a refresh no longer finds it. The trash button marks the item dismissed
 * locally, sends the type-specific update and restores the status on failure. On success it waits
 * for the communications manager to reload and then closes the activity. A countdown timer created
 * through CommunicationsUtil is cancelled when the countdown string disappears or the fragment is
 * destroyed.
 */
package elreno.module.dimension.view;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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

import elreno.OS;
import elreno.ElrenoProxy;
import elreno.domain.Action;
import elreno.domain.EmptyResponse;
import elreno.domain.Updatable;
import elreno.manager.BaseNotificationManager;
import elreno.manager.CommunicationsManager;
import elreno.manager.ServiceManager;
import elreno.module.BaseModuleFragment;
import elreno.module.ModuleActivity;
import elreno.module.dimension.ExpirationCountdown;
import elreno.module.dimension.comment.CommentFormActivity;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;
import elreno.util.CommunicationsUtil;
import elreno.util.LocalizedStringUtil;
import elreno.view.SimpleAssetImageView;
import elreno.view.card.Actionable;

@Deprecated
public class CommunicationDetailFragment extends BaseModuleFragment implements View.OnClickListener, Actionable, BaseNotificationManager.OnLoadedListener<CommunicationsManager>, Updatable, ExpirationCountdown {

   private SimpleAssetImageView mCommunicationImage;
   private TextView mCommunicationTitle;
   private TextView mCommunicationDescription;
   private TextView mCommunicationExpiryTimer;
   private Button mCommunicationDetailActionButton;
   private Button mCommunicationDetailTrashButton;

   private Communication mCommunication;
   /**
    * Created at most once while a countdown string is shown. It is set back to null whenever it is
    * cancelled, so a later countdown can create a new one.
    */
   private CountDownTimer mMinuteTimer;

   /**
    * setExpired installs this listener on the trash button, so a press closes the screen instead
    * of sending a dismiss.
    */
   private View.OnClickListener mCommunicationExpiredDeleteClicked = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         getActivity().finish();   // if they click delete and its expired, just go back
      }   
   };
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.communication_detail_fragment, parent, false);
      afterViewCreated(view);
      return view;
   }

   @Override
   public void onDestroy() {
      // Cancel the timer so it stops running once the fragment goes away.
      if (mMinuteTimer != null) {
         mMinuteTimer.cancel();
         mMinuteTimer = null;
      }
      super.onDestroy();
   }

   protected void afterViewCreated(View view) {
      mCommunicationImage = (SimpleAssetImageView) view.findViewById(R.id.communicationImage);
      mCommunicationTitle = (TextView) view.findViewById(R.id.communicationTitle);
      mCommunicationDescription = (TextView) view.findViewById(R.id.communicationDescription);
      mCommunicationExpiryTimer = (TextView) view.findViewById(R.id.communicationExpiryTimer);
      mCommunicationDetailActionButton = (Button) view.findViewById(R.id.communicationDetailActionButton);
      mCommunicationDetailTrashButton = (Button) view.findViewById(R.id.communicationDetailTrashButton);
      // Only the trash button is wired here; the action button gets its listener from setAction.
      mCommunicationDetailTrashButton.setOnClickListener(this);
      mCommunicationImage.setTransition(false);
   }

   public Communication getCommunication() {
      return mCommunication;
   }

   @Override
   public void onClick(View v) {
      int id = v.getId();
      if(id == R.id.communicationDetailTrashButton) {
         showProgress();
         // Saved so handleAnyError can put the status back. The status is changed before the
         // request, so the object handed to the service already carries DISMISSED.
         final CustomerCommunicationStatusTypeCode previousStatus = mCommunication.status.key;
         mCommunication.status.key = CustomerCommunicationStatusTypeCode.DISMISSED; // mark it as deleted/dismissed
         ServiceCallback<EmptyResponse> callback = new ServiceCallback<EmptyResponse>() {
            @Override
            public boolean handleAnyError(TaskError error) {
               // A failed update restores the status, so the message stays as it was.
               mCommunication.status.key = previousStatus;
               hideProgress();
               showStatusError(R.string.status_msg_generic_error);
               return true;
            }

            @Override
            public void onSuccess(EmptyResponse result) {
               // Registers for the next load and then triggers it; onLoaded unregisters and closes
               // the activity.
               ElrenoProxy.getInstance().getCommunicationsManager().addOnLoadedListener(CommunicationDetailFragment.this);
               ElrenoProxy.getInstance().getCommunicationsManager().update();
            }
         };
         // The service method is chosen by runtime subtype, and each one takes the same callback.
         if (mCommunication instanceof CommentRequest) {
            ServiceManager.getDefault().getCommunicationsService().updateCommentRequest((CommentRequest) mCommunication, callback);
         } else if (mCommunication instanceof InformationalMessage) {
            ServiceManager.getDefault().getCommunicationsService().updateInfoMessage((InformationalMessage) mCommunication, callback);
         } else if (mCommunication instanceof Offer) {
            ServiceManager.getDefault().getCommunicationsService().updateOffer((Offer) mCommunication, callback);
         }
      }
   }

   public void setDescription(String description) {
      mCommunicationDescription.setText(description);
   }

   public void setTitle(String title) {
      mCommunicationTitle.setText(title);
   }

   private void setActionClick(View.OnClickListener actionListener) {
      mCommunicationDetailActionButton.setOnClickListener(actionListener);
   }

   public void setCommunication(final Communication communication) {
      // Once something is shown, a null or expired refresh only switches to the expired look and
      // keeps the old mCommunication. On the first call mCommunication is null, so the else branch
      // runs even for an expired item, and the isExpired check further down calls setExpired.
      if(mCommunication != null && (communication == null || communication.isExpired())) {
         setExpired();
      } else {
         mCommunication = communication;
         // Runs on every redraw, so the countdown text is refreshed or its timer is cancelled.
         setExpiryCountdownTime(communication);
         setDescription(LocalizedStringUtil.getString(communication.message));
         setTitle(LocalizedStringUtil.getString(communication.title));

         if (communication.asset != null && !TextUtils.isEmpty(communication.asset.externalId)) {
            // This will ensure we know the width of the image view before we try to set the image rendition on it.
            int width = mCommunicationImage.getWidth();
            // Zero width means the view has not been laid out yet. The listener loads the image
            // after the first layout and unregisters itself, using the older method name before
            // API 16.
            if (width == 0) {
               mCommunicationImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                  @Override
                  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                  public void onGlobalLayout() {
                     loadCommunicationImage();
                     if (OS.hasJellyBeanLevel16()) {
                        mCommunicationImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                     } else {
                        mCommunicationImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                     }
                  }
               });
            } else {
               loadCommunicationImage();
            }
         } else if (communication instanceof CommentRequest) {
            mCommunicationImage.setImageResource(R.drawable.cards_comment_icon);
         } else if (communication instanceof InformationalMessage) {
            mCommunicationImage.setImageResource(R.drawable.cards_info_icon);
         }

         // An expired item gets no new action; setExpired greys out and disables the button
         // instead.
         if(communication.isExpired()) {
            setExpired();
         } else if (communication instanceof CommentRequest) {
            setAction(new Action(getString(R.string.comment_card_action_string),
                    new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                          // communication is final so this listener can capture it.
                          startActivity(new Intent(getActivity(), CommentFormActivity.class).putExtra("mCommentRequest", communication));
                       }
                    }));
         } else if (communication instanceof InformationalMessage) {
            setAction(Action.getInfoMessageAction((InformationalMessage) communication, null));
         } else if (communication instanceof Offer) {
            // The cast requires the host to be a ModuleActivity, as CommunicationDetailActivity
            // is.
            setAction(Action.currentAction((ModuleActivity) getActivity(), (Offer) communication));
         }
      }
   }

   private void loadCommunicationImage() {
      int width = mCommunicationImage.getWidth();
      if (width != 0) {
         // determine width and height from communicationsImage
         mCommunicationImage.setDesiredWidth(width);
         // Gives a 16:9 height from the measured width. For example, 1280 px gives 1280 / 16 * 9 =
         // 720 px. The cast truncates, so 1000 px gives 562.5, which becomes 562.
         int height = (int) (((float) width / (float) 16) * (float) 9);
         mCommunicationImage.setDesiredHeight(height);
         // Unlike the base fragment, the layout params are left unchanged here; only the requested
         // rendition size is set.
         mCommunicationImage.loadAsset(mCommunication.asset.externalId, false);
      }
   }

   @Override
   public void addAction(Action action) {
      setAction(action);
   }

   @Override
   public void setAction(Action action) {
      // Null hides the button; clearActions reaches here through addAction(null).
      if(action == null) {
         mCommunicationDetailActionButton.setVisibility(View.GONE);
      } else {
         mCommunicationDetailActionButton.setVisibility(View.VISIBLE);

         // A positive resource id takes precedence over the plain name.
         if(action.getNameResId() > 0) {
            mCommunicationDetailActionButton.setText(action.getNameResId());
         } else {
            mCommunicationDetailActionButton.setText(action.getName());
         }

         setActionClick(action.getClickAction());
      }
   }

   @Override
   public void clearActions() {
      addAction(null);
   }

   @Override
   public void onLoaded(CommunicationsManager manager) {
      // Unregister before finishing, so this fragment is not called again on later manager loads.
      manager.removeOnLoadedListener(this);
      getActivity().finish();
   }

   @Override
   public void update() {
      if(mCommunication != null) {
         Communication c = ElrenoProxy.getInstance().getCommunicationsManager().getCommunicationById(mCommunication.id); // refresh communication in case it has changed
         setCommunication(c);
      }
   }

   @Override
   public void setExpired() {
      // The action button keeps its listener but is disabled, and the trash button is switched to
      // only close the screen, so trash on an expired item makes no service call.
      mCommunicationDetailActionButton.setBackgroundColor(Color.GRAY);
      mCommunicationDetailActionButton.setEnabled(false);
      mCommunicationDetailTrashButton.setOnClickListener(mCommunicationExpiredDeleteClicked);
      mCommunicationExpiryTimer.setText(R.string.communication_detail_expired);
      mCommunicationExpiryTimer.setTextColor(Color.RED);
   }

   @Override
   public void setExpiryCountdownTime(Communication comm) {
      // If the timer view is missing, isValid fails or the countdown string is empty, control
      // falls through and stops any running timer.
      if(mCommunicationExpiryTimer != null && isValid()) {
         CharSequence countdown = CommunicationsUtil.getCommunicationExpiresString(getActivity(), comm);
         if (!TextUtils.isEmpty(countdown)) {
            mCommunicationExpiryTimer.setVisibility(View.VISIBLE);
            mCommunicationExpiryTimer.setText(countdown);
            // Only the first visible countdown starts a timer; later redraws just update the text.
            if(mMinuteTimer == null) {
               mMinuteTimer = CommunicationsUtil.initExpirationTimer(this, comm);
            }
            return;
         }
      }
      if (mMinuteTimer != null) {
         mMinuteTimer.cancel();
      }
      mMinuteTimer = null;
   }
}
