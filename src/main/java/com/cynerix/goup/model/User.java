/*
 * Plain holder that UserManager builds from a users row; for a new user, userID comes from
 * addUser's insert.
 */
package com.cynerix.goup.model;

/**
 * A person using the app on this phone. userID is the users table's key.
 */
public class User {
    public int userID;
    public String name;
    public float weight; // kg

    public User(int userID, String name, float weight) {
        this.userID = userID;
        this.name = name;
        this.weight = weight;
    }
}
