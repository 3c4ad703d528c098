/*
 * Maps binding variable ids 0 to 3 to their names for AppDataBinderMapper.convertBrIdToString.
 */
package app.resources;

import android.util.SparseArray;

class BrIdNames {
    static final SparseArray<String> idNames = new SparseArray<String>(4);
    static {
        idNames.put(0, "_all");
        idNames.put(1, "item");
        idNames.put(2, "model");
        idNames.put(3, "viewModel");
    }
}
