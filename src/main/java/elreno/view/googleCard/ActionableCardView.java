/*
 * Card view whose content area is filled from a subclass layout and whose action row is rebuilt
 * from an ordered set of Action objects. addAction, setAction and clearActions all change mActions
 * and then call updateActionUI, which removes every button and inflates one row per action, hiding
 * the row when the set is empty. The progress indicator doubles as the unverified marker:
 * setCardVerified shows or hides it, and onCardClicked opens an email-verification dialog only
 * while the card is unverified. The constructor inflates the frame, applies content margins, then
 * inflates the subclass layout into the content container.
 */
package elreno.view.googleCard;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrera.elreno.core.R;

import java.util.LinkedHashSet;

import elreno.ElrenoProxy;
import elreno.domain.Action;
import elreno.module.dimension.card.ResendVerificationDialogFragment;
import elreno.module.dimension.card.VerificationNeedEmailDialog;
import elreno.view.SimpleAssetImageView;

/**
 * A ElrenoCardView that can display a set of resulting Actions.
 */
public abstract class ActionableCardView<T> extends ElrenoCardView<T>
{
   private ViewGroup mContentContainer;
   private LinearLayout mActionContainer;
   private final SimpleAssetImageView mProgressIndicator;
   private LayoutInflater mLayoutInflater;

   /**
    * Set when updateActionUI runs before the action container or context exist; the constructor
    * replays the update once the views have been found.
    */
   private boolean mPendingUpdateActions;
   /**
    * Defaults to true, so the base onCardClicked does nothing until setCardVerified(false) is
    * called.
    */
   private boolean mVerified = true;

   /**
    * Insertion order gives the button order, and adding an action equal to one already held adds
    * no second button.
    */
   private LinkedHashSet<Action> mActions = new LinkedHashSet<>();

   public ActionableCardView(Context context)
   {
      this(context, null);
   }

   public ActionableCardView(Context context, AttributeSet attrs)
   {
      this(context, attrs, 0);
   }

   public ActionableCardView(Context context, AttributeSet attrs, int defStyle)
   {
      super(context, attrs, defStyle);
      LayoutInflater inflater = LayoutInflater.from(context);
      inflater.inflate(R.layout.google_action_card, this);

      mContentContainer = (ViewGroup) findViewById(R.id.cardContent);
      mActionContainer = (LinearLayout) findViewById(R.id.cardActions);

      // This runs from the constructor, so an override executes before the subclass constructor
      // body has assigned its own fields.
      updateContentMarginsForParams(mContentContainer.getLayoutParams());

      mProgressIndicator = (SimpleAssetImageView) findViewById(R.id.progressIndicator);

      // A return value of 0 means no subclass content is inflated into the container.
      if (getLayoutResourceId() != 0)
      {
         inflater.inflate(getLayoutResourceId(), mContentContainer);
      }

      // isClickable is read only once, here; an override returning true makes the whole content
      // area forward taps to onCardClicked.
      if (isClickable())
      {
         mContentContainer.setOnClickListener(new OnClickListener()
         {
            @Override
            public void onClick(View view)
            {
               onCardClicked();
            }
         });
      }

      if (mPendingUpdateActions)
      {
         updateActionUI();
      }
   }

   protected abstract int getLayoutResourceId();

   protected void updateContentMarginsForParams(ViewGroup.LayoutParams params)
   {
      // Layout params of any other type are left without margins.
      if (params instanceof MarginLayoutParams)
      {
         MarginLayoutParams marginParams = (MarginLayoutParams) params;
         final int margin = getContext().getResources().getDimensionPixelOffset(R.dimen.card_action_content_margin);
         marginParams.setMargins(margin, margin, margin, margin);
      }
   }

   public void addAction(Action action)
   {
      mActions.add(action);

      updateActionUI();
   }

   public void setAction(Action action)
   {
      // Both branches end in updateActionUI, so the row is rebuilt for the single action or hidden
      // when the action is null.
      mActions.clear();
      if (action != null)
      {
         addAction(action);
      }
      else
      {
         clearActions();
      }
   }

