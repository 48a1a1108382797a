package app.listener;

/**
 * Generic callback type with three type parameters.
 */
public interface TripleCallback<T, V, P> {
    void call(T t, V v, P p);
}
