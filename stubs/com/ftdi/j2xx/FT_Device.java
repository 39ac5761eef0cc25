// Stand-in for FTDI's D2xx library for Android (FT_Device), which no registry serves: a device whose
// transmit line is wired back to its receive line, so written bytes can be read back.
package com.ftdi.j2xx;

import java.util.ArrayDeque;
import java.util.Queue;

public class FT_Device
{
    private final Queue<Byte> received = new ArrayDeque<>();
    private boolean open = true;

    FT_Device()
    {
    }

    public synchronized boolean isOpen()
    {
        return open;
    }

    public synchronized void close()
    {
        open = false;
    }

    public boolean setBaudRate(int baudRate)
    {
        return baudRate > 0;
    }

    public boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity)
    {
        return (dataBits == 7 || dataBits == 8) && (stopBits == 0 || stopBits == 2) && parity >= 0 && parity <= 4;
    }

    public synchronized boolean purge(byte flags)
    {
        if ((flags & D2xxManager.FT_PURGE_RX) != 0)
        {
            received.clear();
        }
        return true;
    }

    /**
     * The wait flag is ignored and all bytes are queued at once, whereas in the D2xx library it
     * decides whether write blocks until the data is sent.
     */
    public synchronized int write(byte[] data, int length, boolean wait)
    {
        for (int i = 0; i < length; i++)
        {
            received.add(data[i]);
        }
        notifyAll();
        return length;
    }

    public synchronized int read(byte[] data, int length, long timeout) throws InterruptedException
    {
        long end = System.currentTimeMillis() + timeout;
        for (long left = timeout; received.size() < length && left > 0; left = end - System.currentTimeMillis())
        {
            wait(left);
        }
        int count = Math.min(length, received.size());
        for (int i = 0; i < count; i++)
        {
            data[i] = received.remove();
        }
        return count;
    }
}
