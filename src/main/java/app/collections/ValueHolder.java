/*
 * An abstract ProgressCallback carrying one object fixed at construction; subclasses still supply
 * onUpdate.
 */
package app.collections;

public abstract class ValueHolder implements ProgressCallback {
    private Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return this.value;
    }
}
