package pl.peltalio.bluetooth.aim;

/**
 * Constants for the 5-byte AIM frame; the indexes are zero-based positions in the layout described
 * below.
 */
class AIMDataConfig {
    //AIM PACKET LOGIC/LAYOUT FOR DATA PACKAGES
    // [5 byte] packet is created from 5 bytes of data
    // [Byte 1] package id - this will be channel ID
    // [Byte 2] Control code - allways 0xA3 dec(163)
    // [Byte 3] Hi byte of data word
    // [Byte 4] Low byte of data word
    // [Byte 5] Checksum - byte compiled from sum of 4 byte of package(with frist truncated byt)


    // Setting milti channel data package bytes indexes
    static final int INDEX_CHANNEL_ID = 0;
    static final int INDEX_CONTROL_CODE = 1;
    static final int INDEX_DATA_VAL_HI = 2;
    static final int INDEX_DATA_VAL_LOW = 3;
    /**
     * The checksum is the low 8 bits of the sum of bytes 0 to 3, e.g. 0x01+0xA3+0x00+0x10 = 0xB4.
     */
    static final int INDEX_CHECK_SUM = 4;

    // contol code value for AIM data stream
    static final byte CONTROL_CODE_VAL = (byte) 0xA3;

    //pack data size in byte
    static final int DATA_SIZE = 5;


}
