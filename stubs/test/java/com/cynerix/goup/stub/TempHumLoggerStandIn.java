// Stand-in for the Bluetooth temperature/humidity logger.
package com.cynerix.goup.stub;

import com.cynerix.goup.ble.BLECommand;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A logger holding the files of samples it is given, its settings (in the layout of its settings
 * reply, byte 11 the status: 0 stopped, 1 logging), a live reading and its battery level. It keeps
 * what a settings write sends and forgets its files on delete.
 */
public class TempHumLoggerStandIn extends BleDeviceStandIn
{
    public static final String NAME = "TH Logger";

    /** One file: its start, interval (s) and samples, temperature and humidity in tenths, alternating. */
    public static class File
    {
        public final Date start;
        public final int interval;
        public final int[] values;

        public File(Date start, int interval, int... values)
        {
            this.start = start;
            this.interval = interval;
            this.values = values;
        }

        Date end()
        {
            return new Date(start.getTime() + (values.length / 2 - 1) * interval * 1000L);
        }
    }

    public final List<File> files = new ArrayList<File>();
    public final byte[] settings = { 24, 1, 1, 0, 0, 0, 1, 52, 60, 0, 0, 0 };
    public int temperature = 215;
    public int humidity = 480;

    public TempHumLoggerStandIn()
    {
        super(NAME, "12:34:56:78:9A:BC");
        version = 12;
        model = "TH-01";
        battery = 80;
    }

    @Override
    protected List<byte[]> answer(byte[] request)
    {
        List<byte[]> reply = new ArrayList<byte[]>();
        if (linkAnswer(request) != null)
        {
            reply.add(linkAnswer(request));
        }
        else if (is(request, BLECommand.Get_Setting_Write))
        {
            byte[] p = packet("", 16, 0, 0, 0xee, 0xee);
            System.arraycopy(settings, 0, p, 0, 12);
            reply.add(p);
        }
        else if (is(request, BLECommand.Set_Temp_Hum_Settings))
        {
            System.arraycopy(request, 0, settings, 0, 12);
            reply.add(packet("THSETOK", 19, 0xff));
        }
        else if (is(request, BLECommand.Start_Temp_Hum))
        {
            settings[11] = 1;
            reply.add(packet("THSTARTOK", 0));
        }
        else if (is(request, BLECommand.Stop_Temp_Hum))
        {
            settings[11] = 0;
            reply.add(packet("THSTOPOK", 0));
        }
        else if (is(request, BLECommand.Delete_Temp_Hum_Data))
        {
            files.clear();
            reply.add(packet("THDELETE", 17, 0xff, 0xff, 0xfd));
        }
        else if (is(request, BLECommand.GET_TEMP_HUM_REAL_TIME_DATA))
        {
            byte[] p = packet("TH SINGLE", 0);
            little(p, 9, temperature, 2);
            little(p, 11, humidity, 2);
            reply.add(p);
        }
        else if (is(request, BLECommand.GET_TEMP_HUM_FILE_NUM))
        {
            reply.add(packet("TH TOTAL", 8, files.size()));
            for (int i = 0; i < files.size(); i++)
            {
                byte[] p = packet("TH ", 3, i);
                put(p, 4, files.get(i).start);
                put(p, 11, files.get(i).end());
                reply.add(p);
            }
            reply.add(END);
        }
        else if (is(request, BLECommand.GET_TEMP_HUM_DATA) && request[19] < files.size())
        {
            // two headers (packet index 0 and 1 in bytes 16-18, 'T' last), the data, then the end
            File file = files.get(request[19]);
            byte[] first = packet("", 19, 0x54);
            put(first, 0, file.start);
            first[6] = settings[7];
            put(first, 7, file.end());
            first[13] = settings[7];
            byte[] second = packet("", 0, file.interval % 60, file.interval / 60 % 60, file.interval / 3600);
            little(second, 3, file.values.length / 2, 4);
            little(second, 16, 1, 3);
            second[19] = 0x54;
            reply.add(first);
            reply.add(second);
            for (int i = 0; i * 8 < file.values.length; i++)
            {
                byte[] data = packet("", 19, 0x54);
                for (int j = 0; j < 8 && i * 8 + j < file.values.length; j++)
                {
                    little(data, j * 2, file.values[i * 8 + j], 2);
                }
                little(data, 16, i + 2, 3);
                reply.add(data);
            }
            reply.add(END);
        }
        else if (is(request, BLECommand.GET_TEMP_HUM_DATA))
        {
            reply.add(END);
        }
        return reply;
    }

    private static void little(byte[] p, int at, int value, int bytes)
    {
        for (int i = 0; i < bytes; i++)
        {
            p[at + i] = (byte) (value >> (8 * i));
        }
    }
}
