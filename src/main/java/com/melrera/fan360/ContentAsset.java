/*
 * Metadata for a content asset, pointing at stored binary data or an external URL.
 */
package com.melrera.fan360;

public class ContentAsset {

	public String id;

	public String binaryDataId;
	
	public String contentType;
	
	public String externalUrl;
}
