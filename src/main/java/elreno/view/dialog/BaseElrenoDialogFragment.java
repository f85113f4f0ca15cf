/*
 * Base dialog fragment that gives subclasses a child progress dialog, status toasts and a validity
 * check. mAfterSaveInstanceState is set in onSaveInstanceState and cleared in onResume, and
 * isValid reads it so callers can skip UI work between those two calls. showProgress and
 * hideProgress share mProgressDialog, which is shown through the child fragment manager that
 * onDetach clears by reflection. cancel hides that progress dialog before it cancels the
 * fragment's own dialog.
 */
package elreno.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

import elreno.ElrenoProxy;
import elreno.view.CustomProgressDialogFragment;
import elreno.view.StatusToast;

public class BaseElrenoDialogFragment extends DialogFragment
{
   /**
    * Handle on the support Fragment's private child-manager field, looked up once for the class;
    * it stays null if the field is not found, and onDetach then does nothing extra.
    */
   private static final Field sChildFragmentManagerField;

   /**
    * True from onSaveInstanceState until the next onResume; while it is true, isValid returns
    * false.
    */
   private boolean mAfterSaveInstanceState;

   /**
    * Progress dialog shown as a child fragment
    */
   private CustomProgressDialogFragment mProgressDialog;

   static
   {
      Field f = null;
      try
      {
         f = Fragment.class.getDeclaredField("mChildFragmentManager");
         f.setAccessible(true);
      }
      catch (NoSuchFieldException e)
      {
         e.printStackTrace();
      }
      sChildFragmentManagerField = f;
   }

   @Override
   public void onDetach()
   {
      super.onDetach();

      if (sChildFragmentManagerField != null)
      {
         try
         {
            // With the field nulled, a later getChildFragmentManager call after reattaching builds
            // a new child manager instead of keeping the one tied to the detached host.
            sChildFragmentManagerField.set(this, null);
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
      }
   }

   /**
    * Show the progress bar
    */
   public void showProgress()
   {
      // Any dialog still held is dismissed before its reference is replaced, so hideProgress
      // dismisses the only one on screen.
      if (mProgressDialog != null)
      {
         mProgressDialog.dismiss();
      }
      mProgressDialog = new CustomProgressDialogFragment();
      // Every progress dialog this fragment shows uses this same fixed tag in the child manager.
      mProgressDialog.show(getChildFragmentManager(), "dialogChildFragment");
   }

   /**
    * Hide the progress bar
    */
   public void hideProgress()
   {
      if (mProgressDialog != null)
      {
         mProgressDialog.dismiss();
      }
   }

   public void showStatusError(String message)
   {
      // All six status methods route through StatusToast with the application context from
      // ElrenoProxy, so none of them depends on this fragment being attached to an activity.
      StatusToast.showError(ElrenoProxy.getInstance().getApplicationContext(), message);
   }

   public void showStatusError(int resId)
   {
      StatusToast.showError(ElrenoProxy.getInstance().getApplicationContext(), resId);
   }

   public void showStatusInfo(String message)
   {
      StatusToast.showInfo(ElrenoProxy.getInstance().getApplicationContext(), message);
   }

   public void showStatusInfo(int resId)
   {
      StatusToast.showInfo(ElrenoProxy.getInstance().getApplicationContext(), resId);
   }

   public void showStatusSuccess(String message)
   {
      StatusToast.showSuccess(ElrenoProxy.getInstance().getApplicationContext(), message);
   }

   public void showStatusSuccess(int resId)
   {
      StatusToast.showSuccess(ElrenoProxy.getInstance().getApplicationContext(), resId);
   }

   /**
    * Shows this dialog as show() does, but also once the host's state was saved, as for a
    * service reply that arrives while the user is away from the screen.
    */
   public void showAllowingStateLoss(FragmentManager manager, String tag)
   {
      manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
   }

   protected void showKeyboard(View view)
   {
      // getActivity() is null once the fragment is detached, so this must only be called while
      // attached.
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.showSoftInput(view, 0);
   }

   public void onResume()
   {
      super.onResume();
      mAfterSaveInstanceState = false;
   }

   public void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      mAfterSaveInstanceState = true;
   }

   public boolean isValid()
   {
      // All five checks must hold. For example, after the host saved its state but before it
      // resumes, this returns false even though the view still exists.
      return getActivity() != null
         && getFragmentManager() != null
         && !mAfterSaveInstanceState
         && getView() != null
         && isAdded();
   }

   public void cancel()
   {
      // The progress child is hidden first. getDialog() is null when this fragment has no dialog
      // of its own, and in that case the cancel step is skipped.
      hideProgress();
      if (getDialog() != null)
      {
         getDialog().cancel();
      }
   }
}
