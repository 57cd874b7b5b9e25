/*
 * Carries one current temperature reading and one humidity reading as plain ints.
 */
package com.cynerix.goup.model;

public class TempHumRealTimeData {
    public int realTimeTemp;
    public int realTimeHum;

    public TempHumRealTimeData(int realTimeTemp, int realTimeHum) {
        this.realTimeTemp = realTimeTemp;
        this.realTimeHum = realTimeHum;
    }
}
