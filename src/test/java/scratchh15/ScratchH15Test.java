package scratchh15;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.TypedArray;
import android.widget.CheckedTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchH15Test {
    @Test
    public void t() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        TypedArray ta = a.getTheme().obtainStyledAttributes(new int[]{android.R.attr.listChoiceIndicatorMultiple});
        System.out.println("attr " + ta.getDrawable(0));
        CheckedTextView ctv = new CheckedTextView(a); ctv.setCheckMarkDrawable(ta.getDrawable(0)); System.out.println("direct " + ctv.getCheckMarkDrawable());
        android.view.View v = android.view.LayoutInflater.from(new android.view.ContextThemeWrapper(a, android.R.style.Theme_Material_Light_Dialog_Alert)).inflate(a.getResources().getIdentifier("select_dialog_multichoice_material", "layout", "android"), null);
        System.out.println("inflated " + v + " " + ((CheckedTextView) v).getCheckMarkDrawable());
        AlertDialog d = new AlertDialog.Builder(a).setMultiChoiceItems(new CharSequence[]{"a","b"}, new boolean[2], null).create();
        d.show();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("children " + d.getListView().getChildCount());
        for (int i = 0; i < d.getListView().getChildCount(); i++) {
            CheckedTextView c = (CheckedTextView) d.getListView().getChildAt(i);
            System.out.println(c.getCheckMarkDrawable());
        }
    }
}
