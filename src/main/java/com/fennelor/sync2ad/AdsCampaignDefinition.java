/*
 * Holds the device-specific package definition parsed from JSON; merge() takes newer values and
 * flags a download when the package URL u changes.
 */
package com.fennelor.sync2ad;

import java.net.URL;

public class AdsCampaignDefinition {

    protected String d;

    protected int v;

    protected URL u;

    protected AdsCampaignPositions pst;

    /**
     * Starts true, so a newly parsed definition triggers a download.
     */
    protected transient boolean mNeedUpdate = true;

    protected AdsCampaignDefinition() {}

    protected void merge(AdsCampaignDefinition definition) {
        if(!u.equals(definition.u)) {
            mNeedUpdate = true;
        }

        u = definition.u;
        d = definition.d;
        v = definition.v;
        pst = definition.pst;
    }
}
