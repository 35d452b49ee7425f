package com.fennelor.sync2ad;

/**
 * Place of an ad web view: each value is pixels ("120") or a percent of the parent ("50%").
 */
public class AdsPositions {

    private final String mX;
    private final String mY;
    private final String mW;
    private final String mH;

    protected AdsPositions(String x, String y, String w, String h) {
        mX = x;
        mY = y;
        mW = w;
        mH = h;
    }

    public String getX() {
        return mX;
    }

    public String getY() {
        return mY;
    }

    public String getW() {
        return mW;
    }

    public String getH() {
        return mH;
    }
}
