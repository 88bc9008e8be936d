/*
 * Records usage heartbeats, each a timestamp and a user agent, in a store and later drains them
 * into a compressed, encoded header string. getComponent registers the controller as a Firebase
 * component. Its factory passes the Context, the app's persistence key, the registration set, a
 * UserAgentPublisher provider and a background executor to the constructor. flushHeartbeats writes
 * one heartbeat on the executor. getHeartbeatHeader reads and deletes every stored heartbeat, then
 * turns them into JSON, gzips it and Base64-encodes the result. Both store paths lock on the
 * controller, so a read-and-delete cannot interleave with a write, and both resolve at once
 * without touching the store while the device user is locked.
 */
package app.heartbeat;

import android.content.Context;
import android.util.Base64;
import android.util.Base64OutputStream;

import androidx.core.os.UserManagerCompat;

import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.tasks.Task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

import com.google.firebase.inject.Provider;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Qualified;
import com.google.firebase.components.Dependency;
import com.google.firebase.FirebaseApp;
import com.google.firebase.annotations.concurrent.Background;
import com.google.firebase.platforminfo.UserAgentPublisher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeartBeatController implements HeartBeatHeaderSource, HeartBeatComponent {
    private final Context context;
    private final Executor executor;
    private final Provider<HeartBeatStore> storeProvider;
    private final Provider<UserAgentPublisher> agentProvider;
    private final Set<HeartBeatRegistration> components;


    /**
     * The lambda calls createStore on every get(), so each store access builds a new
     * HeartBeatStore for the same persistence key. Note that the argument order differs from the
     * package-private constructor this delegates to.
     */
    private HeartBeatController(Context context, String persistenceKey, Set<HeartBeatRegistration> set, Provider<UserAgentPublisher> agent, Executor executor) {
        this(() -> {
            return createStore(context, persistenceKey);
        }, set, executor, agent, context);
    }

    public static Component<HeartBeatController> getComponent() {
        // Qualifying with Background makes the container supply its background executor rather
        // than any Executor binding.
        Qualified<Executor> executorKey = Qualified.qualified(Background.class, Executor.class);
        // Registering under both interfaces lets the container hand this instance out when either
        // HeartBeatHeaderSource or HeartBeatComponent is requested. Each lookup in createComponent
        // matches one dependency declared here.
        return Component.builder(HeartBeatController.class, HeartBeatHeaderSource.class, HeartBeatComponent.class)
                .add(Dependency.required(Context.class)).add(Dependency.required(FirebaseApp.class))
                .add(Dependency.setOf(HeartBeatRegistration.class)).add(Dependency.requiredProvider(UserAgentPublisher.class)).add(Dependency.required(executorKey))
                .factory(container -> {
                    return createComponent(executorKey, container);
                }).build();
    }

    /**
     * The persistence key from FirebaseApp is what keeps the stores of different app instances
     * apart.
     */
    private static HeartBeatController createComponent(Qualified<Executor> executorKey, ComponentContainer container) {
        return new HeartBeatController(container.get(Context.class),
                container.get(FirebaseApp.class).getPersistenceKey(), container.setOf(HeartBeatRegistration.class),
                container.getProvider(UserAgentPublisher.class), container.get(executorKey));
    }

    private String buildHeartbeatPayload() throws IOException, JSONException {
        synchronized (this) {
            HeartBeatStore store = this.storeProvider.get();
            List<HeartBeatRecord> heartbeats = store.getAllHeartbeats();
            // Records are deleted before encoding, so each heartbeat is sent once. If encoding
            // later throws, the deleted records are not restored.
            store.deleteAllHeartbeats();
            JSONArray arr = new JSONArray();
            for (int i = 0; i < heartbeats.size(); ++i) {
                HeartBeatRecord heartbeat = heartbeats.get(i);
                JSONObject entry = new JSONObject();
                entry.put("agent", heartbeat.getUserAgent());
                entry.put("dates", new JSONArray(heartbeat.getDates()));
                arr.put(entry);
            }

            JSONObject fullPayload = new JSONObject();
            fullPayload.put("heartbeats", arr);
            // Even with an empty store, the result encodes {"heartbeats":[],"version":"2"}, so the
            // header is never empty on this path.
            fullPayload.put("version", "2");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // URL-safe letters, no line breaks and no '=' padding keep the output usable as a
            // single header value.
            Base64OutputStream base64Out = new Base64OutputStream(out, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            Throwable err = null;

            try {
                // Data flows JSON bytes, then gzip, then Base64, then the byte buffer, so the
                // payload is compressed before it is encoded.
                OutputStream gzipos = new GZIPOutputStream(base64Out);
                Throwable err2 = null;

                try {
                    gzipos.write(fullPayload.toString().getBytes("UTF-8"));
                } catch (Throwable err3) {
                    err2 = err3;
                    throw err3;
                } finally {
                    // This is the expanded form of try-with-resources. A close failure during an
                    // earlier exception is attached as suppressed, and otherwise a close failure
                    // propagates. Closing gzip writes its trailer.
                    if (err2 != null) {
                        try {
                            gzipos.close();
                        } catch (Throwable err4) {
                            err2.addSuppressed(err4);
                        }
                    } else {
                        gzipos.close();
                    }

                }
            } catch (Throwable err5) {
                err = err5;
                throw err5;
            } finally {
                // Closing base64Out flushes its last partial group into out. Reading out before
                // this point would truncate the string.
                if (err != null) {
                    try {
                        base64Out.close();
                    } catch (Throwable err6) {
                        err.addSuppressed(err6);
                    }
                } else {
                    base64Out.close();
                }

            }

            // Base64 output is ASCII, so decoding it as UTF-8 gives the exact encoded text.
            return out.toString("UTF-8");
        }
    }

    private static HeartBeatStore createStore(Context context, String persistenceKey) {
        return new HeartBeatStore(context, persistenceKey);
    }

    private Void storeCurrentHeartbeat() {
        synchronized (this) {
            HeartBeatStore store = this.storeProvider.get();
            // Stores the current wall-clock milliseconds with the user agent the publisher reports
            // at this moment.
            store.storeHeartbeat(System.currentTimeMillis(), this.agentProvider.get().getUserAgent());
            return null;
        }
    }

    @Override
    public Task<String> getHeartbeatHeader() {
        // While the user is locked, this returns an empty header at once and leaves the stored
        // heartbeats in place.
        return !UserManagerCompat.isUserUnlocked(this.context) ? Tasks.forResult("")
                : Tasks.call(this.executor, () -> {
                    return buildHeartbeatPayload();
                });
    }

    public Task<Void> flushHeartbeats() {
        // With no registrations, or while the user is locked, nothing is stored and the task
        // completes with null.
        return this.components.size() <= 0 ? Tasks.forResult(null)
                : (!UserManagerCompat.isUserUnlocked(this.context)) ? Tasks.forResult(null)
                : Tasks.call(this.executor, () -> {
                    return storeCurrentHeartbeat();
                });
    }

    /**
     * Takes the store provider directly. The private constructor builds its own provider and
     * delegates here.
     */
    HeartBeatController(Provider<HeartBeatStore> storeProvider, Set<HeartBeatRegistration> set, Executor executor,
                        Provider<UserAgentPublisher> agent, Context context) {
        super();
        this.storeProvider = storeProvider;
        this.components = set;
        this.executor = executor;
        this.agentProvider = agent;
        this.context = context;
    }
}
