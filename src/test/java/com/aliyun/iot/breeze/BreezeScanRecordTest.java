/*
 * Checks, under Robolectric, that a BreezeScanRecord parsed from raw advertisement bytes and
 * wrapped in a BreezeDeviceDescriptor comes back whole after the descriptor is written to a Parcel
 * and read back through its CREATOR.
 */
package com.aliyun.iot.breeze;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BreezeScanRecordTest {

    /** A found device handed on in a Parcel keeps its whole record: sub type, secure broadcast sign and seq, extra data. */
    @Test
    public void aDescriptorPassedInAParcelKeepsItsRecord() {
        byte[] data = {0x25, 0x28, 0x01, 0x02, 0x00, 0x00, 0x52, (byte) 0xee, (byte) 0xdd, (byte) 0xcc, (byte) 0xbb, (byte) 0xaa,
                0x11, 0x22, 0x33, 0x44, 0x07, 0x00, 0x00, 0x00, 0x5a, 0x5b};
        BreezeDeviceDescriptor found = new BreezeDeviceDescriptor(null, -60, BreezeScanRecord.parse(data));

        Parcel parcel = Parcel.obtain();
        found.writeToParcel(parcel, 0);
        // The read must start from position 0; without the rewind, createFromParcel would begin at
        // the end of the data just written.
        parcel.setDataPosition(0);
        BreezeScanRecord copy = BreezeDeviceDescriptor.CREATOR.createFromParcel(parcel).getBreezeScanRecord();
        parcel.recycle();

        // Every field is read from the copy and not from the parsed record, so a field the
        // descriptor fails to write or read fails here and not in the parse.
        assertTrue(copy.dataValid());
        assertEquals(2, copy.getSubType());
        assertEquals(7, copy.seq());
        assertArrayEquals(new byte[]{0x11, 0x22, 0x33, 0x44}, copy.sign());
        assertArrayEquals(new byte[]{0x5a, 0x5b}, copy.extraData());
        assertEquals("AA:BB:CC:DD:EE:52", copy.getMacWithColon());
    }
}
