/*
 * Robolectric tests for HeartBeatController and HeartBeatStore. Each controller gets a store
 * factory bound to persistence key "key", the given registrations, a direct executor and a
 * user-agent source yielding "agent", so flushes run synchronously before the next assertion. The
 * header is gzipped JSON in URL-safe Base64, and decode reverses that so the text can be compared.
 * The tests show that a flush records today's UTC date once per agent and that reading the header
 * drains the store. They also show that no registrations or a locked user store nothing, and that
 * stamps are grouped by UTC day and kept apart by persistence key.
 */
package app.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.UserManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatControllerTest {
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    // 2024-01-01T23:30Z
    private static final long JAN_1_LATE = 19723 * DAY + 23 * 3600_000L + 1800_000L;

    private final Context context = RuntimeEnvironment.getApplication();

    private HeartBeatController controller(Set<HeartBeatRegistration> registrations) {
        // The inner lambda yields "agent", the agent string expected in the header JSON.
        return new HeartBeatController(() -> new HeartBeatStore(context, "key"), registrations,
                Runnable::run, () -> () -> "agent", context);
    }

    private static String decode(String header) throws Exception {
        // Undoes the header encoding in reverse order: URL-safe Base64 first, then gunzip.
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(header, Base64.URL_SAFE)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }

    @Test
    public void headerCarriesTodaysHeartbeatAndEmptiesTheStore() throws Exception {
        HeartBeatController controller = controller(Collections.singleton(new HeartBeatRegistration() { }));
        controller.flushHeartbeats();
        // A second flush on the same day must not add a second date; the expected JSON lists only
        // one.
        controller.flushHeartbeats();
        String today = LocalDate.now(ZoneOffset.UTC).toString();
        assertEquals("{\"heartbeats\":[{\"agent\":\"agent\",\"dates\":[\"" + today + "\"]}],\"version\":\"2\"}",
                decode(controller.getHeartbeatHeader().getResult()));
        // The second read returns an empty heartbeats array, so the first read emptied the store.
        assertEquals("{\"heartbeats\":[],\"version\":\"2\"}", decode(controller.getHeartbeatHeader().getResult()));
    }

    @Test
    public void flushWithoutRegistrationsStoresNothing() {
        controller(Collections.emptySet()).flushHeartbeats();
        assertEquals(0, new HeartBeatStore(context, "key").getAllHeartbeats().size());
    }

    @Test
    public void lockedUserGetsEmptyHeaderAndNoHeartbeat() {
        // Marks the user as locked; the header then comes back as an empty string and the flush
        // writes nothing.
        shadowOf(context.getSystemService(UserManager.class)).setUserUnlocked(false);
        HeartBeatController controller = controller(Collections.singleton(new HeartBeatRegistration() { }));
        controller.flushHeartbeats();
        assertEquals("", controller.getHeartbeatHeader().getResult());
        assertEquals(0, new HeartBeatStore(context, "key").getAllHeartbeats().size());
    }

    @Test
    public void storeKeepsOneUtcDayPerPersistenceKey() {
        HeartBeatStore store = new HeartBeatStore(context, "key");
        store.storeHeartbeat(JAN_1_LATE, "a");
        // A different agent one minute later, still on the same UTC day.
        store.storeHeartbeat(JAN_1_LATE + 60_000L, "b");
        store.storeHeartbeat(JAN_1_LATE + DAY, "a");
        // A fresh store on the same key reads back what was persisted.
        HeartBeatRecord record = new HeartBeatStore(context, "key").getAllHeartbeats().get(0);
        assertEquals("a", record.getUserAgent());
        // The record read first belongs to "a" and lists its two UTC days, each once.
        assertEquals(Arrays.asList("2024-01-01", "2024-01-02"), record.getDates());
        // Another persistence key sees none of these stamps.
        assertEquals(0, new HeartBeatStore(context, "other").getAllHeartbeats().size());
    }
}
