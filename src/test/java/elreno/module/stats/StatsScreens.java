package elreno.module.stats;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import elreno.ElrenoProxy;
import elreno.StartApp;

/**
 * Opens the stats screens the way the app does: from its start (past the first launch) through
 * the gatekeeper intent the drawer sends, against the stand-in.
 */
public class StatsScreens
{
    /** Starts the app and returns its home screen. */
    public static Activity home()
    {
        ElrenoProxy.getInstance().getSettings().setApplicationFirstLaunch(false);
        List<Activity> screens = StartApp.launch(3);
        return screens.get(screens.size() - 1);
    }

    /** Starts the app, then opens the feature type through the gatekeeper. */
    public static Activity open(String type)
    {
        ElrenoProxy.getInstance().getSettings().setApplicationFirstLaunch(false);
        StartApp.launch(2);
        return follow(StartApp.start(new Intent("com.melrera.elreno.jazz." + type)));
    }

    /** Starts the activity the given one has started. */
    public static Activity follow(Activity from)
    {
        return StartApp.start(StartApp.waitForStartedActivity(from, 10000));
    }

    /** Runs the looper until the view shows the text, for at most ten seconds; returns its texts. */
    public static List<String> waitForText(View root, String text)
    {
        long end = System.currentTimeMillis() + 10000;
        while (!StartApp.texts(root).contains(text) && System.currentTimeMillis() < end)
        {
            StartApp.settle(100);
        }
        return StartApp.texts(root);
    }

    public static List<String> waitForText(Activity activity, String text)
    {
        return waitForText(activity.getWindow().getDecorView(), text);
    }

    /** The first view of the type under root, depth first. */
    public static <T> T find(View root, Class<T> type)
    {
        if (type.isInstance(root))
        {
            return type.cast(root);
        }
        if (root instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
            {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }
}
