/*
 * Plain data holder whose public fields callers fill and read directly.
 */
package com.cynerix.goup.model;

/**
 * Activity totals of one or more days; all zero when there is no data.
 */
public class ActivityInfo {
    public int steps;
    public int distance; // m
    public int calories;
    public int activeTime; // s
}
