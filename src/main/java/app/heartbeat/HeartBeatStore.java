package app.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Heartbeats kept in the shared preferences of one persistence key: each user agent maps to its
 * set of UTC "yyyy-MM-dd" dates, and a day is stored at most once. Callers serialize access.
 */
class HeartBeatStore {
    private final SharedPreferences prefs;

    HeartBeatStore(Context context, String persistenceKey) {
        prefs = context.getSharedPreferences("HeartBeat" + persistenceKey, Context.MODE_PRIVATE);
    }

    List<HeartBeatRecord> getAllHeartbeats() {
        List<HeartBeatRecord> records = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            List<String> dates = new ArrayList<>((Set<String>) entry.getValue());
            Collections.sort(dates);
            records.add(new HeartBeatRecord(entry.getKey(), dates));
        }
        return records;
    }

    void deleteAllHeartbeats() {
        prefs.edit().clear().commit();
    }

    void storeHeartbeat(long epochMillis, String userAgent) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = format.format(new Date(epochMillis));
        for (Object dates : prefs.getAll().values()) {
            // Today's heartbeat is already stored, under this or another agent.
            if (((Set<?>) dates).contains(date)) {
                return;
            }
        }
        // The set handed out by the preferences must not be changed, so a copy is stored.
        Set<String> dates = new HashSet<>(prefs.getStringSet(userAgent, Collections.emptySet()));
        dates.add(date);
        prefs.edit().putStringSet(userAgent, dates).commit();
    }
}
