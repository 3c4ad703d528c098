/*
 * Single-method callback interface: refresh takes no arguments and returns nothing.
 */
package app.transport;

public interface Refreshable {
    public void refresh();
}
