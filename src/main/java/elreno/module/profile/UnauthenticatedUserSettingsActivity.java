/*
 * Shows settings for a signed-out user: a push-notification switch and a sign-in menu action. The
 * switch starts checked when a push registration id is stored, and toggling it asks the push
 * manager to opt in or out while a progress indicator shows. On failure the switch is flipped back
 * without re-entering the listener, so it returns to its prior state. Sign-in opens the sign-in
 * selection screen with the home intent attached as an extra.
 */
package elreno.module.profile;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.enums.ConfigFeatureTypeCode;

import java.util.concurrent.Callable;

import elreno.OS;
import elreno.ElrenoProxy;
import elreno.manager.ModuleManager;
import elreno.manager.PushManager;
import elreno.module.ModuleActivity;
import elreno.module.auth.SignInSelectionActivity;

/**
 * A class to display the unauthenticated user settings. This menu will be
 * displayed within the app settings if the user isn't logged in.<br/>
 *
 */
@SuppressWarnings("deprecation")
public class UnauthenticatedUserSettingsActivity extends ModuleActivity
        implements CompoundButton.OnCheckedChangeListener {

    /**
     * Found in onCreate; onPostCreate and the toggle handler use it afterwards.
     */
    private Switch mSettingsPushSwitch;

    @Override
    public int getContentResourceID() {
        return R.layout.unauth_user_settings_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSettingsPushSwitch = (Switch) findViewById(R.id.settingsPushSwitch);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The thumb drawable getter exists only from API 16, hence the guard; when a thumb is
        // present it is tinted with the call-to-action highlight color.
        if (OS.hasJellyBeanLevel16()) {
            StateListDrawable thumb = (StateListDrawable) mSettingsPushSwitch.getThumbDrawable();
            if (thumb != null) {
                thumb.setColorFilter(getResources().getColor(R.color.call_to_action_full_highlight), PorterDuff.Mode.SRC_IN);
            }
        }

        // A null or empty stored registration id leaves the switch unchecked. The listener is
        // attached only afterwards, so this initial setChecked does not start an opt-in or
        // opt-out.
        mSettingsPushSwitch.setChecked(!TextUtils.isEmpty(ElrenoProxy.getInstance().getSettings().getPushRegistrationId()));
        mSettingsPushSwitch.setOnCheckedChangeListener(this);

        this.checkPlayServices();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sign_in_menu, menu);
        // The sign-in item is enabled explicitly, and the base class's result is what the method
        // returns.
        menu.findItem(R.id.signIn).setEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.signIn) {
            signInSelected();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void signInSelected() {
        // The extra under "AuthenticatedIntent" carries the intent for the HOME side-navigation
        // feature.
        startActivity(new Intent(this, SignInSelectionActivity.class)
                .putExtra("AuthenticatedIntent", ModuleManager.getIntentForSideNavType(ConfigFeatureTypeCode.HOME)));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {

        // Reacts only to the push switch; isChecked is final so the failure callback can restore
        // the opposite value.
        if (buttonView.getId() == mSettingsPushSwitch.getId()) {
            PushManager pushManager = ElrenoProxy.getInstance().getPushManager();

            Callable<Boolean> success = new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    hideProgress();
                    showStatusSuccess(R.string.profile_update_success);
                    return null;
                }
            };
            Callable<Boolean> fail = new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    hideProgress();
                    showStatusError(R.string.status_msg_generic_error);

                    // The listener is detached while reverting so setChecked(!isChecked) does not
                    // fire another opt-in or opt-out, then reattached.
                    if (mSettingsPushSwitch != null) {
                        mSettingsPushSwitch.setOnCheckedChangeListener(null);
                        mSettingsPushSwitch.setChecked(!isChecked);
                        mSettingsPushSwitch.setOnCheckedChangeListener(UnauthenticatedUserSettingsActivity.this);
                    }
                    return null;
                }
            };
            showProgress();
            // Opting in passes no registration id; opting out passes the id currently stored in
            // settings. Both paths use the same success and failure callbacks.
            if (isChecked) {
                pushManager.optIn(null, success, fail);
            } else {
                pushManager.optOut(ElrenoProxy.getInstance().getSettings().getPushRegistrationId(), success, fail);
            }

        }
    }

}
