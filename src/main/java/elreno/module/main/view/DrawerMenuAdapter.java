/*
 * Adapts a list of menu modules to an expandable list, with each module as a group row and its
 * features as child rows. The constructor filters once: only available modules that have features
 * are kept, as clones whose feature lists hold just the available features. Every later lookup
 * indexes that filtered list. A group row shows a header text and icon or shrinks to zero height,
 * and a child row shows the feature's name.
 */
package elreno.module.main.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.menu.MenuFeature;
import com.melrera.elreno.fan360.menu.MenuModule;

import java.util.ArrayList;
import java.util.List;

import elreno.util.ResourceUtil;

public class DrawerMenuAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<MenuModule> mMenuGroups;

    public DrawerMenuAdapter(Context context, List<MenuModule> menuGroups){
        if(context == null)
            throw new IllegalArgumentException("Context is null.");

        if(menuGroups == null)
            throw new IllegalArgumentException("Menu groups is null.");

        this.mContext = context;
        // A module is kept even if all of its features are unavailable; it then reports zero
        // children but still gets a group row.
        List<MenuModule> nonEmptyModules = new ArrayList<>();
        for(MenuModule module : menuGroups) {
            if(module.features != null && !module.features.isEmpty() && module.available) {
                // The filtered features go into a fresh list that is assigned to the clone's
                // features field.
                MenuModule copyModule = module.clone();
                copyModule.features = new ArrayList<>();
                for(MenuFeature feature : module.features)
                    if(feature.available)
                        copyModule.features.add(feature);

                nonEmptyModules.add(copyModule);
            }
        }

        this.mMenuGroups = nonEmptyModules;
    }

    @Override
    public int getGroupCount() {
        return mMenuGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        MenuModule module = getGroup(groupPosition);
        return module.features != null ? module.features.size() : 0;
    }

    @Override
    public MenuModule getGroup(int groupPosition) {
        return mMenuGroups.get(groupPosition);
    }

    @Override
    public MenuFeature getChild(int groupPosition, int childPosition) {
        MenuModule module = getGroup(groupPosition);
        return module.features.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids pack the two positions in base ten, e.g. group 2, child 3 gives 23.
        return groupPosition * 10 + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are derived from positions, so they shift whenever the filtered list differs.
        return false;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView textView;
        if(convertView == null){
            // Inflated without a parent, so the row's height is set directly through setHeight
            // below rather than through layout params.
            textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.drawer_menu_group_list_row, null);
        }
        else{
            textView = (TextView) convertView;
        }

        MenuModule group = getGroup(groupPosition);

        String displayName;
        // A literal display name wins; an empty one falls back to the string resource named by
        // displayNameResource, in all caps.
        if(TextUtils.isEmpty(group.displayName))
            displayName = ResourceUtil.getStringByResNameAllCaps(group.displayNameResource);
        else
            displayName = group.displayName;

        // Modules with showHeader off still get a row, squeezed to zero height so it takes no
        // space; the text and icon are set only when the header is shown.
        if(!group.showHeader)
            textView.setHeight(0);
        else {
            textView.setHeight(mContext.getResources().getDimensionPixelSize(R.dimen.side_nav_group_height));
            textView.setText(displayName);
            textView.setCompoundDrawablesWithIntrinsicBounds(ResourceUtil.getDrawableIdByResName(mContext, group.image),0,0,0);
        }

        // Every group row is disabled, whether its header is shown or hidden.
        textView.setEnabled(false);
        return textView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView textView;
        if(convertView == null){
            // Unlike group rows, child rows are inflated against the parent without attaching, so
            // the list's layout params apply.
            textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.drawer_menu_child_list_row, parent, false);
        }
        else{
            textView = (TextView) convertView;
        }

        MenuFeature item = getChild(groupPosition, childPosition);

        String displayName;
        // Same fallback as the group name, but the resource string keeps its own case.
        if(TextUtils.isEmpty(item.displayName))
            displayName = ResourceUtil.getStringByResName(item.displayNameResource);
        else
            displayName = item.displayName;


        textView.setText(displayName);
        return textView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child accepts selection, which lets the list report child clicks to onChildClick.
        return true;
    }
}
