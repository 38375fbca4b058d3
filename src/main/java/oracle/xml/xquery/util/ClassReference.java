package oracle.xml.xquery.util;

import java.lang.reflect.Constructor;

/**
 * Class that keeps track of the class loader that should be used to load a
 * class.
 * 
 */
public class ClassReference {

    /**
     * Fully qualified class name
     */
    private final String className;

    /**
     * Class loader whose <code>loadClass()</code> method should be used to
     * load the class.
     */
    private final ClassLoader classLoader;

    /**
     * Cached class instance
     */
    private Class classInstance;

    /**
     * Creates a new instance.
     * 
     * @param name
     *            Name of the class.
     * @param loader
     *            The class loader whose <code>loadClass()</code> method
     *            should be used to load the class.
     */
    public ClassReference(String name, ClassLoader loader) {
        className = name;
        classLoader = loader;
    }

    /**
     * Returns the class. Keeps the returned class instance in a cache.
     * Subsequent calls to this method returns the cached class.
     * 
     * @return The class.
     * @throws ClassNotFoundException
     *             If the named class cannot be found.
     */
    public synchronized Class getClassInstance() throws ClassNotFoundException {
        if (classInstance == null) {
            // The first successful load is cached, so later calls never reload, even through
            // another loader. A failed load caches nothing and is tried again on the next call.
            classInstance = Class.forName(className, true, classLoader);
        }
        return classInstance;
    }

    /**
     * Returns the class name.
     * 
     * @return The class name.
     */
    public String getClassName() {
        return className;
    }

    /**
     * Returns true if className is accessible from loader.
     */
    public static boolean exists(String className, ClassLoader loader) {
        try {
            // Passing true also runs the class's static initializers, so this check can have side
            // effects.
            Class.forName(className, true, loader);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Returns null instead of throwing when the class is missing, is not a subtype of cls, or
     * lacks a public constructor with these parameter types. Loading uses the caller's class
     * loader, not a given one.
     */
    public static <T> Constructor<? extends T> getConstructor(Class<T> cls, String className, Class<?> ... paramTypes) {
        Constructor<? extends T> constructor = null;
        try {
            constructor = Class.forName(className).asSubclass(cls).getConstructor(paramTypes);
            constructor.setAccessible(true);
        } catch (Exception e) {
        }
        return constructor;
    }

}
