/*
 * Stand-in for the Matomo Android SDK (org.matomo.sdk.TrackerBuilder), which no registry reachable
 * from this build serves. Own code, only the members the app calls.
 */
package org.matomo.sdk;

/**
 * Holds the address and site id of a tracker until it is built.
 */
public class TrackerBuilder {

    private final String apiUrl;
    private final int siteId;

    public TrackerBuilder(String apiUrl, int siteId) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    public static TrackerBuilder createDefault(String apiUrl, int siteId) {
        return new TrackerBuilder(apiUrl, siteId);
    }

    public Tracker build(Matomo matomo) {
        return new Tracker(matomo, apiUrl, siteId);
    }
}
