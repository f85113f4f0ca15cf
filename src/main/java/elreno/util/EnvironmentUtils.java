/*
 * Maps an environment constant to the branded content, core and web stats URLs and to an
 * authentication header string. Each getter switches on the same five constants. The URL getters
 * resolve resources by name through ResourceUtil, while the header getter chooses between two
 * string resources through LocalizedStringUtil.
 */
package elreno.util;

import com.melrera.elreno.core.R;

/**
 * Utility class resolving environment-specific URLs and authentication headers.
 *
 */
public class EnvironmentUtils {

	/**
	 * Codes 1 to 5 are the only values the getters recognize; 0 or any other int makes every
	 * getter return null.
	 */
	public static final int DEV = 1;
	public static final int INT = 2;
	public static final int CERT = 3;
	public static final int PRE = 4;
	public static final int PROD = 5;

	
	public static String getContentUrlForType(int type) {
		String retVal = null;
		
		switch(type) {
		case DEV:
			retVal = ResourceUtil.getBrandedStringByName("fan360_dev02_content_url");
			break;
		
		case INT:
			retVal = ResourceUtil.getBrandedStringByName("fan360_integration_content_url");
			break;
		
		case CERT:
			retVal = ResourceUtil.getBrandedStringByName("fan360_cert_content_url");
			break;
			
		case PRE:
			retVal = ResourceUtil.getBrandedStringByName("fan360_preprod_content_url");
			break;
		
		case PROD:
			retVal = ResourceUtil.getBrandedStringByName("fan360_prod_content_url");
			break;
		}
		return retVal;
	}
	
	public static String getCoreUrlForType(int type) {
		String retVal = null;
		
		switch(type) {
		case DEV:
			retVal = ResourceUtil.getBrandedStringByName("fan360_dev02_core_url");
			break;
			
		case INT:
			retVal = ResourceUtil.getBrandedStringByName("fan360_integration_core_url");
			break;
			
		case CERT:
			retVal = ResourceUtil.getBrandedStringByName("fan360_cert_core_url");
			break;
			
		case PRE:
			retVal = ResourceUtil.getBrandedStringByName("fan360_preprod_core_url");
			break;
			
		case PROD:
			retVal = ResourceUtil.getBrandedStringByName("fan360_prod_core_url");
			break;
		}
		
		return retVal;
	}
	
	/**
	 * Same lookup pattern as the content and core getters, with webstats resource names.
	 */
	public static String getNHLWebStatsUrlForType(int type) {
		String retVal = null;
			
			switch(type) {
			case DEV:
				retVal = ResourceUtil.getBrandedStringByName("fan360_dev02_webstats_url");
				break;
				
			case INT:
				retVal = ResourceUtil.getBrandedStringByName("fan360_integration_webstats_url");
				break;
				
			case CERT:
				retVal = ResourceUtil.getBrandedStringByName("fan360_cert_webstats_url");
				break;
				
			case PRE:
				retVal = ResourceUtil.getBrandedStringByName("fan360_preprod_webstats_url");
				break;
				
			case PROD:
				retVal = ResourceUtil.getBrandedStringByName("fan360_prod_webstats_url");
				break;
			}
			
			return retVal;
		}
	
	public static String getAuthHeaderForType(int type){
		
		String retVal = null;
		
		// DEV, INT and CERT share the dev header, and PRE and PROD share the prod header.
		switch(type) {
		case DEV:
		case INT:
		case CERT:
			retVal = LocalizedStringUtil.getStringResource(R.string.config_fan360_core_dev_authentication_header);
			break;
			
		case PRE:
		case PROD:
			retVal = LocalizedStringUtil.getStringResource(R.string.config_fan360_core_prod_authentication_header);
			break;
			
		// The empty default keeps retVal null, so unknown types get no header, as with the URL
		// getters.
		default:
			
		}
		
		return retVal;
	}
}
