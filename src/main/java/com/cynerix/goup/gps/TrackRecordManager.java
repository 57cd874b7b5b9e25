/*
 * Pulls GPS lap tracks off the device one record at a time and stores the missing ones in
 * RunManager. syncTrackRecord asks DeviceManager for the basic lap list, and onGpsGetBasic fills
 * pendingBasicLapRecords from it. processNextPendingRecord then requests the first record whose
 * start time has no TrackData yet, leaving syncIndex on that record. Each onGetTrackRecord steps
 * syncIndex past the fetched record and requests the next missing one; when none remain, the
 * device listener is cleared and onTrackDataSync(true) is reported. parseData turns a raw track
 * byte stream into points and files them under the run of the record at the current syncIndex.
 */
package com.cynerix.goup.gps;

import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.DeviceManagerListener;
import com.cynerix.goup.manager.RunManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.BasicLapRecord;
import com.cynerix.goup.model.GpsTrackPoint;
import com.cynerix.goup.model.TrackData;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TrackRecordManager {
	public final String TAG = getClass().getSimpleName();
	/**
	 * Created lazily by the synchronized getInstance, so every caller shares one manager and its
	 * sync state.
	 */
	private static TrackRecordManager instance;

	private List<BasicLapRecord> pendingBasicLapRecords;

	private TrackRecordManagerListener listener;

	/**
	 * Position in pendingBasicLapRecords of the record being fetched; it is reset to 0 whenever a
	 * new lap list arrives.
	 */
	private int syncIndex = 0;

	public static synchronized TrackRecordManager getInstance() {
		if (null == instance) {
			instance = new TrackRecordManager();
		}
		return instance;
	}

	public void setListener(TrackRecordManagerListener l) {
		this.listener = l;
	}

	public void syncTrackRecord() {
		// The listener is installed before the request so that the onGpsGetBasic reply is
		// delivered to this class.
		DeviceManager.getInstance().setListener(deviceManagerListener);
		DeviceManager.getInstance().getGpsRecordBasic();

		pendingBasicLapRecords = new ArrayList<>();
	}
	
	/**
	 * 利用GPS获取数据
	 */
	public void getTrackWithBasicLapRecord(BasicLapRecord basicLapRecord) {
		// Only the low 8 bits of the file ID go into the request, at index 16; fixed bytes and
		// zeros make up the rest of the 20-byte command.
		int fileNo = basicLapRecord.getFileID();

		byte[] b = new byte[20];
		b[15] = 5;
		b[16] = (byte) (fileNo & 0xFF);

		b[17] = (byte) 0xFA;
		b[18] = (byte) 0xAA;
		b[19] = (byte) 0xAA;

		DeviceManager.getInstance().getTrackRecord(b);
	}
	public boolean processNextPendingRecord() {
		boolean hasNextRecord = false;

		// Scanning starts from the current syncIndex rather than 0, so records already handled are
		// not checked again. Any record whose start time already has TrackData is skipped.
		for (; syncIndex < pendingBasicLapRecords.size(); syncIndex++) {
			BasicLapRecord basicLapRecord = pendingBasicLapRecords.get(syncIndex);
			boolean hasRecord = false;

			TrackData trackData = RunManager.getInstance().getTrackData(basicLapRecord.getStartDateTime());
			if (null != trackData) {
				hasRecord = true;
			}

			DLog.e(TAG, "syncIndex:" + syncIndex + " " + "hasRecord:" + hasRecord);
			// On the first missing record the loop breaks before the increment, so syncIndex stays
			// on the record just requested. The method returns false when the list is empty or
			// every remaining record already has data.
			if (!hasRecord) {
				getTrackWithBasicLapRecord(pendingBasicLapRecords.get(syncIndex));
				hasNextRecord = true;
				break;
			}
		}

		return hasNextRecord;
	}

	public void parseData(byte[] bs) {
		int sequence = 0;
		List<GpsTrackPoint> trackPoints = new ArrayList<>();
		List<Byte> oneTrackData = new ArrayList<>();
		// Input is read as 20-byte rows taken in pairs. The even row keeps its first 16 bytes and
		// the odd row keeps all 20, so each point is built from 36 bytes. For 40 bytes, i 0–15 are
		// kept, 16–19 dropped, 20–39 kept, and the point is built at i=39. A trailing row without
		// its pair builds nothing.
		for (int i = 0; i < bs.length; i++) {
			int indexInRow = i % 20;
			int sequenceNo = sequence % 2;

			if (0 == sequenceNo && 0 == indexInRow) {
				oneTrackData = new ArrayList<>();
			}

			if (!(0 == sequenceNo && (16 == indexInRow || 17 == indexInRow || 18 == indexInRow || 19 == indexInRow))) {
				// 偶數列只保留前16個byte，最後4個byte濾除
				oneTrackData.add(bs[i]);
			}

			if (1 == sequenceNo && 19 == indexInRow) {
				DLog.e(TAG, "GpsTrackPoint:" + AndUtils.stringFromBytes(AndUtils.toByteArray(oneTrackData)));

				GpsTrackPoint gpsTrackPoint = new GpsTrackPoint(AndUtils.toByteArray(oneTrackData));
				// Points that GpsTrackPoint marks invalid are dropped.
				if (gpsTrackPoint.valid) {
					trackPoints.add(gpsTrackPoint);
				}
			}

			/**
			 * 每20 byte為一列，sequence是列號，而非資料的索引
			 */
			if ((i - 19) % 20 == 0) {
				sequence++;
			}
		}

		BasicLapRecord basicLapRecord = pendingBasicLapRecords.get(syncIndex);
		if (null != basicLapRecord) {
			int runID = RunManager.getInstance().getRunID(basicLapRecord.getStartDateTime());
			// RunManager returns -1 when no run matches the start time, and then nothing is
			// stored.
			if (-1 != runID) {
				StringBuilder heartRateString = new StringBuilder();
				StringBuilder speedString = new StringBuilder();
				StringBuilder locationString = new StringBuilder();

				// Builds three comma-joined lists in point order; Locale.US keeps the decimal
				// separator a dot. locationString interleaves its values, so two points give
				// lat1,lon1,lat2,lon2. With no valid points the strings are empty but are still
				// stored.
				for (int index = 0; index < trackPoints.size(); index++) {
					GpsTrackPoint trackPoint = trackPoints.get(index);

					if (index > 0) {
						heartRateString.append(",");
						speedString.append(",");
						locationString.append(",");
					}

					heartRateString.append(trackPoint.heartRate);
					speedString.append(String.format(Locale.US, "%.2f", trackPoint.speed));

					String latitudeString = String.format(Locale.US, "%.6f", trackPoint.location.getLatitude());
					String longitudeString = String.format(Locale.US, "%.6f", trackPoint.location.getLongitude());

					DLog.e(TAG, "latitudeString:" + latitudeString);
					DLog.e(TAG, "longitudeString:" + longitudeString);

					locationString.append(latitudeString + "," + longitudeString);
				}

				RunManager.getInstance().addTrackData(runID, 5, speedString.toString(), heartRateString.toString(), locationString.toString());
			}
		}
	}

	/* Device委派遞來的資料結果 */
	private DeviceManagerListener deviceManagerListener = new DeviceManagerListener() {
		@Override
		public void onGpsGetBasic(boolean result) {
			DLog.e(TAG, "onGpsGetBasic:" + result);

			List<BasicLapRecord> basicLapRecordList = Session.getInstance().handleBasicData();
			for (BasicLapRecord basicLapRecord : basicLapRecordList) {
				DLog.e(TAG, "start time:" + basicLapRecord.getStartDateTime());
				DLog.e(TAG, "file name:" + basicLapRecord.getFileName());
				DLog.e(TAG, "record:" + basicLapRecord.getFileID());

				if (null != pendingBasicLapRecords) {
					pendingBasicLapRecords.add(basicLapRecord);
				}
			}

			// Each new lap list restarts the scan from its first record.
			syncIndex = 0;

			boolean hasNextRecord = processNextPendingRecord();
			if (!hasNextRecord) {
				// Nothing is left to fetch, so the manager detaches from DeviceManager and reports
				// success.
				DeviceManager.getInstance().setListener(null);

				if (null != listener) {
					listener.onTrackDataSync(true);
				}
			}
		}

		@Override
		public void onGetTrackRecord(boolean result) {
			DLog.e(TAG, "syncIndex" + syncIndex);

			// Moves past the record just fetched before looking for the next missing one.
			syncIndex++;

			boolean hasNextRecord = processNextPendingRecord();
			if (!hasNextRecord) {
				DeviceManager.getInstance().setListener(null);

				if (null != listener) {
					listener.onTrackDataSync(true);
				}
			}
		}
	};
}
