/*
 * Fetches the theatre list for a province or city and hands the parsed result to
 * ScreenTheaterFragment. onPreExecute raises the running and progress flags, and doInBackground
 * builds the URL from the Prov and region and runs Api.exec. On an OK status it records whether
 * the feed is empty and parses the XML into mTheaterApi. onPostExecute passes mTheaterApi to the
 * fragment's updateView unless the task was cancelled or the status was not OK. mTheaterApi is
 * written on the worker thread and read on the UI thread only after doInBackground has returned.
 */
package com.jalletec.portal.android.http;

import android.os.AsyncTask;

import com.jalletec.portal.android.fragment.ScreenTheaterFragment;
import com.jalletec.portal.android.http.api.Api;
import com.jalletec.portal.android.model.ApiResult;
import com.jalletec.portal.android.model.Configurator;
import com.jalletec.portal.android.model.Prov;
import com.jalletec.portal.android.model.Theaterapi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class HttpTheatreForCityAsyncTask extends AsyncTask<Void, Void, ApiResult> {
    private static final String TAG = HttpTheatreForCityAsyncTask.class.getName();

    private ScreenTheaterFragment mFragment;

    private Prov mProv;
    private int mRegion;

    protected Theaterapi mTheaterApi;
    protected boolean mShowProgress;

    protected boolean mRunning;
    protected boolean mEmptyFeed;

    public HttpTheatreForCityAsyncTask(ScreenTheaterFragment fragment, Prov prov, int regionId) {
        mFragment = fragment;
        mProv = prov;
        mRegion = regionId;
    }

    @Override
    protected void onPreExecute() {
        mRunning = true;
        mShowProgress = true;

        super.onPreExecute();
    }

    @Override
    protected ApiResult doInBackground(Void... params) {

        if (mProv != null && mProv.getCity() != null) {
            String infoId = mProv.getCity();
        }

        ApiResult result = Api.exec(getUrl(), getQueryParams());

        // A null result or an error status skips parsing and is returned as it is; cancellation is
        // checked before each step, so a cancelled task stops before parsing.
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

        if (!isCancelled() && apiResult != null && apiResult.getStatusCode().equals(Api.ApiResultValue.OK)) {

            // mTheaterApi is null here if parsing threw, and updateView receives that null.
            mFragment.updateView(mTheaterApi);
        }
    }

    /**
     * mProv and its city and sign must be non-null, since their lengths are read directly. An
     * empty city or region 0 selects the country template, so no town is substituted; otherwise
     * the city is URL-encoded into "town=%@", for example "San Marco" becomes "town=San+Marco".
     */
    protected String getUrl() {
        String URL_THEATER;

        URL_THEATER = Configurator.getInstance().getUrlTrovacinemaSale();

        if (mProv.getCity().length() == 0 || mRegion == 0) {//country
            URL_THEATER = Configurator.getInstance().getUrlTrovacinemaSaleCountry();
        } else {
            try {
                URL_THEATER = URL_THEATER.replace("town=%@", "town=" + URLEncoder.encode(mProv.getCity(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // The sign goes in unencoded when it is non-empty or the region is set; with an empty sign
        // and region 5 this branch still runs and yields "county=", the same as the else branch.
        if (mProv.getSign().length() > 0 || mRegion != 0) {
            URL_THEATER = URL_THEATER.replace("county=%@", "county=" + mProv.getSign());
        } else {
            URL_THEATER = URL_THEATER.replace("county=%@", "county=");
        }

        return URL_THEATER;

    }

    protected Map<String, String> getQueryParams() {
        return new HashMap<>();
    }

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
        return mProv != null && mProv.getCity() != null ? mProv.getCity() : null;
    }

}
