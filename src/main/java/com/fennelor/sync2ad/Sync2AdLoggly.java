package com.fennelor.sync2ad;

import java.util.ArrayList;
import java.util.List;

import loggly.RemoteLog;

/**
 * Ships the SDK's forced log lines to the remote log service, ten at a time.
 */
public enum Sync2AdLoggly {

    INSTANCE;

    private final List<String> mLines = new ArrayList<>();

    public synchronized void addLog(String line) {
        mLines.add(line);
        if (mLines.size() >= 10) {
            RemoteLog.send(mLines);
            mLines.clear();
        }
    }
}
