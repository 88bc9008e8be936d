/*
 * Sends each request as the body of an HTTP POST to the server URL from the context and routes the
 * outcome back. Gdx.net calls the listener off the render thread, so each branch hands its work to
 * Gdx.app.postRunnable. A 2xx reply goes to context.server.handleResponse, and every other outcome
 * goes to callback.onCommException.
 */
package app.core;

import app.api.MatchRecord;
import app.main.AppContext;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;

public class HttpMastermindApi implements ResultListener {
    private final AppContext context;

    public HttpMastermindApi(AppContext context) {
        this.context = context;
    }

    @Override
    public void onEntry(String jsonString, final MatchRecord callback) {
        Net.HttpRequest request = new Net.HttpRequest("POST");
        request.setUrl(this.context.getServerUrl());
        request.setContent(jsonString);
        // The value is in milliseconds, so the limit is 25 seconds.
        request.setTimeOut(25000);
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                final String str;
                final HttpStatus httpStatus;
                // Reading the body or status can throw. The exception then goes to onCommException
                // through Gdx.app.postRunnable and nothing else is done.
                try {
                    str = httpResponse.getResultAsString();
                    httpStatus = httpResponse.getStatus();
                } catch (Exception e) {
                    ErrorLogger.logCodeInfoException("API_NPE_ON_HTTP_RESPONSE", "Prolly server not responding - libgdx bug", e);
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCommException(e);
                        }
                    });
                    return;
                }
                // Only 2xx codes count as success. Every outcome reaches the callback on the render
                // thread.
                if (httpStatus.getStatusCode() <= 199 || httpStatus.getStatusCode() >= 300) {
                    // Logs the status and body. For example, 199 and 300 both land here, while 200
                    // and 299 do not.
                    ErrorLogger.logCodeInfo("API_HANDLE_HTTP_RESP_NOT_SUCCESS_200", "Status[" + httpStatus.getStatusCode() + "]  Text[" + str + "]");
                    Gdx.app.postRunnable(() -> callback.onCommException(new RuntimeException("HTTP non-success return")));
                } else {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike the local server path, this passes the real status code,
                            // which is always between 200 and 299 here.
                            HttpMastermindApi.this.context.server.handleResponse(str, httpStatus.getStatusCode(), callback);
                        }
                    });
                }
            }

            @Override
            public void failed(final Throwable throwable) {
                // Logs the throwable before handing it to the callback on the render thread.
                ErrorLogger.logCodeException("API_SEND_HTTP_ERROR", throwable);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCommException(throwable);
                    }
                });
            }

            @Override
            public void cancelled() {
                // A cancelled request is treated as a failure, so it is logged and reported to the
                // callback like any other error.
                failed(new RuntimeException("HTTP request cancelled"));
            }
        });
    }
}
