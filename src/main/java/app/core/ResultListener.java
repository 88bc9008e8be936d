package app.core;

import app.api.MatchRecord;

/**
 * Callback for one entry, given as displ plus its MatchRecord.
 */
public interface ResultListener {
    void onEntry(String displ, MatchRecord matchRecord);
}
