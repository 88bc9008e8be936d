/*
 * Returns a Google Play services Task whose result type is Task.
 */
package app.parcel;

public interface TaskSource {
    com.google.android.gms.tasks.Task<Task> fetch();
}
