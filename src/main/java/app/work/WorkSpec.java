package app.work;

/**
 * The description of a piece of work that WorkEnqueuer enqueues.
 */
public final class WorkSpec {
}
