/*
 * Parses a scanned code that holds a JSON object into serial, mode and registration code fields.
 */
package com.mm.android.adddevicemodule.ui.scanresult;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonScanResult extends ScanResult {
	private static final String TAG = "JsonScanResult";
	public JsonScanResult(String text) throws JSONException{
		super(text);

		// Text before the first brace is dropped, so "x{...}" parses from the brace onward.
		int start =  text.indexOf("{");
		if(start >= 0 && start <= text.length() - 1){
			text = text.substring(start, text.length());
		}
		JSONObject js = new JSONObject(text);
		this.setSn(js.optString("SN"));
		this.setMode(js.optString("DT"));
		// RD takes priority over RC when both are present.
		if(js.has("RD")){
			this.setRegcode(js.optString("RD"));
		}else{
			this.setRegcode(js.optString("RC"));
		}		
	}

}
