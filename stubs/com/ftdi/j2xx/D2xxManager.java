// Stand-in for FTDI's D2xx library for Android (D2xxManager), which no registry serves: it lists the
// FTDI devices (vendor id 0x0403) that Android's UsbManager reports as attached and opens them as
// loopback FT_Devices.
package com.ftdi.j2xx;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class D2xxManager
{
    public static final byte FT_DATA_BITS_8 = 8;
    public static final byte FT_STOP_BITS_1 = 0;
    public static final byte FT_PARITY_NONE = 0;
    public static final byte FT_PURGE_RX = 1;
    public static final byte FT_PURGE_TX = 2;

    private static final int FTDI_VENDOR_ID = 0x0403;
    private static final int LIBRARY_VERSION = 0x00010000;
    private static final D2xxManager instance = new D2xxManager();

    private List<UsbDevice> devices = new ArrayList<>();

    public static class FtDeviceInfoListNode
    {
        public String description;
        public String serialNumber;
    }

    /**
     * The context is ignored and one shared instance is returned; the D2xx library's getInstance
     * uses the context and can throw D2xxException.
     */
    public static D2xxManager getInstance(Context context)
    {
        return instance;
    }

    public static int getLibraryVersion()
    {
        return LIBRARY_VERSION;
    }

    public int createDeviceInfoList(Context context)
    {
        devices = attachedDevices(context);
        return devices.size();
    }

    public int getDeviceInfoList(int count, FtDeviceInfoListNode[] nodes)
    {
        int filled = Math.min(Math.min(count, nodes.length), devices.size());
        for (int i = 0; i < filled; i++)
        {
            nodes[i] = new FtDeviceInfoListNode();
            nodes[i].description = devices.get(i).getProductName();
            nodes[i].serialNumber = devices.get(i).getSerialNumber();
        }
        return filled;
    }

    public FT_Device openBySerialNumber(Context context, String serial)
    {
        for (UsbDevice device : attachedDevices(context))
        {
            if (serial.equals(device.getSerialNumber()))
            {
                return new FT_Device();
            }
        }
        return null;
    }

    public FT_Device openByIndex(Context context, int index)
    {
        return index >= 0 && index < devices.size() ? new FT_Device() : null;
    }

    private static List<UsbDevice> attachedDevices(Context context)
    {
        List<UsbDevice> found = new ArrayList<>();
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : usbManager.getDeviceList().values())
        {
            if (device.getVendorId() == FTDI_VENDOR_ID)
            {
                found.add(device);
            }
        }
        return found;
    }
}
