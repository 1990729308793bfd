/*
 * Stand-in for the Matomo Android SDK (org.matomo.sdk.Tracker), which no registry reachable from
 * this build serves. Own code: every hit is recorded in memory in the order it was tracked, as the
 * SDK does in its dry-run mode; nothing is sent anywhere.
 */
package org.matomo.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final Matomo matomo;
    private final String apiUrl;
    private final int siteId;
    private final List<Map<String, String>> dryRunTarget = new ArrayList<>();

    Tracker(Matomo matomo, String apiUrl, int siteId) {
        this.matomo = matomo;
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    /**
     * Records one hit; the site id is added to the parameters the builder filled in.
     */
    public synchronized Tracker track(Map<String, String> hit) {
        hit.put("idsite", String.valueOf(siteId));
        dryRunTarget.add(hit);
        return this;
    }

    /**
     * The hits recorded so far, oldest first.
     */
    public synchronized List<Map<String, String>> getDryRunTarget() {
        return Collections.unmodifiableList(new ArrayList<>(dryRunTarget));
    }
}
