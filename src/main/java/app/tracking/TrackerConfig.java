/*
 * Describes a tracker by server URL, site id and name; the URL is checked for a valid format at
 * construction. createTracker fills baseUrl lazily from the environment's package name the first
 * time it is called, then builds a Tracker from the environment and this config. equals and
 * hashCode use only url, siteId and trackerName, so baseUrl does not affect equality.
 */
package app.tracking;

import java.net.MalformedURLException;
import java.net.URL;

public class TrackerConfig {
    private String url;
    private String baseUrl;
    private int siteId;
    private String trackerName;

    public TrackerConfig(String url, int siteId, String trackerName) {
        try {
            // The URL object is built only to validate the format; a malformed address is rethrown
            // as an unchecked RuntimeException.
            new URL(url);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }

        this.url = url;
        this.siteId = siteId;
        this.trackerName = trackerName;
    }

    public Tracker createTracker(TrackerEnv env) {
        if (baseUrl == null) {
            baseUrl = String.format("https://%s/", env.getContext().getPackageName());
        }

        return new Tracker(env, this);
    }

    /**
     * Creates a configuration with the default tracker name.
     * @param url tracking server address
     * @param siteId site id
     */
    public static TrackerConfig create(String url, int siteId) {
        return new TrackerConfig(url, siteId, "Default Tracker");
    }

    public String getUrl() {
        return url;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public int getSiteId() {
        return siteId;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            TrackerConfig context = (TrackerConfig)o;
            // Compares siteId first, then url, then trackerName.
            return this.siteId != context.siteId?false:(!this.url.equals(context.url)?false:this.trackerName.equals(context.trackerName));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Combines url, siteId and trackerName with the multiplier 31, matching the fields equals
        // compares.
        return (this.url.hashCode() * 31 + this.siteId) * 31 + this.trackerName.hashCode();
    }

    public String getTrackerName() {
        return trackerName;
    }

}
