package com.cynerix.goup.manager;

/**
 * Hears, on the main thread, how a WebClientManager request ended.
 */
public interface WebClientListener {

    /**
     * @param success  the server answered with status 200
     * @param response the body it sent, lines joined; null when the request failed
     */
    public void onResponse(boolean success, String response);
}
