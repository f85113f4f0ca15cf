package elreno.module.dimension;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.account.AuthenticationConnectionRequest;
import com.melrera.elreno.fan360.account.AuthenticationRequest;
import com.melrera.elreno.fan360.account.User;
import com.melrera.elreno.fan360.account.Username;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.AccountConnectionTokenProviderTypeCode;
import com.melrera.elreno.fan360.enums.UsernameTypeCode;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import elreno.ElrenoProxy;
import elreno.StartApp;
import elreno.manager.AuthenticationManager;
import elreno.module.auth.PartialAccountCreatedActivity;
import elreno.module.home.NewBrandHomeActivity;
import stub.service.WebServiceStandIn;

/**
 * Starts the app from its launcher activity, signs in on the sign-in screen through the app's
 * AuthenticationManager (as its sign-in screens do) and follows the app to its home screen; finds
 * home cards and waits for the app's background work.
 */
public class Signed
{
    private static final AtomicInteger NEXT = new AtomicInteger();

    /** The email of the account newAccountHome made last. */
    public static String email;

    public static WebServiceStandIn standIn()
    {
        return WebServiceStandIn.start(Integer.getInteger("standin.port", 8089));
    }

    /** Signs in with an email account and returns the home activity the app opens. */
    public static Activity home(String email, String password)
    {
        Activity startup = StartApp.launch(2).get(0);
        signIn(email, password);
        return followHome(startup);
    }

    /** Registers a new email account (verified when asked, as following the emailed link does), signs in and returns home. */
    public static Activity newAccountHome(boolean verified)
    {
        Activity startup = StartApp.launch(2).get(0);
        email = "h16-" + System.nanoTime() + "-" + NEXT.incrementAndGet() + "@example.com";
        Account account = new Account();
        account.givenName = "Casey";
        account.surname = "Note";
        account.user = new User();
        account.user.usernames = new ArrayList<Username>();
        Username username = new Username();
        username.userName = email;
        username.type = new ReferenceTerm<UsernameTypeCode>(UsernameTypeCode.EMAIL);
        account.user.usernames.add(username);
        account.user.secret = "secret99";
        final AuthenticationManager auth = ElrenoProxy.getInstance().getAuthenticationManager();
        auth.createAccount(account, null, false);
        until(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return auth.isAuthenticated();
            }
        });
        if (verified)
        {
            standIn().verifyEmail(email);
        }
        signIn(email, "secret99");
        return followHome(startup);
    }

    /**
     * Signs in on the sign-in screen with a new Facebook identity (an account without an email),
     * skips adding the missing email with back and returns home.
     */
    public static Activity facebookHome()
    {
        Activity signIn = StartApp.launch(2).get(1);
        AuthenticationConnectionRequest request = new AuthenticationConnectionRequest();
        request.tokenProvider = new ReferenceTerm<AccountConnectionTokenProviderTypeCode>(AccountConnectionTokenProviderTypeCode.FACEBOOK);
        request.token = "h16-fb-" + System.nanoTime();
        ElrenoProxy.getInstance().getAuthenticationManager().authenticateConnection(request, null);
        Activity partial = StartApp.start(StartApp.waitForStartedActivity(signIn, 10000));
        assertTrue(partial instanceof PartialAccountCreatedActivity);
        partial.onBackPressed();
        return followHome(partial);
    }

    private static void signIn(String email, String password)
    {
        AuthenticationRequest request = new AuthenticationRequest();
        request.username = email;
        request.secret = password;
        ElrenoProxy.getInstance().getAuthenticationManager().authenticateAccount(request, null);
    }

    /** Startup opens HOME through the gatekeeper once the account has loaded. */
    private static Activity followHome(Activity startup)
    {
        Activity current = startup;
        for (int i = 0; i < 4 && !(current instanceof NewBrandHomeActivity); i++)
        {
            Intent next = StartApp.waitForStartedActivity(current, 10000);
            current = StartApp.start(next);
        }
        return current;
    }

    /** The home card whose texts include the given text, scrolled into view. */
    public static View card(Activity home, String text)
    {
        View card = findCard(home, text);
        if (card == null)
        {
            throw new AssertionError("No home card shows " + text);
        }
        return card;
    }

    /** The home card whose texts include the given text, or null. */
    public static View findCard(Activity home, String text)
    {
        RecyclerView list = (RecyclerView) home.findViewById(com.melrera.elreno.core.R.id.recyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
        {
            list.scrollToPosition(i);
            StartApp.settle(50);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && StartApp.texts(holder.itemView).contains(text))
            {
                return holder.itemView;
            }
        }
        return null;
    }

    /** Taps a view and returns the activity it starts. */
    public static Activity open(Activity from, View tap)
    {
        tap.performClick();
        Intent next = StartApp.waitForStartedActivity(from, 5000);
        assertTrue("nothing started", next != null);
        return StartApp.start(next);
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    /** Taps the form's send item and returns the toast it shows. */
    public static String send(Activity form)
    {
        ShadowToast.reset();
        shadowOf(form).clickMenuItem(com.melrera.elreno.core.R.id.send);
        until(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return ShadowToast.getLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    public static void until(Callable<Boolean> condition)
    {
        long end = System.currentTimeMillis() + 10000;
        try
        {
            while (!condition.call())
            {
                if (System.currentTimeMillis() > end)
                {
                    throw new AssertionError("timed out");
                }
                StartApp.settle(50);
            }
        }
        catch (AssertionError e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for a new shown dialog whose texts include the given text and returns it. */
    public static Dialog dialog(final String text)
    {
        until(new Callable<Boolean>()
        {
            public Boolean call()
            {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && texts(d).contains(text);
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    public static List<String> texts(Dialog dialog)
    {
        return StartApp.texts(dialog.getWindow().getDecorView());
    }

    /** Waits until the stand-in has received a request line starting with the prefix. */
    public static void received(final String prefix)
    {
        until(new Callable<Boolean>()
        {
            public Boolean call()
            {
                for (String line : standIn().requests())
                {
                    if (line.startsWith(prefix))
                    {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
