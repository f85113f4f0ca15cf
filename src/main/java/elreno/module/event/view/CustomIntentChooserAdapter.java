/*
 * Draws each CustomResolveInfo as one centered TextView with its icon above its label. A recycled
 * row is reused only when it is a TextView; otherwise a new one is built in code, so getView never
 * inflates the resource id given to the constructor.
 */
package elreno.module.event.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import elreno.module.event.domain.CustomResolveInfo;

public class CustomIntentChooserAdapter extends ArrayAdapter<CustomResolveInfo>
{
    public CustomIntentChooserAdapter(Context context, int textViewResourceId, List<CustomResolveInfo> objects)
    {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        TextView tv;

        if (convertView != null && convertView instanceof TextView)
        {
            tv = (TextView) convertView;
        }
        else
        {
            tv = new TextView(getContext());
        }
        CustomResolveInfo customInfo = getItem(position);

        float scale = getContext().getResources().getDisplayMetrics().density;
        // Converts dp to pixels: at density 2.0 this gives a 100 px icon, 10 px side padding and
        // 30 px top and bottom padding (15 dp).
        int dp50 = (int)(50 * scale);
        int dp5 = (int)(5 * scale);
        int dp10 = (int)(15 * scale);

        Drawable dr = customInfo.getIcon();
        // The icon must be non-null; setCompoundDrawables uses the drawable's own bounds, so they
        // are set first.
        dr.setBounds(0, 0, dp50, dp50);
        tv.setCompoundDrawables(null, dr, null, null);

        tv.setGravity(Gravity.CENTER);
        tv.setText(customInfo.getLabel());
        tv.setPadding(dp5, dp10, dp5, dp10);
        return tv;
    }
}
