/*
 * Holds a user's run stride; UserManager stores its default for new users.
 */
package com.cynerix.goup.model;

public class Calibration {
    public int runStride = 70; // cm
}
