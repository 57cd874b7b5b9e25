/*
 * Holds what one friend entry shows: name, time and message texts, two image ids, a photo URL or
 * Drawable, daily and lifetime texts, an update type and a grid of map values. Every field is
 * private with a plain getter and setter, with no checks, defaults or links between fields, so new
 * objects start with nulls and zeros.
 */
package com.cynerix.goup.model;

import android.graphics.drawable.Drawable;

public class FriendInfo {
    /**
     * Kept apart from photoImageURL; setting one does not change the other.
     */
    private Drawable drawable;
    private String name;
    private String time;
    private String message;
    private int dailyImageId;
    private int lifeTimeImageId;
    private String photoImageURL;
    private String dailyMessage;
    private String lifeTimeMessage;
    private String distanceTextViewValues;
    private String nikeFuelTextViewValues;
    /**
     * Any int is accepted; nothing here limits its values.
     */
    private int updateType;
    /**
     * Stays null until setMapData is called; no shape is checked, so rows may differ in length.
     */
    private double[][] mapData;

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public String getPhotoImageURL() {
        return photoImageURL;
    }

    public void setPhotoImageURL(String photoImageURL) {
        this.photoImageURL = photoImageURL;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getDailyImageId() {
        return dailyImageId;
    }

    public void setDailyImageId(int dailyImageId) {
        this.dailyImageId = dailyImageId;
    }

    public String getDailyMessage() {
        return dailyMessage;
    }

    public void setDailyMessage(String dailyMessage) {
        this.dailyMessage = dailyMessage;
    }

    public int getLifeTimeImageId() {
        return lifeTimeImageId;
    }

    public void setLifeTimeImageId(int lifeTimeImageId) {
        this.lifeTimeImageId = lifeTimeImageId;
    }

    public String getLifeTimeMessage() {
        return lifeTimeMessage;
    }

    public void setLifeTimeMessage(String lifeTimeMessage) {
        this.lifeTimeMessage = lifeTimeMessage;
    }

    public String getDistanceTextViewValues() {
        return distanceTextViewValues;
    }

    public void setDistanceTextViewValues(String distanceTextViewValues) {
        this.distanceTextViewValues = distanceTextViewValues;
    }

    public String getNikeFuelTextViewValues() {
        return nikeFuelTextViewValues;
    }

    public void setNikeFuelTextViewValues(String nikeFuelTextViewValues) {
        this.nikeFuelTextViewValues = nikeFuelTextViewValues;
    }

    public double[][] getMapData() {
        return mapData;
    }

    /**
     * Stores the caller's array itself, so later edits to it, or to the array getMapData returns,
     * change this object's data.
     */
    public void setMapData(double[][] mapData) {
        this.mapData = mapData;
    }
}
