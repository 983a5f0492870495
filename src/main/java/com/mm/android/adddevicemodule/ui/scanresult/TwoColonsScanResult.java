/*
 * Splits scanned text of the form serial:type:code on colons, cleans each part, and stores them as
 * serial, mode and registration code.
 */
package com.mm.android.adddevicemodule.ui.scanresult;

import com.mm.android.adddevicemodule.ui.util.Utils4AddDevice;

public class TwoColonsScanResult extends ScanResult {
	public TwoColonsScanResult(String text) {
		super(text);
		// The text needs at least two colons; parts after the third are ignored.
		String[] scanResult = text.split(":");
		this.setSn(Utils4AddDevice.filterInvalidString(scanResult[0]));
		this.setMode(Utils4AddDevice.filterInvalidString4Type(scanResult[1]));
		this.setRegcode(Utils4AddDevice.filterInvalidString(scanResult[2]));
	}

}
