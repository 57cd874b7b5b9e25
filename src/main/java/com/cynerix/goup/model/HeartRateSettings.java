/*
 * Keeps three heart-rate zones as min/max pairs plus which zone is selected, and routes reads and
 * writes through selectedZoneIndex so callers work on the current zone. toBle packs only zone 1
 * and an on/off flag into a 20-byte message.
 */
package com.cynerix.goup.model;

public class HeartRateSettings {
	public int zone1Min, zone1Max, zone2Min, zone2Max, zone3Min, zone3Max;
	public int selectedZoneIndex;

	public HeartRateSettings () {
		zone1Min = 120;
		zone1Max = 140;
		zone2Min = 140;
		zone2Max = 160;
		zone3Min = 160;
		zone3Max = 180;
		selectedZoneIndex = 0;
	};

	public HeartRateSettings (HeartRateSettings setting) {
		zone1Min = setting.zone1Min;
		zone1Max = setting.zone1Max;
		zone2Min = setting.zone2Min;
		zone2Max = setting.zone2Max;
		zone3Min = setting.zone3Min;
		zone3Max = setting.zone3Max;
		selectedZoneIndex = setting.selectedZoneIndex;
	}

	public HeartRateSettings (int zone1Min, int zone1Max,
							  int zone2Min, int zone2Max,
							  int zone3Min, int zone3Max,
							  int selectedZoneIndex) {
		this.zone1Min = zone1Min;
		this.zone1Max = zone1Max;
		this.zone2Min = zone2Min;
		this.zone2Max = zone2Max;
		this.zone3Min = zone3Min;
		this.zone3Max = zone3Max;
		this.selectedZoneIndex = selectedZoneIndex;
	}

	/**
	 * Bytes 0-3 are the ASCII tag, 4 and 5 hold zone1Max then zone1Min whatever zone is selected,
	 * and bytes 11-19 stay zero from array creation. The (byte) cast keeps the low 8 bits, so 140
	 * is stored as -116 and reads back as 140 only if the receiver treats it as unsigned; values
	 * above 255 lose their high bits.
	 */
	public byte[] toBle() {
		byte[] ret = new byte[20] ;
		ret[0] = (byte)'S' ;
		ret[1] = (byte)'H' ;
		ret[2] = (byte)'R' ;
		ret[3] = (byte)'Z' ;
		ret[4] = (byte)zone1Max;
		ret[5] = (byte)zone1Min ;
		ret[6] = 0 ;
		ret[7] = 0 ;
		ret[8]=0;
		ret[9]=0;
		if ( selectedZoneIndex == 0 )
			ret[10]=0 ; // disable
		else ret[10] = 3 ; // status : enable
		return ret ;
	}

	public int getCurrentMax() { return getMaxAtIndex(selectedZoneIndex); }
	public int getCurrentMin() { return getMinAtIndex(selectedZoneIndex); }

	/**
	 * Index 0, 1 and 2 map to zones 1-3; any other index falls through the switch and returns 0.
	 */
	public int getMaxAtIndex(int index) {
		int value = 0;
		switch (index) {
			case 0:
				value = zone1Max; break;
			case 1:
				value = zone2Max; break;
			case 2:
				value = zone3Max; break;
		}
		return value;
	}
	public int getMinAtIndex(int index) {
		int value = 0;
		switch (index) {
			case 0:
				value = zone1Min; break;
			case 1:
				value = zone2Min; break;
			case 2:
				value = zone3Min; break;
		}
		return value;
	}

	/**
	 * Writes into whichever zone selectedZoneIndex names; for an index outside 0-2 no field
	 * changes.
	 */
	public void setCurrentMin(int value) {
		switch (selectedZoneIndex) {
			case 0:
				zone1Min = value; break;
			case 1:
				zone2Min = value; break;
			case 2:
				zone3Min = value; break;
		}
	}
	public void setCurrentMax(int value) {
		switch (selectedZoneIndex) {
			case 0:
				zone1Max = value; break;
			case 1:
				zone2Max = value; break;
			case 2:
				zone3Max = value; break;
		}
	}
}
