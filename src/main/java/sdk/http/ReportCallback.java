/*
 * Receives either a report result or an error string.
 */
package sdk.http;

import sdk.model.HttpResult;

public interface ReportCallback {
    void onResult(HttpResult result);
    void onError(String error);
}
