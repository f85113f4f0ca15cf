package elreno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import elreno.module.main.StartupActivity;
import stub.service.WebServiceStandIn;

/**
 * The host's part of a phone: starts the web-service stand-in, lets Robolectric create the manifest's
 * application, starts the launcher activity, runs the main looper, follows each activity the app starts,
 * and prints and draws each screen into target/screens/. Run it with the README's start command; the
 * tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    private static final List<Activity> sShown = new ArrayList<Activity>();

    @Test
    public void start() throws Exception
    {
        List<Activity> screens = launch(Integer.getInteger("start.screens", 4));
        for (int i = 0; i < screens.size(); i++)
        {
            System.out.println(describe(screens.get(i)));
            System.out.println("  -> " + screenshot(screens.get(i), "screen" + (i + 1)));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
        {
            System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()));
        }
    }

    /** Starts the stand-in and the launcher activity, then follows at most max started activities. */
    public static List<Activity> launch(int max)
    {
        closeEarlierRuns();
        WebServiceStandIn standIn = WebServiceStandIn.start(Integer.getInteger("standin.port", 8089));
        if (standIn.getPort() != 8089)
        {
            // The app's resources name port 8089; another port is set the way the debug settings do.
            ElrenoProxy.getInstance().getSettings().setFan360CoreURL(standIn.getCoreUrl());
            ElrenoProxy.getInstance().getSettings().setFan360ContentURL(standIn.getContentUrl());
        }
        // twitter4j reads the URLs of its OAuth steps from system properties: the run points them at the stand-in.
        String oauth = standIn.getBaseUrl() + "oauth/";
        System.setProperty("twitter4j.oauth.requestTokenURL", oauth + "request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", oauth + "authorize");
        System.setProperty("twitter4j.oauth.authenticationURL", oauth + "authenticate");
        System.setProperty("twitter4j.oauth.accessTokenURL", oauth + "access_token");
        List<Activity> screens = new ArrayList<Activity>();
        Activity current = Robolectric.buildActivity(StartupActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        sShown.add(current);
        screens.add(current);
        while (screens.size() < max)
        {
            Intent next = waitForStartedActivity(current, 10000);
            if (next == null)
            {
                break;
            }
            // Like a phone, pause the screen that is left (StartupActivity drops its sign-in listener then).
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(current);
            current = start(next);
            screens.add(current);
        }
        return screens;
    }

    /**
     * Takes the windows of activities that an earlier test's app left behind off the screen, as the end of
     * that app's process would: otherwise their frames are still drawn, against this run's data.
     */
    private static void closeEarlierRuns()
    {
        for (Iterator<Activity> it = sShown.iterator(); it.hasNext(); )
        {
            Activity activity = it.next();
            if (activity.getApplication() != RuntimeEnvironment.getApplication())
            {
                View decor = activity.getWindow().peekDecorView();
                if (decor != null && decor.isAttachedToWindow())
                {
                    try
                    {
                        activity.getWindowManager().removeViewImmediate(decor);
                    }
                    catch (IllegalStateException e)
                    {
                        // Its pending frame went with the earlier test's looper, which Robolectric has reset.
                    }
                }
                it.remove();
            }
        }
    }

    /** Creates, starts and resumes the activity an intent names, resolving implicit intents through the manifest. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent)
    {
        if (intent.getComponent() == null)
        {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null)
            {
                throw new IllegalStateException("No activity answers " + intent);
            }
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        closeEarlierRuns();
        try
        {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            sShown.add(activity);
            settle(300);
            return activity;
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper while background work (HTTP calls) finishes, until an activity is started or time runs out. */
    public static Intent waitForStartedActivity(Activity from, long millis)
    {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end)
        {
            settle(50);
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null)
            {
                return next;
            }
        }
        return null;
    }

    /** Runs the main looper for about the given time, so that callbacks from background threads arrive. */
    public static void settle(long millis)
    {
        long end = System.currentTimeMillis() + millis;
        do
        {
            shadowOf(Looper.getMainLooper()).idle();
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return;
            }
        }
        while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity class, its title and its visible texts. */
    public static String describe(Activity activity)
    {
        return activity.getClass().getName() + " | title: " + activity.getTitle()
                + " | texts: " + texts(activity.getWindow().getDecorView());
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View root)
    {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out)
    {
        if (!view.isShown())
        {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into target/screens/NAME.png and returns the file. */
    public static File screenshot(Activity activity, String name) throws Exception
    {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        finally
        {
            out.close();
        }
        return file;
    }
}
