/*
 * Resolves configuration strings that point at Android resources or provider classes, and looks up
 * resources by name with "brand_"-prefixed overrides. getStringByResName chooses by a "@string/"
 * or "@provider/" prefix. getBrandedStringByName and getBrandedResourceIdByName try the "brand_"
 * name first and then the plain name. Lookups go through the application context from ElrenoProxy,
 * in that context's own package.
 */
package elreno.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

import elreno.ElrenoProxy;
import elreno.domain.DisplayNameProvider;

public final class ResourceUtil {
    /**
     * Each constant's name, lowercased, is the resource type string passed to getIdentifier, such
     * as "string" or "bool".
     */
    public enum ResourceType
    {
        STRING,
        BOOL,
    }
    private ResourceUtil() { }

    public static String getStringByResName( String resValue ) {
        int indexOfSlash = resValue.indexOf("/");
        String stringValue;
        if (resValue.startsWith("@string/")) {
            String stringResourceName = resValue.substring(indexOfSlash + 1);
            stringValue = getStringFromResource(stringResourceName);
        } else if (resValue.startsWith("@provider/")) {
            String providerClassName = resValue.substring(indexOfSlash + 1);
            stringValue = getStringFromProvider(providerClassName);
        } else {
            // Default is just return raw value
            stringValue = resValue;
        }
        return stringValue;
    }

    public static String getStringByResNameAllCaps(String resValue) {
        String stringValue = getStringByResName(resValue);
        return LocalizedStringUtil.toUpperCase(stringValue);
    }

    public static int getDrawableIdByResName(Context context, String resValue) {
        String drawableName = resValue;
        if (resValue.startsWith("@drawable/")) {
            int indexOfSlash = resValue.indexOf("/");
            drawableName = resValue.substring(indexOfSlash + 1);
        }
        int resourceId = 0;
        if( !TextUtils.isEmpty( drawableName ) ) {
            resourceId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        }
        return resourceId;
    }

    private static String getStringFromResource(String resourceName)
    {
        String value = "";
        if (!TextUtils.isEmpty(resourceName))
        {
            Context context = ElrenoProxy.getInstance().getApplicationContext();
            int resourceId = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
            // getIdentifier returns 0 when nothing matches, and in that case the empty string is
            // returned without calling getString.
            if (resourceId != 0)
            {
                value = context.getResources().getString(resourceId);
            }
        }
        return value;
    }

    /**
     * The class must implement DisplayNameProvider and have a public no-argument constructor. Any
     * failure while loading, creating or casting it returns the empty string.
     */
    private static String getStringFromProvider(String providerClassName)
    {
        String value = "";
        try
        {
            Class<?> providerClass = Class.forName(providerClassName);
            DisplayNameProvider provider = (DisplayNameProvider)providerClass.newInstance();
            value = provider.getDisplayName();
        }
        catch (Exception e)
        {
            // Do nothing
        }
        return value;
    }

    /**
     * For "title", a string named "brand_title" is preferred over "title". When neither exists the
     * result is null, so callers must check for it.
     */
    public static String getBrandedStringByName(String baseName)
    {
        String value;
        Context context = ElrenoProxy.getInstance().getApplicationContext();
        Resources resources = context.getResources();
        String brandedResourceName = "brand_" + baseName;
        int resourceId = resources.getIdentifier(brandedResourceName, "string", context.getPackageName());
        if (resourceId != 0)
        {
            // There is a branded variation of this locale'd string, so favor it
            value = resources.getString(resourceId);
        }
        else
        {
            resourceId = resources.getIdentifier(baseName, "string", context.getPackageName());
            if (resourceId != 0)
            {
                value = resources.getString(resourceId);
            }
            else
            {
                // Didn't find it, so return null. Calling code must be ready for this
                value = null;
            }
        }
        return value;
    }

    /**
     * Looks for brand specific resource first, if fails looks for regular type.
     * If both fail, returns 0
     * @param type The type of the resource being requested, making sure we do not
     *             match a resource type of a similar name.
     */
    public static int getBrandedResourceIdByName( String baseName, ResourceType type ) {
        // A null type returns 0 before any lookup. Lowercasing with Locale.US turns STRING into
        // "string" whatever the device locale is, and passing the type keeps a bool from matching
        // a string that has the same name.
        if (type == null) return 0;
        
        Context context = ElrenoProxy.getInstance().getApplicationContext();
        Resources resources = context.getResources();
        String brandedResourceName = "brand_" + baseName;
        int resourceId = resources.getIdentifier(brandedResourceName, type.toString().toLowerCase(Locale.US), context.getPackageName());
        if ( resourceId == 0 ) {
            // Didn't find a match for a branded resource, instead attempt to get the non-branded resource.
            resourceId = resources.getIdentifier(baseName, type.toString().toLowerCase(Locale.US), context.getPackageName());
        }
        
        return resourceId;
    }
}
