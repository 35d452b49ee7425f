package com.fennelor.sync2ad;

/**
 * Places of the teaser (p) and of the content (c).
 */
public class AdsCampaignPositions {

    protected AdsPositions p;
    protected AdsPositions c;
}
