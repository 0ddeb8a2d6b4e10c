/*
 * Callback contract with methods for a subscription handle, items, completion and errors.
 */
package app.reactive;

public interface Subscriber<T> {
    void onComplete();
    void onSubscribe(Subscription subscription);
    void onNext(T item);
    void onError(Throwable throwable);
}
