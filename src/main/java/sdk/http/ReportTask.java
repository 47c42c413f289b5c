/*
 * Runnable that builds an event report by writing the common parameters and the event's own fields
 * into one JSON object. It posts that object to the URL, and a ReportHttpCallback handles the
 * reply.
 */
package sdk.http;

import org.json.JSONObject;
import sdk.model.CommonParams;
import sdk.model.EventInfo;
import sdk.util.LogUtil;

class ReportTask implements Runnable {
    final EventInfo event;
    final String url;

    ReportTask(HttpManager manager, EventInfo eventInfo, String url) {
        this.event = eventInfo;
        this.url = url;
    }

    @Override // java.lang.Runnable
    public void run() {
        JSONObject json = new JSONObject();
        CommonParams.fill(json);
        EventInfo.fill(json, this.event);
        LogUtil.debug("HttpManager", "report log request json:" + json.toString());
        new HttpClient().post(this.url, json.toString(), new ReportHttpCallback(this));
    }
}
