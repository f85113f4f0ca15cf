/*
 * ArrayAdapter whose items are lists of leaders, each list shown through a leaders view class that
 * is built by reflection from its Context-only constructor. getView reuses a convert view, clears
 * it when its tag differs from the new stat type, and then sets the type and data. It records each
 * bound view by position in mViews.
 */
package elreno.module.stats.core.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.melrera.fan360.Leader;
import com.melrera.fan360.StatType;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.List;

public class NewBaseLeadersAdapter<L extends Leader, T extends NewBaseLeadersView<L, ?>>
        extends ArrayAdapter<List<L>> {
    private T[] mViews;
    private Class<T> mClazz;

    public NewBaseLeadersAdapter(Context context, int resource, List<List<L>> objects,
                                 Class<T> clazz) {
        super(context, resource, objects);
        // The array is sized once from the initial item count.
        mViews = (T[]) Array.newInstance(clazz, objects.size());
        mClazz = clazz;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        List<L> leaders = getItem(position);

        View v = null;

        T baseView = null;

        // The check is against the base leaders view type rather than mClazz, and the cast to T is
        // unchecked.
        if (convertView != null && convertView instanceof NewBaseLeadersView) {
            baseView = (T) convertView;
        } else {
            try {
                // The class needs a public constructor taking only a Context. Any reflection
                // failure returns a bare View for that row.
                Constructor<T> cons = mClazz.getConstructor(Context.class);
                if (cons != null) {
                    baseView = cons.newInstance(getContext());
                }
            } catch (Exception e) {
                // Pass & will default return empty view
                return new View(getContext());
            }
        }

        StatType type = null;
        if (leaders != null && !leaders.isEmpty()) {
            type = leaders.get(0).statType;
        }

        if (baseView.getTag() != null && type != null && !baseView.getTag().equals(type)) {
            baseView.clear();
        }

        // A null or empty list, or a first leader without a stat type, yields a bare View, and
        // nothing is recorded in mViews.
        if (type == null) {
            v = new View(getContext());
        } else {
            baseView.setType(type);
            baseView.update(leaders);
            mViews[position] = baseView;
            v = baseView;
        }

        return v;
    }

}
