/*
 * Mutable index and label pair whose usable constructor takes a package-private ConstructorTag.
 */
package app.picture.cache;

class IndexedLabel {
    public int index;
    public String label;

    @SuppressWarnings("unused")
    private IndexedLabel() {
    }

    IndexedLabel(ConstructorTag tag) {
    }
}
