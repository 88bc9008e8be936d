package app.core;

import app.api.MatchRecord;
import app.main.AppContext;

public class HttpMastermindApi implements ResultListener {
    private final AppContext context;

    public HttpMastermindApi(AppContext context) {
        this.context = context;
    }

    @Override
    public void onEntry(String jsonString, final MatchRecord callback) {
        // Sends the request JSON as the body of a POST to the configured server URL.
        q0.p_2.a_2 httpRequestBuilder = new q0.p_2.a_2("POST");
        httpRequestBuilder.j(this.context.getServerUrl());
        httpRequestBuilder.h(jsonString);
        httpRequestBuilder.i(25000);
        q0.i_2.f.b(httpRequestBuilder, new q0.p_2.c_2() {
            @Override
            public void a(q0.p_2.b_2 httpResponse) {
                final String str;
                final o1.a_2 httpStatus;
                // Reading the body or status can throw. The exception then goes to onCommException
                // through q0.i_2.a.h and nothing else is done.
                try {
                    str = httpResponse.a();
                    httpStatus = httpResponse.e();
                } catch (Exception e) {
                    final Exception exception = e;
                    ErrorLogger.logCodeInfoException("API_NPE_ON_HTTP_RESPONSE", "Prolly server not responding - libgdx bug", e);
                    q0.i_2.a.h(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCommException(exception);
                        }
                    });
                    return;
                }
                // Only 2xx codes count as success. Here onCommException is called directly on the
                // response callback rather than through q0.i_2.a.h.
                if (httpStatus.a() <= 199 || httpStatus.a() >= 300) {
                    ErrorLogger.logCodeInfo("API_HANDLE_HTTP_RESP_NOT_SUCCESS_200", "Status[" + httpStatus.a() + "]  Text[" + str + "]");
                    callback.onCommException(new RuntimeException("HTTP non-success return"));
                } else {
                    q0.i_2.a.h(new Runnable() {
                        @Override
                        public void run() {
                            HttpMastermindApi.this.context.apiManager.handleResponse(str, httpStatus.a(), callback);
                        }
                    });
                }
            }

            @Override
            public void b(final Throwable throwable) {
                ErrorLogger.logCodeException("API_SEND_HTTP_ERROR", throwable);
                q0.i_2.a.h(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCommException(throwable);
                    }
                });
            }
        });
    }
}
