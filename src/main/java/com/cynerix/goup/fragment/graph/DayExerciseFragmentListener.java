/*
 * Single callback through which a day chart reports its position among the day's runs.
 */
package com.cynerix.goup.fragment.graph;

/**
 * Told by a DayExerciseFragment which of the day's runs it shows and how many the day has.
 */
public interface DayExerciseFragmentListener {
	void onIndexChanged(int index, int noOfRecords);
}
