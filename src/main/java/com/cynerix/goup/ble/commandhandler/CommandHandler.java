/*
 * Base for the per-request parsers: a subclass fills command and sendData, reads each reply packet
 * in handleData, and sets finished when its exchange is complete.
 */
package com.cynerix.goup.ble.commandhandler;

import com.cynerix.goup.ble.BLEService;

import java.util.List;

/**
 * One request/reply exchange with a device: DeviceManager writes sendData, hands every packet to
 * handleData (as bytes and as hex text, "xx " per byte) until finished, then reports by command.
 */
public abstract class CommandHandler
{
    public boolean finished = false;
    public BLEService.Command command;
    public byte[] sendData;
    public int count = 0;
    public List<Byte> tempData;
    public int tempID = -1;

    public abstract void handleData(byte[] data, String s);
}
