package com.fennelor.sync2ad;

/**
 * Debug section of the settings: forces the SDK's log on.
 */
public class Sync2AdSettingsDebug {

    protected boolean mForceLog;
}
