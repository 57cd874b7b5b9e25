/*
 * Pairs a speed series with a heart-rate series and a step value, defaulting step to 5 with empty
 * lists.
 */
package com.cynerix.goup.model;

import java.util.ArrayList;
import java.util.List;

public class SpeedHeartRateInfo {
    public List<Double> speeds;
    public List<Integer> heartRates;
    public int step;

    public SpeedHeartRateInfo() {
        speeds = new ArrayList<>();
        heartRates = new ArrayList<>();
        this.step = 5;
    }

    /**
     * Stores the given lists by reference, so later changes by the caller show here.
     */
    public SpeedHeartRateInfo(int step, List<Double> speeds, List<Integer> heartRates) {
        this.speeds = speeds;
        this.heartRates = heartRates;
        this.step = step;
    }
}
