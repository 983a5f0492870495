/*
 * Checks how three scan-result parsers pull a serial, a model and a registration code out of
 * scanned text: one reads JSON found after a prefix, one splits on a single colon and one on two
 * colons.
 */
package com.mm.android.adddevicemodule.ui.scanresult;

import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.junit.Test;

public class ScanResultTest {
    private static void assertResult(ScanResult result, String sn, String mode, String regcode) {
        assertEquals(sn, result.getSn());
        assertEquals(mode, result.getMode());
        assertEquals(regcode, result.getRegcode());
    }

    @Test
    public void jsonAfterAPrefixPrefersRdOverRc() throws Exception {
        // The JSON carries both RC and RD, and the registration code comes from RD.
        assertResult(new JsonScanResult("https://qr.example/?{\"SN\":\"5K01\",\"DT\":\"IPC-C22\",\"RC\":\"X\",\"RD\":\"AB12\"}"),
                "5K01", "IPC-C22", "AB12");
    }

    @Test
    public void oneColonIsSerialAndFilteredModel() {
        // The dash and space in "5K-01 " and the trailing "#" are dropped, and with no third field
        // the code is empty.
        assertResult(new OneColonScanResult("5K-01 :IPC-C22#"), "5K01", "IPC-C22", "");
    }

    @Test
    public void twoColonsAddTheRegistrationCode() {
        // The model keeps its dash, while the space and "!" are stripped from the code.
        assertResult(new TwoColonsScanResult("5K01:SA3NA-BIMEI86:ab 12!"), "5K01", "SA3NA-BIMEI86", "ab12");
    }

    @Test(expected = JSONException.class)
    public void textWithoutJsonIsRefused() throws Exception {
        new JsonScanResult("5K01:IPC-C22");
    }
}
