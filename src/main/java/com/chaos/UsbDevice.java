/*
 * Wraps the FTDI D2xx library to talk to one USB serial adapter at a time, exchanging data as hex
 * strings. All state is static, so every instance shares one context, manager, open device and
 * device list. The constructor must run first to set the context and manager. refreshDeviceInfo
 * fills the name and serial lists that the getters read, and connect opens a device that the other
 * calls then use. Every exception is swallowed, and failure shows only as false, 0 or "".
 */
package com.chaos;

import android.content.Context;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

class UsbDevice
{
    /**
     * These are static, so constructing another instance replaces the context and manager for all
     * callers.
     */
    private static Context context = null;
    private static D2xxManager ftD2xx = null;
    private static FT_Device ftDev = null;
    
    /**
     * Bounds the getters' index checks; it is reset to 0 when the list copy comes back short.
     */
    private static int deviceCount = 0;
    private static String[] deviceName = null;
    private static String[] deviceSerial = null;
    
    /**
     * The wait passed to every read in recvData, changed only through setReadTimeout.
     */
    private static int readTimeout = 1000;
    
    
    public UsbDevice(Context aContext)
    {
        try
        {
            context = aContext;
            // If getInstance throws, ftD2xx keeps its earlier value, which is null before the
            // first success, and later calls then report failure.
            ftD2xx = D2xxManager.getInstance(context);
        }
        catch(Exception e)
        {
        }
    }

    public int getVersion()
    {
        int version = 0;
        try
        {
            // Returns 0 if the library call throws.
            version = D2xxManager.getLibraryVersion();
        }
        catch(Exception e)
        {
        }
        return version;
    }

    public int refreshDeviceInfo()
    {
        try
        {
            // Rebuilds the library's device list. The old arrays are cleared so that names from an
            // earlier scan never outlive it.
            deviceCount = ftD2xx.createDeviceInfoList(context);
            deviceName = null;
            deviceSerial = null;
            
            if (deviceCount > 0)
            {
                D2xxManager.FtDeviceInfoListNode[] deviceInfoList = new D2xxManager.FtDeviceInfoListNode[deviceCount];
                int devCount = ftD2xx.getDeviceInfoList(deviceCount, deviceInfoList);
                // If fewer nodes are copied than were counted, the count becomes 0 and both arrays
                // stay null, so the getters return "".
                if (devCount == deviceCount)
                {
                    deviceName = new String[deviceCount];
                    deviceSerial = new String[deviceCount];
                    
                    for(int i=0; i < deviceCount; i++)
                    {
                        deviceName[i] = deviceInfoList[i].description;
                        deviceSerial[i] = deviceInfoList[i].serialNumber;
                    }
                }
                else
                {
                    deviceCount = 0;
                }
            }
            return deviceCount;
        }
        catch(Exception e)
        {
        }
        return 0;
    }
    
    public String getDeviceName(int index) 
    {
        // Returns "" when the index is past the count or the entry is null; for example, with a
        // count of 2, index 2 gives "".
        if (index < deviceCount)
        {
            String aDeviceName = deviceName[index];
            if (aDeviceName != null)
            {
                return aDeviceName;
            }
        }
        return "";
    }
    
    public String getDeviceSerial(int index) 
    {
        if (index < deviceCount)
        {
            String aDeviceSerial = deviceSerial[index];
            if (aDeviceSerial != null)
            {
                return aDeviceSerial;
            }
        }
        return "";
    }

    public boolean connect(String serial)
    {
        try
        {
            if (ftD2xx != null)
            {
                // Any device already open is closed first, so at most one stays open.
                if (ftDev != null)
                {
                    ftDev.close();
                    ftDev  = null;
                }

                // Try to open the device by the serial
                if (serial.length() > 0)
                {
                    ftDev = ftD2xx.openBySerialNumber(context, serial);
                }
                else
                {
                    // Try to opendevice by index
                    if (ftD2xx.createDeviceInfoList(context) > 0)
                    {
                        ftDev = ftD2xx.openByIndex(context, 0);
                    } 
                }

                if (ftDev != null)
                {
                    // Sets 9600 baud with 8 data bits, 1 stop bit and no parity. If either setting
                    // fails, the device is closed and cleared, so isConnected then returns false.
                    if (ftDev.setBaudRate(9600)) // set baudrate to 9600 bps as default
                    {
                        if (ftDev.setDataCharacteristics(D2xxManager.FT_DATA_BITS_8, D2xxManager.FT_STOP_BITS_1, D2xxManager.FT_PARITY_NONE))
                        {
                            return true;
                        }
                    }
                    
                    // Error -> close device
                    ftDev.close();
                    ftDev =null;
                }
            }
        }
        catch(Exception e)
        {
        }
        return false;
    }

