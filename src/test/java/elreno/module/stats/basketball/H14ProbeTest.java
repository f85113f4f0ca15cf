package elreno.module.stats.basketball;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import elreno.ElrenoProxy;
import elreno.StartApp;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h1600dp")
public class H14ProbeTest
{
    static void dump(android.view.View v, String ind)
    {
        String extra = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        if (v.getClass().getName().contains("Card") || v.getClass().getName().contains("Scoreboard") || v instanceof android.widget.TextView || ind.length() < 40)
            System.out.println("D " + ind + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.isShown() + extra);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                dump(((android.view.ViewGroup) v).getChildAt(i), ind + " ");
    }

    static <T> T find(android.view.View v, Class<T> type)
    {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
            {
                T t = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    static void shot(android.view.View root, String name) throws Exception
    {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        java.io.File file = new java.io.File("target/screens/" + name + ".png");
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void probe() throws Exception
    {
        ElrenoProxy.getInstance().getSettings().setApplicationFirstLaunch(false);
        java.util.List<Activity> screens = StartApp.launch(3);
        Activity home = screens.get(screens.size() - 1);
        StartApp.settle(4000);
        System.out.println("H14 " + StartApp.describe(home));
        dump(home.getWindow().getDecorView(), "");
        StartApp.screenshot(home, "h14-home");
        android.support.v7.widget.RecyclerView rv = find(home.getWindow().getDecorView(), android.support.v7.widget.RecyclerView.class);
        if (rv != null)
        {
            for (int pos = 0; pos < rv.getAdapter().getItemCount(); pos++)
            {
                rv.scrollToPosition(pos);
                StartApp.settle(1500);
                android.support.v7.widget.RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
                if (h != null)
                {
                    System.out.println("H14 card " + pos + " " + h.itemView.getClass().getSimpleName() + " " + StartApp.texts(h.itemView));
                    shot(h.itemView, "h14-card" + pos);
                }
            }
        }
        String[] types = System.getProperty("h14.types", "STATS_GAMECAST").split(",");
        for (String type : types)
        {
            try
            {
                Activity gk = StartApp.start(new Intent("com.melrera.elreno.jazz." + type));
                Intent next = StartApp.waitForStartedActivity(gk, 5000);
                System.out.println("H14 " + type + " -> " + next);
                Activity screen = StartApp.start(next);
                StartApp.settle(3000);
                System.out.println("H14 " + StartApp.describe(screen));
                StartApp.screenshot(screen, "h14-" + type);
                stub.service.WebServiceStandIn si = stub.service.WebServiceStandIn.start(Integer.getInteger("standin.port", 8089));
                java.util.List<String> rq = si.requests();
                for (String line : rq.subList(Math.max(0, rq.size() - 40), rq.size())) System.out.println("REQ " + line);
            }
            catch (Throwable t)
            {
                System.out.println("H14 " + type + " FAILED");
                t.printStackTrace(System.out);
            }
        }
    }
}
