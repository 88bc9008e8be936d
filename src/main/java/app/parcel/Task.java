package app.parcel;

/**
 * The result type of TaskSource.fetch().
 */
public interface Task {
}
