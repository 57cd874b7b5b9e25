package com.cynerix.goup.manager;

/**
 * Listener slot of FriendManager; FriendManager calls nothing on it yet.
 */
public interface FriendManagerListener {
}
