/*
 * A queued report that turns into a URL query string and records its own delivery result in
 * SharedPrefs. StatisticsManager creates it and calls isAvailable on its worker thread. getLabel
 * builds the query on demand from the stored action, type and extra, plus fixed values and current
 * device fields. When cacheable, the outcome is stored per action, or, for the service alive type,
 * as a day timestamp parsed from extra.
 */
package com.zenberia.multispace.util.statistics;

import android.os.Build;
import android.text.TextUtils;

import com.zenberia.framework.utils.DateUtils;
import com.zenberia.framework.utils.NetworkUtil;
import com.zenberia.framework.utils.diagnostics.Logger;
import com.zenberia.multispace.base.AppEnvironment;
import com.zenberia.multispace.util.DeviceUtils;
import com.zenberia.multispace.util.pref.SharedPrefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NormalReportRequest extends ReportInfo {
    private static final String LOG_TAG = "NormalType";

    /**
     * Every query value is percent-encoded with this charset. URLEncoder also turns spaces into
     * '+', so a model "A B" is sent as A+B.
     */
    private static final String ENCODING = "UTF-8";
    private static final String EMPTY = "";


    private String action;
    private String type;
    private String extra;
    /**
     * When false, saveReportResult stores nothing, whatever the outcome.
     */
    private boolean cacheable;


    /**
     * Leaves extra null, so the query has no ex1 field and saveReportResult has no date to parse.
     */
    public NormalReportRequest(String action, String type, boolean isCacheable) {
        this.action = action;
        this.type = type;
        cacheable = isCacheable;

    }

    public NormalReportRequest(String action, String type, String extra, boolean isCacheable) {
        this.action = action;
        this.type = type;
        this.extra = extra;
        cacheable = isCacheable;

    }


    /**
     * Fields are appended in a fixed order. appver, channel and area are constant text, while
     * brand, model, OS release, SDK level, mid, language and country are read at call time.
     * Returns null only on UnsupportedEncodingException, which Java does not raise for UTF-8.
     */
    private String buildQuery() {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("action=").append(URLEncoder.encode(action, ENCODING));
            builder.append("&appver=").append(URLEncoder.encode("4", ENCODING));
            builder.append("&brand=").append(URLEncoder.encode(Build.BRAND, ENCODING));
            builder.append("&channel=").append(URLEncoder.encode("multispace", ENCODING));
            builder.append("&mid=").append(URLEncoder.encode(DeviceUtils.getMid(), ENCODING));
            builder.append("&model=").append(URLEncoder.encode(Build.MODEL, ENCODING));
            builder.append("&os=").append(URLEncoder.encode(Build.VERSION.RELEASE, ENCODING));
            builder.append("&sdk_int=").append(URLEncoder.encode("" + Build.VERSION.SDK_INT, ENCODING));
            builder.append("&type=").append(URLEncoder.encode(type, ENCODING));
            builder.append("&area=").append(URLEncoder.encode("apse", ENCODING));
            builder.append("&lang=").append(URLEncoder.encode(AppEnvironment.language, ENCODING));
            builder.append("&user_country=").append(URLEncoder.encode(AppEnvironment.country, ENCODING));

            // A null or empty extra leaves ex1 out altogether instead of sending an empty value.
            if (!TextUtils.isEmpty(extra)) {
                builder.append("&ex1=").append(URLEncoder.encode(extra, ENCODING));
            }
            return builder.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getExtra() {
        return extra;
    }

    public String getAction() {
        return action;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean isAvailable() {

        // Only network presence decides. Without one the failure is recorded, so DailyReporter
        // replays it on a later start. On true the success is recorded first, and the manager then
        // drops the event.
        if (!NetworkUtil.isNetworkAvailable()) {
            saveReportResult(false);
            return false;
        }
        saveReportResult(true);
        return true;
    }

    @Override
    public String getLabel() {
        // Rebuilt on every call, so a change in language or country between retries shows up in
        // the next query.
        String data = "?" + buildQuery();
        Logger.d(LOG_TAG, LOG_TAG + " url :" + data);
        return data;
    }


    /**
     * For the service alive type, a success stores the day in extra as epoch milliseconds and
     * resets the failure stamp to 0. A failure overwrites only the failure stamp, so the last
     * success is kept. Other types keep one boolean per action, so two types that share an action
     * share the flag.
     */
    private void saveReportResult(boolean isSuccess) {
        if (!cacheable) {
            return;
        }
        if (TextUtils.equals(StatisticsManager.ServiceEvents.SERVICE_ALIVE, type)) {

            if (isSuccess) {
                SharedPrefs.put("sp_report_daily_notify_succ_timestamp", DateUtils.parse(extra, "yyyy-MM-dd").getTime());
                SharedPrefs.put("sp_report_daily_notify_failed_timestamp", 0L);
            } else {
                SharedPrefs.put("sp_report_daily_notify_failed_timestamp", DateUtils.parse(extra, "yyyy-MM-dd").getTime());
            }


        } else {
            SharedPrefs.put("sp_cache_report_prefix_" + action, isSuccess);
        }
    }

}
