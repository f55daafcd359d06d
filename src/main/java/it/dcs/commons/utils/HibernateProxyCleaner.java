/*
 * Detaches a loaded object graph from Hibernate by walking it depth-first and rewriting references
 * in place. cleanObject first passes each value through unproxy. It then recurses into list
 * elements, collection elements, map values and the non-static reference fields of non-JDK
 * classes, writing the cleaned value back wherever the container allows it. One identity set,
 * shared across the whole recursion, stops cycles and repeated visits.
 */
package it.dcs.commons.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.ListIterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Hibernate;
import org.hibernate.collection.spi.PersistentCollection;
import org.hibernate.proxy.HibernateProxy;

/**
 * Makes loaded objects safe to use outside the persistence context: initialised proxies are
 * replaced by their target, uninitialised proxies and lazy collections by null.
 */
public class HibernateProxyCleaner {

    /**
     * Walks the object, or each element of a collection, and its fields. visited holds the objects
     * already seen; pass null at the start.
     * @return the cleaned object, which is the proxy's target when object is a proxy
     */
    public static Object cleanObject(Object object, Set<Object> visited) {
        if (visited == null) {
            // Identity is used, not equals, so two distinct but equal objects are both cleaned.
            visited = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        }
        // Unproxying before the visited check makes the target, not the proxy, the object that is
        // recorded and walked.
        object = unproxy(object);
        // A repeat visit returns at once, which ends cycles such as a child pointing back to its
        // parent.
        if (object == null || !visited.add(object)) {
            return object;
        }
        if (object instanceof List) {
            // ListIterator.set replaces each element in place, so an uninitialised proxy in a list
            // becomes null there.
            ListIterator<Object> it = ((List<Object>) object).listIterator();
            while (it.hasNext()) {
                it.set(cleanObject(it.next(), visited));
            }
        } else if (object instanceof Collection) {
            // Elements of other collections can't be replaced in place, so only their own contents
            // are cleaned and the returned value is discarded.
            for (Object element : (Collection<?>) object) {
                cleanObject(element, visited);
            }
        } else if (object instanceof Map) {
            // Only the values are replaced; keys are not walked.
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) object).entrySet()) {
                entry.setValue(cleanObject(entry.getValue(), visited));
            }
        } else if (!object.getClass().getName().startsWith("java.") && !object.getClass().isEnum()) {
            // Climbs the hierarchy up to, but not including, Object, so private fields declared in
            // superclasses are cleaned too.
            for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    // Static fields belong to no instance and primitives cannot hold a proxy, so
                    // both are skipped.
                    if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                        continue;
                    }
                    try {
                        field.setAccessible(true);
                        field.set(object, cleanObject(field.get(object), visited));
                    } catch (IllegalAccessException e) {
                        // Rethrown unchecked, so cleanObject keeps a signature without checked
                        // exceptions.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return object;
    }

    private static Object unproxy(Object object) {
        if (object instanceof HibernateProxy || object instanceof PersistentCollection) {
            // Uninitialised proxies and collections become null instead of being loaded, so no
            // query runs outside the context; initialised ones go through Hibernate.unproxy.
            return Hibernate.isInitialized(object) ? Hibernate.unproxy(object) : null;
        }
        return object;
    }
}
