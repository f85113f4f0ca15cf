/*
 * Decides whether the module requested by the launching intent may open now. It reads the type
 * from the intent and looks up its menu feature. It lets the user through if the user is
 * authenticated and verified, or if the feature is unknown or does not require authentication.
 * Otherwise it sends the user to ValidationRequiredActivity with the type, a root flag and the
 * original extras. Every path starts one activity and then calls finish(), so this screen never
 * stays on the back stack.
 */
package elreno.module.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.ConfigValue;
import com.melrera.elreno.fan360.enums.ConfigFeatureTypeCode;
import com.melrera.elreno.fan360.menu.MenuFeature;

import elreno.ElrenoProxy;
import elreno.manager.ModuleManager;

/**
 * Role is to figure out if the destination is authorized.  If so then start that module with the appropriate intent. If not, hand the user off to ValidationRequiredActivity to handle.
 */
public class GatekeeperActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ConfigFeatureTypeCode mType = ModuleManager.getTypeFromIntent(getIntent());

        // A launch whose intent yields no type has nothing to route to, so it fails at once
        // instead of opening an arbitrary screen.
        if (mType == null) {
            throw new UnsupportedOperationException("Never call PassActivity with an explicit intent.");
        }

        MenuFeature menuFeature = ElrenoProxy.getInstance().getModuleManager().getDrawerMenuItemForType(mType);

        // Both checks must pass; an authenticated but unverified user falls through to the
        // per-feature check below.
        if (ElrenoProxy.getInstance().getAuthenticationManager().isAuthenticated() && ElrenoProxy.getInstance().getAccountManager().isVerified()) {
            allowThrough(menuFeature);
        } else {
            // A null feature is let through too; getExplicitIntentForSideNavType then falls back
            // to the type in the intent.
            if (menuFeature == null || !menuFeature.requiresAuthentication) {
                allowThrough(menuFeature);
            } else {
                Intent i = new Intent(this, ValidationRequiredActivity.class);
                i.putExtra("mType", mType);
                i.putExtra("isRoot", true);
                if (getIntent() != null && getIntent().getExtras() != null) {
                    // Incoming extras are copied after mType and isRoot, so incoming keys with
                    // those names replace the values set above.
                    i.putExtras(getIntent().getExtras());
                }
                startActivity(i);
                finish();
            }
        }
    }

    private void allowThrough(MenuFeature menuFeature) {
        startActivity(getExplicitIntentForSideNavType(menuFeature));
        finish();
    }

    public Intent getExplicitIntentForSideNavType(MenuFeature menuFeature) {
        // With no feature, the type is read from the launching intent again, which onCreate has
        // already checked is not null.
        Intent intent = ModuleManager.getIntentForSideNavType(menuFeature != null ? menuFeature.key : ModuleManager.getTypeFromIntent(getIntent()));
        // Appends a string resource to the action from getIntentForSideNavType, so the started
        // intent carries the authorized form of the action.
        intent.setAction(intent.getAction() + getString(R.string.authorized_intent_suffix));
        intent.putExtra("isRoot", true);
        // Clears the current task so the target module becomes its root, which matches the isRoot
        // extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Copied after isRoot, so an incoming isRoot extra wins over true.
        if (getIntent() != null && getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        // Config values are added last and replace any extra with the same key. Entries lacking a
        // key are skipped.
        if (menuFeature != null && menuFeature.configValues != null) {
            for (ConfigValue configValue : menuFeature.configValues) {
                if (configValue.configKey != null && configValue.configKey.key != null) {
                    intent.putExtra(configValue.configKey.key.toString(), configValue.configValue);
                }
            }
        }
        return intent;
    }

}
