/*
 * Describes an entry through optional accessors that implementers override selectively. Each
 * getter defaults to null, 0 or a fixed boolean, and setKey, setTag, setListener and clearState do
 * nothing. An implementer therefore overrides only what it supports, and callers must expect null
 * from the string and array getters.
 */
package app.collections;

import app.transport.ServerAddress;

public interface EntryDescriptor {

    default String getCaption() {
        return null;
    }

    /**
     * Defaults to true, as do isSelectable and isVisible, while isHidden, isLoading, isCustom and
     * isDisabled default to false.
     */
    default boolean isAvailable() {
        return true;
    }

    /**
     * Array getters such as this return null rather than an empty array, so callers must check for
     * null before iterating.
     */
    default ServerAddress[] getChildren() {
        return null;
    }

    default ServerAddress[] getEntries() {
        return null;
    }

    default String getFooter() {
        return null;
    }

    default String getHeader() {
        return null;
    }

    default String getHint() {
        return null;
    }

    default String getIconUrl() {
        return null;
    }

    default String getIdentifier() {
        return null;
    }

    default int[] getIndices() {
        return null;
    }

    default String getLabel() {
        return null;
    }

    default boolean isSelectable() {
        return true;
    }

    /**
     * By default this ignores the variable and signals ERROR_VALIDATION, but only when the
     * callback is non-null; onMessage is never called.
     */
    default void reportError(String variable, ErrorListener callback) {
        if (callback != null) {
            callback.onError(ErrorType.ERROR_VALIDATION);
        }
    }

    default int getPriority() {
        return 0;
    }

    default ServerAddress getSelected() {
        return null;
    }

    default boolean isHidden() {
        return false;
    }

    /**
     * By default this returns null whatever the inputs are, so callers must handle a missing name.
     */
    default String resolveNameWithIndex(String firstValue, String secondValue, int length) {
        return null;
    }

    default String getSummary() {
        return null;
    }

    default String resolveName(String value) {
        return null;
    }

    default ServerAddress[] getOptions() {
        return null;
    }

    default void setKey(String variableValue) {

    }

    default String getPlaceholder() {
        return null;
    }

    default void setTag(String tag) {

    }

    default String getPath() {
        return null;
    }

    default String getUrl() {
        return null;
    }

    default String getDescription() {
        return null;
    }

    default void setListener(RouteSpec listener) {
    }

    default boolean isVisible() {
        return true;
    }

    default String getTitle() {
        return null;
    }

    default boolean isLoading() {
        return false;
    }

    default boolean isCustom() {
        return false;
    }

    default boolean isDisabled() {
        return false;
    }

    default void clearState() {

    }

    default ServerAddress[] getItems() {
        return null;
    }

}
