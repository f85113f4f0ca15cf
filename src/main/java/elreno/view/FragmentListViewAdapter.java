/*
 * An ArrayAdapter base that holds a FragmentManager for subclasses, which must build every row
 * themselves in getView. The resource id passed up is 0.
 */
package elreno.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class FragmentListViewAdapter<T> extends ArrayAdapter<T> {

    private FragmentManager mFragmentManager;

    public FragmentListViewAdapter(Context context, List<T> values, FragmentManager fm) {
        super(context, 0, values);
        mFragmentManager = fm;
    }

    protected FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
