package elreno.injector;

/**
 * Holds one shared instance per class.
 */
public interface Injector {

    /**
     * Returns null when no instance is registered for the class.
     */
    <T> T getInjectedInstance(Class<T> clazz);

    <T> void injectSingleton(Class<T> clazz, T instance);

    <T> void remove(Class<T> clazz);

    void clear();
}
