/*
 * Single-method callback that receives one value as a plain Object.
 */
package app.collections;

public interface Callback {
    void accept(Object value);
}
