/*
 * Both constructors store the movie id but fill only one receiver, mFragment or mAct, leaving the
 * other null. doInBackground puts the id into the detail URL template and runs Api.exec. On an OK
 * status that was not cancelled, it records whether the feed is empty and parses the XML into
 * mTheaterApi with the raw content attached. onPostExecute then gives mTheaterApi to whichever
 * receiver was set. onPreExecute sets mRunning and mShowProgress, and this class does not clear
 * them itself; callers use setRunning.
 */
package com.jalletec.portal.android.http;

import android.os.AsyncTask;

import com.jalletec.portal.android.activity.ScreenTheatreMovieActivity;
import com.jalletec.portal.android.fragment.ScreenMovieFragment;
import com.jalletec.portal.android.http.api.Api;
import com.jalletec.portal.android.model.ApiResult;
import com.jalletec.portal.android.model.Configurator;
import com.jalletec.portal.android.model.Theaterapi;

import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Loads the detail feed for one movie id and passes the parsed Theaterapi to the movie fragment or
 * the movie screen.
 */
public class HttpTheatreMovieDetailAsyncTask extends AsyncTask<Void, Void, ApiResult> {
    private static final String TAG = HttpTheatreMovieDetailAsyncTask.class.getName();

    private ScreenMovieFragment mFragment;
    private ScreenTheatreMovieActivity mAct;
    private String mMovieID;

    protected Theaterapi mTheaterApi;
    protected boolean mShowProgress;

    protected boolean mRunning;
    protected boolean mEmptyFeed;

    public HttpTheatreMovieDetailAsyncTask(ScreenMovieFragment fragment, String movieId) {
        mFragment = fragment;
        mMovieID = movieId;
    }

    public HttpTheatreMovieDetailAsyncTask(ScreenTheatreMovieActivity act, String movieId) {
        mAct = act;
        mMovieID = movieId;
    }

    @Override
    protected void onPreExecute() {
        mRunning = true;
        mShowProgress = true;

        super.onPreExecute();
    }

    @Override
    protected ApiResult doInBackground(Void... params) {

        ApiResult result = Api.exec(getUrl(), getQueryParams());

        if (result != null && result.getStatusCode().equals(Api.ApiResultValue.OK)) {

            if (!isCancelled()) {
                mEmptyFeed = !ApiResult.testNonEmptyFeed(result.getContent());
            }

            if (!isCancelled()) {
                mTheaterApi = parseTheaterCityXML(result.getContent());
                if (mTheaterApi != null) {
                    mTheaterApi.setContent(result.getContent());
                }
            }

        }

        return result;
    }

    @Override
    protected void onPostExecute(ApiResult apiResult) {
        super.onPostExecute(apiResult);

        // The fragment or activity is only touched for an OK result that was not cancelled.
        if (!isCancelled() && apiResult != null && apiResult.getStatusCode().equals(Api.ApiResultValue.OK)) {

            // The fragment takes priority; with the activity constructor mFragment is null, so the
            // activity is updated instead. mTheaterApi may be null here if parsing failed.
            if (mFragment != null)
                mFragment.updateView(mTheaterApi);
            else
                mAct.updateView(mTheaterApi);
        }
    }

    protected String getUrl() {
        String URL_THEATER;

        URL_THEATER = Configurator.getInstance().getUrlTrovacinemaScheda();

        // The id is inserted without URL-encoding, so "123" gives "id=123" and any reserved
        // characters in an id pass through unchanged.
        URL_THEATER = URL_THEATER.replace("id=%@", "id=" + mMovieID);

        return URL_THEATER;

    }

    protected Map<String, String> getQueryParams() {
        return new HashMap<>();
    }

    /**
     * Any exception from the Simple XML Persister is printed and turns into a null return, which
     * callers must expect.
     */
    protected Theaterapi parseTheaterCityXML(String XmlStr) {
        Serializer serializer = new Persister();
        Theaterapi teaterApi = null;
        try {
            teaterApi = serializer.read(Theaterapi.class, XmlStr);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return teaterApi;
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void setRunning(boolean mRunning) {
        this.mRunning = mRunning;
    }

    public String getInfo() {
        // Returns the movie id, or null when none was given.
        return mMovieID != null && mMovieID != null ? mMovieID : null;
    }

}
