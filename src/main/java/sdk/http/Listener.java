/*
 * Receives either an error code and message, or a parsed response.
 */
package sdk.http;

import sdk.model.HttpResponse;

public interface Listener {
    void onError(int httpCode, String message);
    void onSuccess(HttpResponse data);
}
