/*
 * Hands out one shared instance per service class. Each instance is made on first request and
 * cached in a map guarded by the class lock.
 */
package kd.sihc.soebs.business.servicehelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务工厂：每个服务类只创建一个实例，之后都返回该实例。
 */
public final class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    private ServiceFactory() {
    }

    /**
     * Answers the one instance of the given class, made with its no-argument constructor on the
     * first request. Synchronized and not computeIfAbsent, so a service whose fields ask the
     * factory for other services can be made.
     */
    public static synchronized <T> T getService(Class<T> serviceClass) {
        Object service = SERVICES.get(serviceClass);
        if (service == null) {
            try {
                // The class needs a no-argument constructor the factory can reach. A private or
                // missing constructor, or one that throws, fails here.
                service = serviceClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create service " + serviceClass.getName(), e);
            }
            // Nothing is cached when creation fails, so a later call tries again.
            SERVICES.put(serviceClass, service);
        }
        return serviceClass.cast(service);
    }
}
