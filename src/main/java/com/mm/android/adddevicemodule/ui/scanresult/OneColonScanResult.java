/*
 * Splits scanned text of the form serial:type on colons and stores the two cleaned parts as serial
 * and mode.
 */
package com.mm.android.adddevicemodule.ui.scanresult;

import com.mm.android.adddevicemodule.ui.util.Utils4AddDevice;

public class OneColonScanResult extends ScanResult {
	public OneColonScanResult(String text) {
		super(text);
		// The text needs at least one colon; with none, index 1 is out of range.
		String[] scanResult = text.split(":");
		this.setSn(Utils4AddDevice.filterInvalidString(scanResult[0]));
		this.setMode(Utils4AddDevice.filterInvalidString4Type(scanResult[1]));
	}
}
