package app.futures;

/**
 * Base class of Futures.
 */
abstract class FutureSupport {
}
