/*
 * Builds a one-line display string from an Address. Street line, municipality and the localized
 * district are joined with ", ", and the postal code follows after a plain space. A null address
 * gives an empty string.
 */
package elreno.util;

import android.text.TextUtils;

import com.melrera.elreno.fan360.common.Address;

public class CommonUtil {
	public static String parseAddress(Address theAddress) {
		String result;
		if (theAddress == null)
			result = "";
		else {
			StringBuilder str = new StringBuilder();
			/** TODO: figure out locatlization stuff with address fields*/
			if(! TextUtils.isEmpty(theAddress.line1))
				str.append(theAddress.line1);
	
			if(! TextUtils.isEmpty(theAddress.municipality)){
				if(str.length() > 0)
					str.append(',').append(' ');
				str.append(theAddress.municipality);
			}
	
			// District is checked only for null, so an empty localized name still adds a
			// separator.
			if(theAddress.district != null){
				if(str.length() > 0)
					str.append(',').append(' ');
				str.append(LocalizedStringUtil.getString(theAddress.district.displays));
			}
	
			if(! TextUtils.isEmpty(theAddress.postalCode)){
				if(str.length() > 0)
					str.append(' ');
				str.append(theAddress.postalCode);
			}
			result = str.toString();
		}
		return result;
	}
}
