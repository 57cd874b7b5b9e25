/*
 * Accumulates track-record packets ending in fa into tempData, mirrored on Session. After five
 * packets ending in seven ff bytes, it parses the buffer with TrackRecordManager and finishes.
 */
package com.cynerix.goup.ble.commandhandler;

import com.cynerix.goup.gps.TrackRecordManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;

import java.util.ArrayList;

public class GetTrackRecordHandler
  extends CommandHandler
{
  public final String TAG = getClass().getSimpleName();
  
  public void handleData(byte[] data, String s)
  {
    if (s.matches(".*fa "))
    {
      if (this.tempData == null) {
        this.tempData = new ArrayList<Byte>();
      }
      this.tempData = AndUtils.appendBytes(this.tempData, data);
      Session.getInstance().tempData = this.tempData;
      DLog.e(TAG, "GetTrackRecordHandler   if");
    }
    else if (s.matches(".*ff ff ff ff ff ff ff "))
    {
      // count is not reset when fa packets arrive, so every ff packet on this instance counts
      // toward the five.
      this.count += 1;
      if (this.count >= 5)
      {
        // A missing buffer, or one under 20 bytes, is discarded without parsing.
        if ((this.tempData != null) && (this.tempData.size() >= 20)) {
          TrackRecordManager.getInstance().parseData(AndUtils.toByteArray(this.tempData));
        }
        this.tempData = null;
        this.finished = true;
      }
      DLog.e(TAG, "GetTrackRecordHandler   else if");
    }
  }
}
