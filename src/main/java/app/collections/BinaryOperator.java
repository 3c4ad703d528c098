/*
 * Combines an accumulated value with the current one and returns the result.
 */
package app.collections;

public interface BinaryOperator {
    Object combine(Object acc, Object current);
}
