/*
 * Handle exposing a cancel operation and a request operation taking a long value.
 */
package app.reactive;

public interface Subscription {
    void cancel();
    void request(long n);
}
