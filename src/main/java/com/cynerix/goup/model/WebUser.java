/*
 * Plain holder with a single id, set through the constructor.
 */
package com.cynerix.goup.model;

/**
 * The account server's id of a user; -1 when there is none.
 */
public class WebUser {
    public int userID;

    public WebUser(int userID) {
        this.userID = userID;
    }
}
