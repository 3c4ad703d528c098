/*
 * Holds one mutable name string, null until setName is called.
 */
package app.collections;

public class NameHolder {
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
