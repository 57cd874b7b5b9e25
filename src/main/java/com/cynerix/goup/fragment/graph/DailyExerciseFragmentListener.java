/*
 * Single callback through which a week chart asks its owner to shift the seven shown periods.
 */
package com.cynerix.goup.fragment.graph;

/**
 * Told by a DailyExerciseFragment's arrows to move the seven periods back (-1) or on (1).
 */
public interface DailyExerciseFragmentListener {
	void onShift(int offset);
}
