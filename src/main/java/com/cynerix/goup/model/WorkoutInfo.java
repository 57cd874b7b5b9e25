/*
 * Plain holder for one workout's times, totals, speeds, heart rates, goals and lap times; with no
 * constructor, the dates and lapsTime start null.
 */
package com.cynerix.goup.model;

import java.util.Date;
import java.util.List;

public class WorkoutInfo {
	public Date startTime;
	public Date endTime;
	public int steps;
	public int distance;
	public int calories;
	public int heartRate;
	public int recoverHeartRate;
	public float speed;
	public float maxSpeed;
	public float averageSpeed;
	public float pace;
	public int averageHeartRate;
	public long exerciseTime;
	public int inZoneTime;
	public int averagePace;
	public int goalDistance;
	public int goalExercise;
	public List<Integer> lapsTime;
}
