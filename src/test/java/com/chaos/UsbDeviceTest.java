/*
 * Tests com.chaos.UsbDevice against the stub FTDI library, whose devices loop written bytes back
 * to be read. Before each test, three devices are attached through Robolectric's UsbManager
 * shadow: two with FTDI's vendor id and one without. After each test, any open device is closed.
 * The tests cover listing, connecting by serial, hex exchange, read timeouts, purging and port
 * settings.
 */
package com.chaos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbManager;

import com.ftdi.j2xx.D2xxManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class UsbDeviceTest
{
    /**
     * Built anew for every test in attachDevices.
     */
    private UsbDevice usb;

    @Before
    public void attachDevices()
    {
        Context context = Robolectric.buildActivity(AndroidActivity.class).setup().get().getApplication();
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // The true argument grants this app permission to use the device.
        shadowOf(usbManager).addOrUpdateUsbDevice(device("/dev/bus/usb/001/002", 0x0403, "CC Debugger", "FT001"), true);
        shadowOf(usbManager).addOrUpdateUsbDevice(device("/dev/bus/usb/001/003", 0x0403, "FT232R", "FT002"), true);
        // Vendor 0x10c4 is not the stub's FTDI id 0x0403, so this device is never listed or
        // opened; it is here to prove exactly that.
        shadowOf(usbManager).addOrUpdateUsbDevice(device("/dev/bus/usb/001/004", 0x10c4, "CP2102", "SL001"), true);
        usb = new UsbDevice(context);
    }

    @After
    public void closeDevice()
    {
        usb.close();
    }

    /**
     * The built device gets its serial from this IUsbSerialReader, so the stub's getSerialNumber
     * calls return the serial passed in.
     */
    private static android.hardware.usb.UsbDevice device(String name, int vendorId, String product, String serial)
    {
        IUsbSerialReader reader = new IUsbSerialReader.Stub()
        {
            @Override
            public String getSerial(String packageName)
            {
                return serial;
            }
        };
        return new android.hardware.usb.UsbDevice.Builder(name, vendorId, 0x6001, 0, 0, 0, "FTDI", product, "1.0",
                new UsbConfiguration[0], serial, false, false, false, false, false).build(reader);
    }

    @Test
    public void listsAttachedFtdiDevices()
    {
        // Only the two 0x0403 devices count, and their order follows UsbManager's device map, so
        // the name/serial pairs are compared as a set.
        assertEquals(2, usb.refreshDeviceInfo());
        HashSet<String> listed = new HashSet<>(Arrays.asList(
                usb.getDeviceName(0) + "/" + usb.getDeviceSerial(0), usb.getDeviceName(1) + "/" + usb.getDeviceSerial(1)));
        assertEquals(new HashSet<>(Arrays.asList("CC Debugger/FT001", "FT232R/FT002")), listed);
        // Index 2 is past the two listed devices, and UsbDevice answers with empty strings rather
        // than failing.
        assertEquals("", usb.getDeviceName(2));
        assertEquals("", usb.getDeviceSerial(2));
        assertEquals(D2xxManager.getLibraryVersion(), usb.getVersion());
    }

    @Test
    public void connectsBySerialOrToTheFirstDevice()
    {
        assertTrue(usb.connect("FT002"));
        assertTrue(usb.isConnected());
        // An empty serial connects to the first listed device, even while another connection is
        // open.
        assertTrue(usb.connect(""));
        // SL001 is attached but not FTDI, so no match is found, and the failed connect also leaves
        // nothing connected.
        assertFalse(usb.connect("SL001"));
        assertFalse(usb.isConnected());
        assertTrue(usb.connect("FT001"));
        usb.close();
        assertFalse(usb.isConnected());
    }

    @Test
    public void exchangesHexData()
    {
        assertTrue(usb.connect("FT001"));
        // Six hex digits make three bytes, which the loopback returns at once, in lower case.
        assertEquals(3, usb.sendData("0aFF10"));
        assertEquals("0aff10", usb.recvData(3));
        // An odd digit count returns 0 and sends nothing; otherwise the two-byte read below would
        // find enough bytes.
        assertEquals(0, usb.sendData("0aF"));

        assertTrue(usb.setReadTimeout(200));
        assertEquals(1, usb.sendData("01"));
        long start = System.currentTimeMillis();
        // Only one byte is queued, so the read waits out the 200 ms timeout and gets a short
        // count, which recvData reports as an empty string.
        assertEquals("", usb.recvData(2));
        assertTrue(System.currentTimeMillis() - start >= 200);

        assertEquals(1, usb.sendData("01"));
        // Purging drops the queued byte, so this one-byte read times out empty.
        assertTrue(usb.purgeBuffers());
        assertEquals("", usb.recvData(1));
    }

    @Test
    public void configuresTheOpenDeviceOnly()
    {
        assertTrue(usb.connect(""));
        assertTrue(usb.setBaudrate(115200));
        assertFalse(usb.setBaudrate(0));
        // The stub accepts 7 or 8 data bits, stop value 0 or 2 and parity 0 to 4; each false case
        // below breaks one of these: 5 data bits, stop value 1, parity 5.
        assertTrue(usb.setDataCharacteristic((byte) 7, (byte) 2, (byte) 4));
        assertFalse(usb.setDataCharacteristic((byte) 5, (byte) 0, (byte) 0));
        assertFalse(usb.setDataCharacteristic((byte) 8, (byte) 1, (byte) 0));
        assertFalse(usb.setDataCharacteristic((byte) 8, (byte) 0, (byte) 5));
        usb.close();
        // Once closed, both setters fail even with values the device would accept.
        assertFalse(usb.setBaudrate(9600));
        assertFalse(usb.setDataCharacteristic((byte) 8, (byte) 0, (byte) 0));
    }
}
