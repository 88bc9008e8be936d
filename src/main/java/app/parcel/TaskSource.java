package app.parcel;

import d4.j_2;

public interface TaskSource {
    /**
     * Takes no arguments; each call returns a handle typed by Task.
     */
    j_2<Task> fetch();
}
