package com.fennelor.sync2ad;

import android.content.Context;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps one kind of server data (settings, campaigns, tracks) and its disk cache. The end of each
 * refresh is reported to AdsManager, which runs the update cycle.
 */
public abstract class Sync2AdDatasManager<T> {

    protected URL mEndPoint;
    protected Context mContext;
    protected int mCountDatasToUpdate;
    protected Sync2AdJsonRequest mRequest;
    protected boolean mIsOnError;
    protected boolean mDatasNeedUpdate = true;

    protected Sync2AdDatasManager(Context ctx, URL endPoint) {
        mContext = ctx;
        mEndPoint = endPoint;
    }

    protected void updateComplete() {
        AdsManager.getInstance().onManagerUpdated(this, null);
    }

    protected void updateError(String error) {
        AdsManager.getInstance().onManagerUpdated(this, error);
    }

    protected void destroy() {
        mRequest = null;
    }

    protected abstract void mergeDatas(JSONArray datas, boolean isScanning);

    protected abstract void printStatus();

    protected abstract void updateDatas();

    protected abstract T parse(JSONObject obj, boolean isScanning) throws DataParsingException;
}
