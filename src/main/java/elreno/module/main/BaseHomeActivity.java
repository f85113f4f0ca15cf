/*
 * Hosts the branded home fragment supplied by subclasses, shows a comment menu item around the
 * featured event, and runs the push notification opt-in flow when the activity is created.
 * onCreate works out whether the comment item is visible, swaps the fragment in under
 * HOME_FRAGMENT_TAG, and then either prompts for push opt-in or quietly refreshes an outdated
 * registration. onCreateOptionsMenu reads the visibility flag and stores the menu item that
 * onOptionsItemSelected compares against, so the menu must exist before selections are handled.
 * update() is passed on to the branded fragment when it is Updatable.
 */
package elreno.module.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.events.Event;

import java.util.concurrent.Callable;

import elreno.ElrenoProxy;
import elreno.domain.Updatable;
import elreno.manager.EventManager;
import elreno.manager.PushManager;
import elreno.module.ModuleActivity;
import elreno.module.dimension.card.ResendVerificationDialogFragment;
import elreno.module.dimension.card.VerificationNeedEmailDialog;
import elreno.module.dimension.comment.CommentFormActivity;
import elreno.util.NewEventUtil;

public abstract class BaseHomeActivity extends ModuleActivity {

  public static final String HOME_FRAGMENT_TAG = "homeFragment";

  private MenuItem mCommentMenuItem;
  /**
   * Computed in onCreate and read in onCreateOptionsMenu.
   */
  private boolean mCommentMenuVisible;

  @Override
  public int getContentResourceID() {
    return R.layout.base_home_layout;
  }

