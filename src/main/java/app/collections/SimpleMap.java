/*
 * Declares a minimal map contract with Object keys and values.
 */
package app.collections;

public interface SimpleMap {
    void clear();
    boolean containsKey(Object key);
    Object get(Object key);
    Object put(Object key, Object value);
    Object remove(Object key);
    int size();
}
