package com.example.dhcommonlib;

import java.util.zip.CRC32;

/**
 * CRC-32 (the zip polynomial) over the first bytes of a buffer.
 */
public class CRCHelper {

    public long crc32(byte[] data, int length) {
        CRC32 crc = new CRC32();
        crc.update(data, 0, length);
        return crc.getValue();
    }
}
