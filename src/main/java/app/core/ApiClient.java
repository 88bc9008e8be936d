/*
 * Sends game commands to a backend and turns its replies into listener callbacks. The request
 * parameters are turned into JSON and wrapped, with the command's wire name, in an envelope that
 * is serialized again. The backend is picked once at construction by a feature flag, and it gets
 * this JSON string and the listener. Replies come back through handleResponse, which checks for
 * empty text and the HTTP status, parses the envelope and calls the listener's OK, NOK or
 * communication-exception callback. The public json instance is used for both directions.
 */
package app.core;

import app.api.ApiRequest;
import app.api.MatchRecord;
import app.api.RequestEnvelope;
import app.api.ResponseEnvelope;
import app.game.MultiplayerCommand;
import app.main.AppContext;
import app.util.FeatureFlags;
import com.badlogic.gdx.utils.Json;

public class ApiClient {

    private final AppContext app;
    /**
     * Fixed for the client's lifetime: either the fake-server backend or the HTTP one, each built
     * with the same app context.
     */
    private final ResultListener backend;
    public final Json json = new Json();

    public ApiClient(AppContext app) {
        this.app = app;

        if (FeatureFlags.useFakeServer()) {
            backend = new FakeMastermindServer(this.app);
        } else {
            backend = new HttpMastermindApi(this.app);
        }
    }

    private void sendRequest(String jsonRequest, MatchRecord entryListener) {
        backend.onEntry(jsonRequest, entryListener);
    }

    /**
     * Serialization happens twice, so the parameters reach the backend as a JSON string inside the
     * outer envelope object. A failure at either stage goes to onCommException and nothing is
     * sent; only the first stage is logged.
     */
    public void send(MultiplayerCommand cmd, ApiRequest apiRequest, MatchRecord resultListener) {
        String jsonRequestParams;
        try {
            jsonRequestParams = json.toJson(apiRequest);
        } catch (Exception e) {
            ErrorLogger.logCodeException("API_PARAMS_JSON", e);
            resultListener.onCommException(e);
            return;
        }

        String jsonRequest;
        try {
            RequestEnvelope envelope = new RequestEnvelope(cmd.wireName, jsonRequestParams);
            jsonRequest = json.toJson(envelope);
        } catch (Exception e) {
            resultListener.onCommException(e);
            return;
        }

        sendRequest(jsonRequest, resultListener);
    }

    /**
     * Three outcomes. Null or empty text calls onResponseNOK with "NULL_RESPONSE" and a null
     * envelope. A 2xx status parses the envelope and dispatches on its status. Any other status is
     * logged and calls onCommException(null), so listeners must accept a null exception.
     */
    public void handleResponse(String text, int status, MatchRecord entryListener) {

        if (text == null || text.length() == 0) {
            ErrorLogger.logCode("API_NULL_RESPONSE");
            entryListener.onResponseNOK("NULL_RESPONSE", null);
            return;
        }

        // The range 200 to 299 includes both ends. For example, 204 with a body is parsed, and 302
        // takes the communication-exception path.
        if (status >= 200 && status < 300) {

            ResponseEnvelope response;
            try {
                response = json.fromJson(ResponseEnvelope.class, text);
            } catch (Exception e) {
                ErrorLogger.logCodeInfo("API_ERROR_PARSING_RESPONSE_JSON", "Status["+status+"]  Text["+text+"]");
                entryListener.onCommException(e);
                return;
            }

            if (response.contentsJSON != null && response.contentsJSON.length() > 0) {
            }

            if (response.responseId == 9999999 ||
                response.originalCmdId == 9999999 ) {

                System.out.println("ResponseId = ");
            }

            // The status is compared ignoring case, so "ok" counts as success. Any other value
            // passes the server's reason and the whole envelope to onResponseNOK.
            if (response.status.equalsIgnoreCase("OK")) {
                entryListener.onResponseOK(response);
            } else {
                entryListener.onResponseNOK(response.reason, response);
            }
        } else {
            ErrorLogger.logCodeInfo("API_ERROR_HTTP_RESPONSE_NOT_SUCCESSFUL_200", "Status["+status+"]  Text["+text+"]");
            entryListener.onCommException(null);
        }
    }
}
