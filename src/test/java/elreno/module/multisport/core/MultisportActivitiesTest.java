/*
 * Opens the multisport screens for a brand that is not multisport and checks that their lists are
 * empty and their next or done action stays disabled. The skip-signin and favourites screens are
 * opened after a plain launch, while the default list is opened after signing in with an email
 * account, whose favourites it shows.
 */
package elreno.module.multisport.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.melrera.jazz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import elreno.ElrenoProxy;
import elreno.StartApp;
import elreno.module.dimension.Signed;

/** This brand has no sub-organizations, so the multisport screens open with nothing to choose. */
@RunWith(RobolectricTestRunner.class)
public class MultisportActivitiesTest
{
    @Test
    public void skipSigninAndFavoritesOpenWithoutSportsForThisBrand()
    {
        StartApp.launch(2);
        // The brand's configuration reports no multisport support.
        assertFalse(ElrenoProxy.getInstance().isMultisport());

        Activity skip = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), MultisportSkipSigninActivity.class));
        // With no sports to choose from, the adapter is empty.
        assertEquals(0, ((ListView) skip.findViewById(R.id.list)).getAdapter().getCount());

        Activity favorites = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), MultisportFavoritesListActivity.class));
        List<String> texts = StartApp.texts(favorites.getWindow().getDecorView());
        assertTrue(texts.contains("Choose your favorite sports"));
        assertTrue(texts.contains("All sports"));
        // With no sport chosen, the next action is disabled.
        assertFalse(shadowOf(favorites).getOptionsMenu().findItem(R.id.actionNext).isEnabled());
    }

    @Test
    public void defaultListOpensWithTheAccountsFavoritesWhichThisBrandLacks()
    {
        // The default list starts from a signed-in account's favourites, which are empty for this
        // brand.
        Signed.home("fan@example.com", "jazz1234");

        Activity defaults = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), MultisportDefaultListActivity.class));
        assertEquals(0, ((ListView) defaults.findViewById(R.id.list)).getAdapter().getCount());
        // Done stays disabled with an empty list.
        assertFalse(shadowOf(defaults).getOptionsMenu().findItem(R.id.actionDone).isEnabled());
    }
}
