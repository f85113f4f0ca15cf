/*
 * Shows a navigation menu as a two-level list with every group expanded, and turns child taps into
 * menu-item callbacks. setDrawerMenu builds a DrawerMenuAdapter from the menu's modules, installs
 * it and expands each group. Child clicks look up the feature in that adapter and pass it to the
 * listener set through setMenuOnClickListener.
 */
package elreno.module.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.melrera.elreno.fan360.menu.DrawerMenu;
import com.melrera.elreno.fan360.menu.MenuFeature;

/**
 * A list that will display a simple structure for getting around the app.
 */
public class DrawerMenuView extends ExpandableListView implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener{
    private static final String TAG = "DrawerMenuView";

    private DrawerMenuAdapter mDrawerMenuAdapter;
    private DrawerMenuView.OnClickListener mOnClickListener;

    public DrawerMenuView(Context context) {
        super(context, null);
        init();
    }

    public DrawerMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawerMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        // The view registers itself for both kinds of click, so every constructor path ends up
        // with the same handling.
        setOnChildClickListener(this);
        setOnGroupClickListener(this);
    }

    public void setMenuOnClickListener(DrawerMenuView.OnClickListener listener){
        mOnClickListener = listener;
    }

    /**
     * Set the menu structure on the list and expand all groups. An empty menu is ignored.
     * @param drawerMenu
     */
    public void setDrawerMenu(DrawerMenu drawerMenu){
        if(drawerMenu == null || drawerMenu.menuModules == null || drawerMenu.menuModules.size() == 0)
            return;

        mDrawerMenuAdapter = new DrawerMenuAdapter(getContext(), drawerMenu.menuModules);
        setAdapter(mDrawerMenuAdapter);

        // The count comes from the adapter rather than the input, since unavailable or featureless
        // modules were dropped there.
        int size = mDrawerMenuAdapter.getGroupCount();
        for(int i = 0; i < size; i++){
            expandGroup(i);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Without a listener, the click is reported as unhandled, which leaves it to the list's
        // default child-click handling.
        boolean handled = false;
        if(mOnClickListener != null){
            MenuFeature menuItem = mDrawerMenuAdapter.getChild(groupPosition, childPosition);
            mOnClickListener.onMenuItemClick(menuItem);
            handled = true;
        }

        return handled;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true consumes group clicks, so the list never collapses the groups that
        // setDrawerMenu expanded.
        return true;
    }

    public interface OnClickListener{
        void onMenuItemClick(MenuFeature menuItem);
    }

    public interface OnLongClickListener{
        void onMenuItemLongClick(MenuFeature menuItem);
    }
}
