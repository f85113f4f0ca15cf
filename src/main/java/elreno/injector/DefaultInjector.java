package elreno.injector;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An Injector backed by a concurrent map, so it can be used from any thread.
 */
public class DefaultInjector implements Injector {

    private final Map<Class<?>, Object> mInstances = new ConcurrentHashMap<Class<?>, Object>();

    public DefaultInjector() {
    }

    @Override
    public <T> T getInjectedInstance(Class<T> clazz) {
        return clazz.cast(mInstances.get(clazz));
    }

    @Override
    public <T> void injectSingleton(Class<T> clazz, T instance) {
        mInstances.put(clazz, instance);
    }

    @Override
    public <T> void remove(Class<T> clazz) {
        mInstances.remove(clazz);
    }

    @Override
    public void clear() {
        mInstances.clear();
    }
}
