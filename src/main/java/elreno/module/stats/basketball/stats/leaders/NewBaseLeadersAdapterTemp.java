/*
 * Array adapter whose items are lists of leaders, one list per row, each shown in a leaders view
 * of the class passed in. getView reuses a recycled leaders view or creates one through the
 * class's public (Context) constructor. It takes the stat type from the row's first leader and
 * clears a view whose tag holds another type before setting the type and leaders. Rows that are
 * null or empty, or whose view can't be built, come back as a blank View.
 */
package elreno.module.stats.basketball.stats.leaders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.melrera.fan360.Leader;
import com.melrera.fan360.StatType;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.List;

import elreno.module.stats.core.views.NewBaseLeadersView;

public class NewBaseLeadersAdapterTemp<L extends Leader, T extends NewBaseLeadersView<L, ?>>
        extends ArrayAdapter<List<L>> {

    private T[] mViews;
    private Class<T> mClazz;

    public NewBaseLeadersAdapterTemp(Context context, int textViewResourceId, List<List<L>> objects, Class<T> clazz) {
        super(context, textViewResourceId, objects);
        // One slot per initial item, filled in getView with the view last used for that position.
        mViews = (T[])Array.newInstance(clazz, objects.size());
        mClazz = clazz;
    }

    @Override
    public View getView(int position, View usingView, ViewGroup parent) {

        List<L> leaders = getItem(position);
        T view = null;

        if (usingView != null && usingView instanceof NewBaseLeadersView) {
            view = (T)usingView;
        } else {
            try {
                Constructor<T> cons = mClazz.getConstructor(Context.class);

                if (cons != null) {
                    view = cons.newInstance(getContext());
                }

            } catch (Exception e) {
                // fall back to an empty view if the leaders view can't be created
                return new View(getContext());
            }
        }

        StatType type = null;

        if (leaders != null && leaders.size() > 0) {
            type = leaders.get(0).statType;
        }

        if (view.getTag() != null && type != null && !view.getTag().equals(type)) {
            view.clear();
        }

        if (type == null) {
            view = null;
        } else {
            view.setType(type);
            view.update(leaders);
            mViews[position] = view;
        }

        return view != null ? view : new View(getContext());
    }
}
