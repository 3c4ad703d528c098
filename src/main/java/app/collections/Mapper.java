/*
 * Maps one object to another through apply; input and output are untyped.
 */
package app.collections;

public interface Mapper {
    Object apply(Object id);
}