    public boolean isConnected()
    {
        try
        {
            if (ftD2xx != null)
            {
                if (ftDev != null)
                {
                    return ftDev.isOpen();
                }  
            }
        }
       catch(Exception e)
        {
        }
        return false;
    }

    public void close()
    {
        try
        {
            if (ftD2xx != null)
            {
                if (ftDev != null)
                {
                    ftDev.close();
                    ftDev = null;
                }  
            }
        }
       catch(Exception e)
        {
        }
    }
    
    // Set the read timeout used by recvData
    public boolean setReadTimeout(int timeout)
    {
        // No check is made on the value; it applies from the next recvData call.
        readTimeout = timeout;
        return true;
    }
    
    // Set the Baudrate in Bit/s
    public boolean setBaudrate(int baudrateInBitPerSecond)
    {
        try
        {
            if (ftD2xx != null)
            {
                if (ftDev != null)
                {
                    return ftDev.setBaudRate(baudrateInBitPerSecond);
                }
            }    
        }
        catch(Exception e)
        {
        }
        return false;
    }
    
    public boolean setDataCharacteristic(byte wordLength, byte stopBits, byte parity)
    {
        try
        {
            if (ftD2xx != null)
            {
                if (ftDev != null)
                {
                    return ftDev.setDataCharacteristics(wordLength, stopBits, parity);
                }
            }    
        }
        catch(Exception e)
        {
        }
        return false;
    }
    
    public boolean purgeBuffers()
    {
        try
        {
            if (ftD2xx != null)
            {
                if (ftDev != null)
                {
                    // ORs the two flags so that a single call clears both the receive and the
                    // transmit buffers.
                    return ftDev.purge((byte) (D2xxManager.FT_PURGE_RX | D2xxManager.FT_PURGE_TX));
                }
            }
        }
        catch(Exception e)
        {
        }
        return false;
    }

    public int sendData(String data)
    {
        try
        {
            if (ftD2xx != null)
            {
                if (ftDev != null)
                {
                    // Expects an even number of hex digits; for example, "0a1B" becomes the two
                    // bytes 0x0a and 0x1b.
                    byte[] Out = hexToByteArray(data); 
                    // The final true makes the write wait; the result is the number of bytes
                    // written.
                    return ftDev.write(Out, Out.length, true); // write to usb, return number of bytes written
                }
            }    
        }
        catch(Exception e)
        {
        }
        return 0;
    }
        
    public String recvData(int length)
    {
        try
        {
            if (ftD2xx != null)
            {
                if (ftDev != null)
                { 
                    byte[] readBytes = new byte[length];
                    // Only a read that fills the whole buffer is returned. With length 4 and only
                    // 3 bytes arriving before the timeout, "" comes back and those 3 bytes are
                    // dropped.
                    int noOfBytes = ftDev.read(readBytes, length, readTimeout);
                    if (noOfBytes == length)
                    {
                        return byteArrayToHex(readBytes);
                    }
                }
            }
        }
        catch(Exception e)
        {
        }
        return "";
    }
    
    private String byteArrayToHex(byte[] arrayBytes)
    {
        StringBuilder stringBuilder = new StringBuilder(2 * arrayBytes.length);
        for (byte arrayByte : arrayBytes) 
        {
            // Masking with 0xFF stops sign extension, so the byte -1 becomes 255 and prints as
            // "ff", always in two lowercase digits.
            stringBuilder.append(String.format("%02x", arrayByte & 0xFF));
        }
        return stringBuilder.toString();
    }

    private byte[] hexToByteArray(String s)
    {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) 
        {
            // The first digit gives the high nibble. For "a5", this is (10 << 4) + 5 = 165, which
            // is stored as the byte -91, that is 0xa5.
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }
}
