/*
 * A callback that takes no arguments and returns nothing, invoked through run.
 */
package app.collections;

public interface Action {
    void run();
}
