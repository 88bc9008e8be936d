package app.core;

import app.api.MatchRecord;

/**
 * Sends one request, given as its JSON plus the MatchRecord that receives the answer.
 */
public interface ResultListener {
    void onEntry(String jsonRequest, MatchRecord callback);
}
