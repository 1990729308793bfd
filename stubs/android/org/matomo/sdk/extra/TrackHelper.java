/*
 * Stand-in for the Matomo Android SDK (org.matomo.sdk.extra.TrackHelper and its Screen,
 * EventBuilder and Download builders), which no registry reachable from this build serves. Own
 * code, only the members the app calls; each with(tracker) hands one hit to the tracker.
 */
package org.matomo.sdk.extra;

import org.matomo.sdk.Tracker;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackHelper {

    private TrackHelper() {
    }

    public static TrackHelper track() {
        return new TrackHelper();
    }

    public Screen screen(String path) {
        return new Screen(path);
    }

    public EventBuilder event(String category, String action) {
        return new EventBuilder(category, action);
    }

    public Download download() {
        return new Download();
    }

    public static class Screen {
        private final String path;
        private String title;

        Screen(String path) {
            this.path = path;
        }

        public Screen title(String title) {
            this.title = title;
            return this;
        }

        public void with(Tracker tracker) {
            Map<String, String> hit = new LinkedHashMap<>();
            hit.put("url", path);
            if (title != null) {
                hit.put("action_name", title);
            }
            tracker.track(hit);
        }
    }

    public static class EventBuilder {
        private final String category;
        private final String action;
        private String name;

        EventBuilder(String category, String action) {
            this.category = category;
            this.action = action;
        }

        public EventBuilder name(String name) {
            this.name = name;
            return this;
        }

        public void with(Tracker tracker) {
            Map<String, String> hit = new LinkedHashMap<>();
            hit.put("e_c", category);
            hit.put("e_a", action);
            if (name != null) {
                hit.put("e_n", name);
            }
            tracker.track(hit);
        }
    }

    public static class Download {
        Download() {
        }

        /**
         * A hit is recorded on every call, with a fixed download value; the Matomo SDK's Download
         * by default tracks an app download only once per app version.
         */
        public void with(Tracker tracker) {
            Map<String, String> hit = new LinkedHashMap<>();
            hit.put("download", "application");
            tracker.track(hit);
        }
    }
}
