package com.mm.android.adddevicemodule.ui.scanresult;

/**
 * What a device QR code holds: serial number, model and registration code. Subclasses parse one
 * text format each.
 */
public class ScanResult {
	private String sn = "";
	private String mode = "";
	private String regcode = "";

	public ScanResult(String text) {
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getRegcode() {
		return regcode;
	}

	public void setRegcode(String regcode) {
		this.regcode = regcode;
	}
}
