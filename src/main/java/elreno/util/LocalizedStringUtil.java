/*
 * Picks the text for the app's configured locale out of a map from language keys to strings, and
 * converts case using the current resources configuration locale. Each method reaches resources
 * through the ElrenoProxy application context.
 */
package elreno.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.melrera.elreno.core.R;

import java.util.Map;

import elreno.ElrenoProxy;

public class LocalizedStringUtil
{
	public static String getString(Map<String, String> localizedString)
	{
		String lang = null;
		if (localizedString != null)
		{
			// The key comes from the locale string resource, not from the device locale, so it
			// follows whichever resource qualifiers the app resolves.
			String locale = getStringResource(R.string.locale);
			lang = localizedString.get(locale);

			// fall back to a case insensitive match on the locale key
			if (TextUtils.isEmpty(lang))
			{
				// Example: a locale of en-US still finds a key written en-us. An empty value under
				// the exact key also starts this scan, which may return that same empty value.
				for (String key : localizedString.keySet())
				{
					if (locale.equalsIgnoreCase(key))
					{
						lang = localizedString.get(key);
						break;
					}
				}
			}

		}

		// A null map or no matching key gives an empty string, never null, so callers can safely
		// chain case conversion.
		if (lang == null)
		{
			lang = "";
		}

		return lang;
	}

	public static String getStringAllCaps(Map<String, String> localizedString)
	{
		String locString = getString(localizedString);
		Context context = ElrenoProxy.getInstance().getApplicationContext();
		Configuration config = context.getResources().getConfiguration();
		return locString.toUpperCase(config.locale);
	}

	/**
	 * All methods here read resources through ElrenoProxy's application context, so it must
	 * already be available.
	 */
	public static String getStringResource(int resId)
	{
		Context context = ElrenoProxy.getInstance().getApplicationContext();
		return (context.getResources().getString(resId));
	}

	public static String getStringResourceAllCaps(int resId)
	{
		Context context = ElrenoProxy.getInstance().getApplicationContext();
		String resString = (context.getResources().getString(resId));
		Configuration config = context.getResources().getConfiguration();
		return resString.toUpperCase(config.locale);
	}

	public static String toUpperCase(String localizedString)
	{
		Context context = ElrenoProxy.getInstance().getApplicationContext();
		Configuration config = context.getResources().getConfiguration();
		// The argument must be non-null.
		return localizedString.toUpperCase(config.locale);
	}

	public static String toLowerCase(String localizedString)
	{
		Context context = ElrenoProxy.getInstance().getApplicationContext();
		Configuration config = context.getResources().getConfiguration();
		return localizedString.toLowerCase(config.locale);
	}

	public static String getLowerCaseString(Map<String, String> localizedString)
	{
		String locString = getString(localizedString);
		Context context = ElrenoProxy.getInstance().getApplicationContext();
		Configuration config = context.getResources().getConfiguration();
		return locString.toLowerCase(config.locale);
	}

}
