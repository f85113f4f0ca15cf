/*
 * Displays the debug settings layout in a plain FragmentActivity with no further setup.
 */
package elreno.module.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.melrera.elreno.core.R;

public class DebugSettingsActivity extends FragmentActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.debug_settings_activity);
  }
}
