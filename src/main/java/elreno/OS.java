/*
 * Version checks compare Build.VERSION.SDK_INT with a fixed API level using >=, so each returns
 * true on that level and on every later one; the model checks compare Build.MODEL with exact
 * strings.
 */
package elreno;

import android.os.Build;

/**
 * Helper methods to detect the version of Android that the client application is using so that certain calls are only made
 * on devices that support them
 */
public final class OS
{
    private OS()
    {
    }

    /**
     * On API level 19 every has...Level method here returns true, while on level 10 only the level
     * 8 and level 9 checks do.
     */
    public static boolean hasFroyoLevel8()
    {
        return Build.VERSION.SDK_INT >= 8;
    }

    public static boolean hasGingerbreadLevel9()
    {
        return Build.VERSION.SDK_INT >= 9;
    }

    public static boolean hasHoneycombLevel11()
    {
        return Build.VERSION.SDK_INT >= 11;
    }

    public static boolean hasHoneycombMR1Level12()
    {
        return Build.VERSION.SDK_INT >= 12;
    }

    public static boolean hasHoneycombMR2Level13()
    {
        return Build.VERSION.SDK_INT >= 13;
    }

    public static boolean hasIceCreamSandwichLevel14()
    {
        return Build.VERSION.SDK_INT >= 14;
    }

    public static boolean hasJellyBeanLevel16()
    {
        return Build.VERSION.SDK_INT >= 16;
    }

    public static boolean hasJellyBeanMR1Level17()
    {
        return Build.VERSION.SDK_INT >= 17;
    }

    public static boolean hasJellyBeanMR2Level18()
    {
        return Build.VERSION.SDK_INT >= 18;
    }

    public static boolean hasKitKatLevel19()
    {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean isGalaxyS3()
    {
    	// Case-sensitive exact match against three model strings; any other value, including one
    	// with an added suffix, returns false.
    	return Build.MODEL.equals("SCH-I535") || Build.MODEL.equals("SPH-L710") || Build.MODEL.equals("SCH-R530");
    }

    public static boolean isDroidX()
    {
    	return Build.MODEL.equals("DROIDX");
    }
}
