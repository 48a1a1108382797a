package app.listener;

/**
 * Generic callback type with three type parameters and no methods.
 */
public interface TripleCallback<T, V, P> {
}
