/*
 * Shows one communication's image, title, description, timestamp and a single action button, with
 * the layout supplied by subclasses. setCommunication first hides the optional views, then fills
 * the text. When the communication has an asset id, it sizes the image square to its measured
 * width before loading it, waiting for the first layout while the width is still zero. update
 * reloads the communication by id from the communications manager and redraws it. onLoaded closes
 * the host activity once the manager finishes a load.
 */
package elreno.module.dimension.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.communications.Communication;

import java.util.Date;

import elreno.OS;
import elreno.ElrenoProxy;
import elreno.domain.Action;
import elreno.domain.Updatable;
import elreno.manager.BaseNotificationManager;
import elreno.manager.CommunicationsManager;
import elreno.module.BaseModuleFragment;
import elreno.util.CommunicationsUtil;
import elreno.util.LocalizedStringUtil;
import elreno.view.SimpleAssetImageView;
import elreno.view.card.Actionable;

/**
 * Every Actionable method ends in setAction, so the screen holds at most one action, and a null
 * action hides the button.
 */
public abstract class BaseCommunicationDetailFragment extends BaseModuleFragment implements Actionable, BaseNotificationManager.OnLoadedListener<CommunicationsManager>, Updatable  {

   protected Communication mCommunication;

   protected SimpleAssetImageView mCommImage;
   protected View mCommNoImagePadding;
   protected TextView mCommTitle;
   protected TextView mCommDescription;
   protected TextView mCommTimestamp;
   protected Button mCommActionBtn;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
      View view = inflater.inflate(getFragmentLayoutId(), parent, false);
      afterViewCreated(view);
      return view;
   }

   protected void afterViewCreated(final View view) {
      mCommImage = (SimpleAssetImageView) view.findViewById(R.id.communicationDetailImage);
      mCommNoImagePadding = view.findViewById(R.id.communicationDetailNoImagePadding);
      mCommTitle = (TextView) view.findViewById(R.id.communicationDetailTitle);
      mCommDescription = (TextView) view.findViewById(R.id.communicationDetailDescription);
      mCommTimestamp = (TextView) view.findViewById(R.id.communicationDetailTimestamp);
      mCommActionBtn = (Button) view.findViewById(R.id.communicationDetailAction);
      mCommImage.setTransition(false);
   }

   public void setDescription(String message) {
      // A null or empty message leaves the description hidden, because setCommunication hides it
      // before calling here.
      if (!TextUtils.isEmpty(message)) {
         mCommDescription.setVisibility(View.VISIBLE);
         mCommDescription.setText(message);
      }
   }

   public void setTitle(String title) {
      mCommTitle.setText(title);
   }

   public void setTimestamp(Date startDate) {
      // A null start date leaves the previous timestamp text in place.
      if (startDate != null) {
         mCommTimestamp.setText(CommunicationsUtil.timestampForDate(getContext(), startDate));
      }
   }

   public void setCommunication(Communication communication) {
      if (communication == null) {
         // Subclasses that want to ignore a missing refresh must check for null before calling
         // here.
         throw new IllegalArgumentException("Communication is null.");
      }

      // Reset the optional views so that a redraw after update does not keep visibility left over
      // from the previous communication.
      mCommImage.setVisibility(View.GONE);
      mCommNoImagePadding.setVisibility(View.GONE);
      mCommDescription.setVisibility(View.GONE);

      mCommunication = communication;

      setDescription(LocalizedStringUtil.getString(communication.message));
      setTitle(LocalizedStringUtil.getString(communication.title));
      setTimestamp(communication.startDate);

      if (communication.asset != null && !TextUtils.isEmpty(communication.asset.externalId)) {
         mCommImage.setVisibility(View.VISIBLE);
         int width = mCommImage.getWidth();
         // Zero width means the view has not been laid out yet. The listener loads the image after
         // layout and then removes itself, using the older removal method before API 16.
         if (width == 0) {
            mCommImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
               @Override
               @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
               public void onGlobalLayout() {
                  loadCommunicationImage();
                  if (OS.hasJellyBeanLevel16()) {
                     mCommImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                  } else {
                     mCommImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                  }
               }
            });
         } else {
            loadCommunicationImage();
         }
      } else {
         mCommNoImagePadding.setVisibility(View.VISIBLE);
      }
   }

   private void loadCommunicationImage() {
      int width = mCommImage.getWidth();
      if (width != 0) {
         // The image is square: a 720 px wide view gets a height of 720 px.
         int newHeight = width;
         // Set width and height of the image
         ViewGroup.LayoutParams params = mCommImage.getLayoutParams();
         params.height = newHeight;
         mCommImage.setLayoutParams(params);

         mCommImage.setDesiredWidth(width);
         mCommImage.setDesiredHeight(newHeight);
         // Reads the asset from mCommunication, which setCommunication assigns before it can reach
         // this call.
         mCommImage.loadAsset(mCommunication.asset.externalId, false);
      }
   }

   @Override
   public void addAction(Action action) {
      setAction(action);
   }

   @Override
   public void setAction(Action action) {
      if (action == null) {
         mCommActionBtn.setVisibility(View.GONE);
      } else {
         mCommActionBtn.setVisibility(View.VISIBLE);

         if (action.getNameResId() > 0) {
            mCommActionBtn.setText(action.getNameResId());
         } else {
            mCommActionBtn.setText(action.getName());
         }

         setActionClick(action.getClickAction());
      }
   }

   @Override
   public void clearActions() {
      // Clearing goes through addAction with null, which hides the button.
      addAction(null);
   }

   protected void setActionClick(View.OnClickListener actionListener) {
      mCommActionBtn.setOnClickListener(actionListener);
   }

   @Override
   public void onLoaded(CommunicationsManager manager) {
      // Unregister first, so later manager loads do not call back into this fragment.
      manager.removeOnLoadedListener(this);
      getActivity().finish();
   }

   @Override
   public void update() {
      if (mCommunication != null) {
         // Reloads the latest copy by id. An id that no longer resolves passes null: the offer
         // screen turns expired, and the info screen keeps its display.
         Communication c = ElrenoProxy.getInstance().getCommunicationsManager().getCommunicationById(mCommunication.id);
         setCommunication(c);
      }
   }

   public Communication getCommunication() {
      return mCommunication;
   }

   /**
    * Layout inflated in onCreateView. It must contain the communicationDetail views looked up in
    * afterViewCreated.
    */
   protected abstract int getFragmentLayoutId();
}
