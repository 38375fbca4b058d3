/*
 * Converts class names to and from Class objects. serializeClassNames writes names joined by a
 * separator. deserializeClassName turns one name back into a Class, first through a fixed map of
 * the eight primitive types, whose names Class.forName cannot load, then through the given class
 * loader.
 */
package oracle.xml.xquery.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;

/**
 * Utilities for {@link Class}.
 * 
 */
public final class ClassTools {
    
    /**
     * Map of names of primitive types to corresponding
     * <code>class&nbsp;Class</code> instances. 
     */
    private static final Map<String,Class<?>> PRIMITIVE_TYPE_MAP;
    
    public static void serializeClassNames(Class<?>[] classes,
                                           char separator,
                                           StringBuilder sb) {
        // An empty array appends nothing, and the separator goes only between names, so
        // {String.class, int.class} with ',' yields "java.lang.String,int".
        for (int i = 0, count = classes.length; i<count; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(classes[i].getName());
        }
    }
    
    public static Class<?> deserializeClassName(String name, ClassLoader loader)
            throws XQueryException {
        // Primitive names such as "int" resolve through the map; any other name goes to
        // Class.forName, which also initializes the class.
        Class<?> cls = PRIMITIVE_TYPE_MAP.get(name);
        if (cls == null) {
            try {
                cls = Class.forName(name, true, loader);
            } catch (ClassNotFoundException e) {
                // A missing class is rethrown through XQuerySystemException.CLASS_NOT_FOUND, with
                // the name as its argument and the original exception attached.
                throw XQuerySystemException.CLASS_NOT_FOUND.create(e, new Object[]{name});
            }
        }
        return cls;
    }
    

    /**
     * Creates the name map for primitive types. 
     * 
     * @param types The types.
     * @return A type name map.
     */
    private static Map<String,Class<?>> createClassNameMap(Class<?> ... types) {
        Map<String,Class<?>> cls2name = new HashMap<String,Class<?>>();
        for (Class<?> cls : types) {
            cls2name.put(cls.getName(), cls);
        }
        return Collections.unmodifiableMap(cls2name);
    }
    
    
    /**
     * Suppresses default constructor, ensuring non-instantiability.
     */
    private ClassTools() {
    }
    
    
    static {
        // Built once when the class initializes; the map cannot be changed afterwards.
        PRIMITIVE_TYPE_MAP = createClassNameMap(byte.class,
                                                short.class,
                                                int.class,
                                                long.class,
                                                float.class,
                                                double.class,
                                                boolean.class,
                                                char.class);
    }
   
}
