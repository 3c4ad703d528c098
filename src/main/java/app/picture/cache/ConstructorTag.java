package app.picture.cache;

/**
 * Marker type passed to the package-private constructor of {@link IndexedLabel}.
 */
class ConstructorTag {
}
