/*
 * Holds what a chooser row shows for one resolved activity: its package name (kept in the field
 * named context), activity class name, icon and label, plus a calendar flag. The PackageManager
 * constructor fills these once from a ResolveInfo, and the no-argument constructor leaves them
 * null for the setters.
 */
package elreno.module.event.domain;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

public class CustomResolveInfo extends ResolveInfo
{
    private Drawable icon;
    /**
     * Holds a package name string, not an Android Context.
     */
    private String context;
    private String packageClassName;
    private CharSequence label;
    /**
     * Starts false; setCalendar can only set it to true, and nothing here clears it.
     */
    private boolean calendar;

    public CustomResolveInfo()
    {
        //Default constructor to do manual field assignments
    }

    /**
     * Needs resolveInfo.activityInfo to be non-null; icon and label are loaded through pm here,
     * not later.
     */
    public CustomResolveInfo(ResolveInfo resolveInfo, PackageManager pm)
    {
        setContext(resolveInfo.activityInfo.packageName);
        setPackageClassName(resolveInfo.activityInfo.name);
        setIcon(resolveInfo.loadIcon(pm));
        setLabel(resolveInfo.loadLabel(pm));
    }

    public Drawable getIcon()
    {
        return icon;
    }

    public void setIcon(Drawable icon)
    {
        this.icon = icon;
    }

    public String getContext()
    {
        return context;
    }

    public void setContext(String context)
    {
        this.context = context;
    }

    public String getPackageClassName()
    {
        return packageClassName;
    }

    public void setPackageClassName(String packageClassName)
    {
        this.packageClassName = packageClassName;
    }

    public CharSequence getLabel()
    {
        return label;
    }

    public void setLabel(CharSequence label)
    {
        this.label = label;
    }

    public void setCalendar()
    {
        calendar = true;
    }

    public boolean isCalendar()
    {
        return calendar;
    }
}
