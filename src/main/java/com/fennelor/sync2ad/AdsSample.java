package com.fennelor.sync2ad;

/**
 * One sample of a track's sprite sheet: its identifier ("12.0"), the matching engine's id (12) and
 * its payload for the engine.
 */
public class AdsSample {

    protected String identifier;
    protected int sampleId;
    protected byte[] payload;

    protected AdsSample(String identifier, byte[] payload) {
        this.identifier = identifier;
        this.sampleId = (int) Float.parseFloat(identifier);
        this.payload = payload;
    }

    protected void destroy() {
        payload = null;
    }
}
