package app.api;

/**
 * Outcome of one multiplayer request. ex and response can be null.
 */
public interface MatchRecord {
    void onFailedNoInternet();
    void onCommException(Throwable ex);
    void onResponseOK(ResponseEnvelope response);
    void onResponseNOK(String reason, ResponseEnvelope response);
}