   public void clearActions()
   {
      mActions.clear();
      updateActionUI();
   }

   private void updateActionUI()
   {
      if (mActionContainer == null || getContext() == null)
      {
         mPendingUpdateActions = true;
         return;
      }
      
      // Old buttons are removed on each call, so the whole row is rebuilt from mActions rather
      // than appended to.
      mActionContainer.removeAllViews();
      if (mActions == null || mActions.isEmpty())
      {
         mActionContainer.setVisibility(View.GONE);
      }
      else
      {
         // The inflater is created on the first non-empty rebuild and reused for every later one.
         if (mLayoutInflater == null)
         {
            mLayoutInflater = LayoutInflater.from(getContext());
         }
         mActionContainer.setVisibility(View.VISIBLE);
         for (Action action : mActions)
         {
            mActionContainer.addView(createActionUI(action));
         }
      }
      mPendingUpdateActions = false;
   }

   private View createActionUI(Action action)
   {
      final View actionView = mLayoutInflater.inflate(R.layout.card_action, mActionContainer, false);
      final TextView labelView = (TextView) actionView.findViewById(R.id.cardActionLabel);
      final TextView infoView = (TextView) actionView.findViewById(R.id.cardActionInfo);
      final Button actionBtn = (Button) actionView.findViewById(R.id.cardActionBtn);

      // A string resource id above 0 takes precedence; otherwise the plain name is shown.
      if (action.getNameResId() > 0)
      {
         labelView.setText(action.getNameResId());
      }
      else
      {
         labelView.setText(action.getName());
      }
      String actionInfo = action.getInfo();
      // The info line is made visible only when there is text; for null or empty info it keeps the
      // state the layout gives it.
      if (!TextUtils.isEmpty(actionInfo))
      {
         infoView.setVisibility(View.VISIBLE);
         infoView.setText(actionInfo);
      }

      // The Action's own listener is attached directly, so the card adds no handling of its own to
      // the button.
      actionBtn.setOnClickListener(action.getClickAction());

      return actionView;
   }

   public void showProgress()
   {
      if (mProgressIndicator != null)
      {
         mProgressIndicator.setVisibility(VISIBLE);
         mProgressIndicator.showProgress();
         mProgressIndicator.setClickable(true);
      }
   }

   public void hideProgress()
   {
      if (mProgressIndicator != null)
      {
         mProgressIndicator.hideProgress();
         mProgressIndicator.setVisibility(GONE);
         mProgressIndicator.setClickable(false);
      }
   }

   public void setCardVerified(boolean isVerified)
   {
      this.mVerified = isVerified;
      // Unlike showProgress, this only toggles visibility; it neither calls showProgress on the
      // indicator nor changes its clickability.
      if (!mVerified)
      {
         mProgressIndicator.setVisibility(VISIBLE);
      }
      else
      {
         mProgressIndicator.setVisibility(GONE);
      }
   }

   public boolean isVerified()
   {
      return this.mVerified;
   }

   @Override
   public void onCardClicked()
   {
      if (!isVerified())
      {
         FragmentManager fm = null;
         // Only a FragmentActivity context can host the dialogs; with any other context a click
         // does nothing.
         if (getContext() instanceof FragmentActivity)
         {
            fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
         }
         if (fm != null)
         {
            // An account with a preferred email gets the resend dialog; without one it gets
            // VerificationNeedEmailDialog, each under a tag read from string resources.
            if (ElrenoProxy.getInstance().getAccountManager().getAccount().hasPreferredEmail())
            {
               ResendVerificationDialogFragment.newInstance().show(fm, getContext().getString(R.string.user_resend_verification_dialog_tag));
            }
            else
            {
               VerificationNeedEmailDialog.newInstance().show(fm, getContext().getString(R.string.user_verification_email_dialog_tag));
            }
         }
      }
   }
}
