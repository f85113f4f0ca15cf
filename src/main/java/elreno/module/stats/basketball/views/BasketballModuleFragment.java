/*
 * Basketball module fragment that replaces the action bar's title area with a custom label.
 */
package elreno.module.stats.basketball.views;

import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.melrera.elreno.module.stats.basketball.R;

import elreno.module.BaseModuleFragment;

public class BasketballModuleFragment extends BaseModuleFragment {

    /**
     * Does nothing when getActionBar() returns null. Otherwise it turns on a custom view, drops
     * the logo and sets a transparent icon. It then inflates the basketball_actionbar layout,
     * shows the text in its actionBarText view, and installs that layout sized to wrap its content
     * and vertically centered.
     */
    public void updateActionBar(String text) {
        if(getActionBar() != null) {
            ActionBar actionBar = this.getActivity().getActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));

            View mView = getLayoutInflater(getArguments()).inflate(R.layout.basketball_actionbar, null);
            TextView actionBarText = (TextView)mView.findViewById(R.id.actionBarText);
            actionBarText.setText(text);

            actionBar.setCustomView(mView, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_VERTICAL));

        }
    }

}
