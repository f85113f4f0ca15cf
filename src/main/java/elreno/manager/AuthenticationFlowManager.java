package elreno.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.organization.OrganizationRelationship;

import elreno.ElrenoProxy;
import elreno.module.auth.PartialAccountCreatedActivity;
import elreno.module.auth.dialog.FacebookEmailOptDialogFragment;
import elreno.module.multisport.core.MultisportFavoritesListActivity;
import elreno.task.RemoteCountdownTaskCallback;
import elreno.task.TaskError;
import elreno.util.MultisportUtil;
import elreno.view.StatusToast;

/**
 * Decides where to go once the account has loaded after sign-in: to completing a partial account,
 * to choosing sports in multisport, or to the screen that was waiting for authentication.
 */
public class AuthenticationFlowManager {

    private Intent mAuthenticatedIntent;

    public AuthenticationFlowManager() {
    }

    /**
     * The screen to open once the flow finishes.
     */
    public void setAuthenticatedIntent(Intent intent) {
        mAuthenticatedIntent = intent;
    }

    /**
     * With checkPartialAccount, an account without an email is first sent to
     * PartialAccountCreatedActivity, which calls this again without the check; a Facebook account
     * with an email that is not opted in is first asked for email updates, and the flow goes on
     * without the check once that dialog is dismissed. In multisport, an
     * account without a default sport goes to choosing its sports, and one with a default sport
     * has that sport's data loaded before the flow finishes.
     */
    public void authenticationComplete(final Activity activity, boolean checkPartialAccount) {
        Account account = ElrenoProxy.getInstance().getAccountManager().getAccount();

        if (checkPartialAccount && TextUtils.isEmpty(account.getVisibleEmail())) {
            activity.startActivity(new Intent(activity, PartialAccountCreatedActivity.class));
        } else if (checkPartialAccount && account.hasFacebook() && !account.optedIn) {
            FacebookEmailOptDialogFragment.newInstance(account.clone(), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    authenticationComplete(activity, false);
                }
            }).show(((FragmentActivity) activity).getSupportFragmentManager(), "facebookEmailOpt");
        } else if (ElrenoProxy.getInstance().isMultisport()) {
            OrganizationRelationship defaultSport = MultisportUtil.getDefaultSport(account);
            if (defaultSport == null) {
                activity.startActivity(new Intent(activity, MultisportFavoritesListActivity.class));
            } else {
                ElrenoProxy.getInstance().initGlobalElrenoData(defaultSport.mnemonic, new RemoteCountdownTaskCallback() {
                    @Override
                    protected void onCountdownComplete() {
                        finishAuthenticationFlow(activity);
                    }

                    @Override
                    protected void onError(TaskError error) {
                        StatusToast.showError(activity, R.string.status_msg_generic_error);
                    }
                });
            }
        } else {
            finishAuthenticationFlow(activity);
        }
    }

    /**
     * Opens the authenticated screen in a new task, which closes the sign-in screens behind it.
     */
    public void finishAuthenticationFlow(Activity activity) {
        mAuthenticatedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(mAuthenticatedIntent);
        activity.finish();
    }
}
