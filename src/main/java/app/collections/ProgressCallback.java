/*
 * Reports progress by id; onUpdate must be implemented, while onProgress defaults to doing
 * nothing.
 */
package app.collections;

public interface ProgressCallback {

    default void onProgress(long id) {

    }

    void onUpdate(long id);

}
