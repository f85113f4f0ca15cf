package elreno.module.dimension;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import elreno.StartApp;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploreH16Test
{
    static RecyclerView find(View v)
    {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                RecyclerView r = find(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        return null;
    }

    @Test
    public void explore() throws Exception
    {
        Activity home = Signed.home("fan@example.com", "jazz1234");
        StartApp.settle(2000);
        System.out.println("HOME " + StartApp.describe(home));
        RecyclerView rv = find(home.getWindow().getDecorView());
        System.out.println("count " + rv.getAdapter().getItemCount());
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
        {
            rv.scrollToPosition(i);
            StartApp.settle(100);
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            System.out.println(i + " " + (h == null ? null : h.itemView.getClass().getSimpleName() + " " + StartApp.texts(h.itemView)));
        }
    }
}
