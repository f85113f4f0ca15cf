/*
 * Builds Preference objects that all share one type code, either from given strings or from a
 * public field read by reflection from each object in a list, which are then turned into strings
 * and passed on to createPreferencesFromValues.
 */
package elreno.util;

import com.melrera.elreno.fan360.account.Preference;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.PreferenceTypeCode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PreferenceUtil {

	public static List<Preference> createPreferencesFromValues(List<String> values, PreferenceTypeCode key) {
		
		List<Preference> prefs = new ArrayList<>();
		if (values != null) {

			for (String val : values) {

				Preference pref = new Preference();
				pref.name = new ReferenceTerm<>(key);
				pref.value = val;
				prefs.add(pref);

			}

		}
		
		return prefs;
		
	}
	
	/**
	 * getField finds public fields only. If the lookup fails or a field value is null, the
	 * exception ends the loop and the values collected so far are kept: with three objects and a
	 * null field on the second, only the first yields a preference.
	 */
	public static <T> List<Preference> createPreferencesFromField(List<T> data, PreferenceTypeCode key,
			String fieldName, Class<T> cls) {
		
		List<String> values = new ArrayList<>();
		try {

			Field theField = cls.getField(fieldName);

			for (T obj : data) {
				String val = theField.get(obj).toString();
				values.add(val);
			}
			
		} catch (Exception e) {
			// Ignored; the values collected so far are used
		}
		
		return createPreferencesFromValues(values, key);
		
	}
}