  public BaseHomeActivity() {
    super();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Comment visibility is computed only for authenticated users. It turns true when the featured
    // event is on its event day or current, and otherwise keeps its default of false.
    if (ElrenoProxy.getInstance().getAuthenticationManager().isAuthenticated()) {
      Event featuredEvent = null;
      final EventManager eventManager = ElrenoProxy.getInstance().getEventManager();

      if (eventManager != null) {
        featuredEvent = eventManager.getFeaturedEvent();
      }

      if (featuredEvent != null) {
        if (NewEventUtil.isEventDay(featuredEvent) || NewEventUtil.isCurrent(featuredEvent)) {
          mCommentMenuVisible = true;
        }
      } else {
        mCommentMenuVisible = false;
      }
    }

    Fragment brandHomePageFragment = getBrandedHomeFragment();

    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    // If the subclass returns null, the container is left untouched, but the empty transaction is
    // still committed.
    if(brandHomePageFragment != null) {
      transaction = transaction.replace(R.id.fragmentContainer, brandHomePageFragment, HOME_FRAGMENT_TAG);
    }
    transaction.commit();

    if (ElrenoProxy.getInstance().hasPush() && checkPlayServices()) {
      //Setup Push
      final PushManager manager = ElrenoProxy.getInstance().getPushManager();
      final String regId = ElrenoProxy.getInstance().getSettings().getPushRegistrationId();

      // An empty stored registration id with no recorded opt-out means the user has not chosen
      // yet, so the opt-in prompt appears; choosing the negative action or cancelling opts out.
      if (TextUtils.isEmpty(regId) && !ElrenoProxy.getInstance().getSettings().hasOptedOutPush()) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.push_opt_in_dialog_message)
            .setTitle(R.string.push_opt_in_dialog_title)
            .setNegativeButton(R.string.push_opt_out_action, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                // Passes an empty string, matching the empty stored registration id.
                manager.optOut("");
              }
            })
            .setPositiveButton(R.string.push_opt_in_action, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                // Progress stays visible until the success callable runs or the user picks No in
                // the failure dialog.
                showProgress();

                final Callable<Boolean> updateSuccess = new Callable<Boolean>() {
                  @Override
                  public Boolean call() throws Exception {
                    hideProgress();
                    showStatusSuccess(R.string.profile_update_success);
                    return true;
                  }
                };

                // The failure dialog is built before the first attempt so that failCallback can
                // show it. Its Yes button calls optIn again with the same callbacks, so each
                // further failure reopens the dialog. Its No button ends the attempt with an error
                // status and an opt-out.
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseHomeActivity.this);
                final AlertDialog failDialog = builder.setMessage(R.string.push_initial_opt_in_failed_dialog_message)
                    .setTitle(R.string.push_initial_opt_in_failed_dialog_title)
                    .create();

                final Callable<Boolean> failCallback = new Callable<Boolean>() {
                  @Override
                  public Boolean call() throws Exception {
                    failDialog.show();
                    return true;
                  }
                };

                failDialog.setButton(AlertDialog.BUTTON_POSITIVE, BaseHomeActivity.this.getString(R.string.dialog_positive_yes), new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    manager.optIn(regId, updateSuccess, failCallback);
                  }
                });
                failDialog.setButton(AlertDialog.BUTTON_NEGATIVE, BaseHomeActivity.this.getString(R.string.dialog_negative_no), new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    hideProgress();
                    showStatusError(R.string.push_initial_opt_in_failed);
                    manager.optOut(regId);
                  }
                });

                // The first attempt sends an empty id, since no registration id is stored at this
                // point.
                manager.optIn("", updateSuccess, failCallback);
              }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialogInterface) {
                // Dismissing the prompt without choosing counts as opting out.
                manager.optOut(regId);
              }
            })
            .create().show();
      } else if (!ElrenoProxy.getInstance().getSettings().hasOptedOutPush()) {
        // Device made it out of initial opt in.
        // need to check and see if we need to update registration
        if (manager.needsNewRegistrationId(regId)) {

          Callable<Boolean> optInFailed = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
              manager.optOut(regId);
              showStatusError(R.string.push_background_update_failed);
              return true;
            }
          };

          // No success callback is given here; on failure, optInFailed opts the device out and
          // shows an error status.
          manager.optIn(regId, null, optInFailed);
        }
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean consumed;

    // mCommentMenuItem is assigned in onCreateOptionsMenu, so this relies on the options menu
    // having been created first.
    if (item.getItemId() == mCommentMenuItem.getItemId()) {
      commentSelected();
      consumed = true;
    } else {
      consumed = super.onOptionsItemSelected(item);
    }

    return consumed;
  }

  /**
   * Verified accounts go straight to the comment form for the featured event. Unverified accounts
   * get a resend-verification dialog if a preferred email exists, and otherwise a dialog asking
   * for an email.
   */
  public void commentSelected() {
    if (ElrenoProxy.getInstance().getAccountManager().isVerified()) {
      startActivity(new Intent(this, CommentFormActivity.class).putExtra("mEventId", ElrenoProxy.getInstance().getEventManager().getFeaturedEvent().id));
    } else {
      if (ElrenoProxy.getInstance().getAccountManager().getAccount().hasPreferredEmail()) {
        ResendVerificationDialogFragment.newInstance().show(this.getSupportFragmentManager(), "Resend Verification Tag");
      } else {
        VerificationNeedEmailDialog.newInstance().show(this.getSupportFragmentManager(), "Need Email Tag");
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.comment_menu, menu);

    mCommentMenuItem = menu.findItem(R.id.comment);
    // Authentication is checked again here, so the item stays hidden if the user is not
    // authenticated when the menu is built.
    if (mCommentMenuVisible && ElrenoProxy.getInstance().getAuthenticationManager().isAuthenticated()) {
      mCommentMenuItem.setVisible(true);
    } else {
      mCommentMenuItem.setVisible(false);
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void update() {
    Fragment frag = getBrandedHomeFragment();
    // A null fragment fails the instanceof check, so nothing is updated.
    if (frag instanceof Updatable) {
      ((Updatable) frag).update();
    }
  }

  /**
   * Called from both onCreate and update().
   */
  public abstract Fragment getBrandedHomeFragment();
}
