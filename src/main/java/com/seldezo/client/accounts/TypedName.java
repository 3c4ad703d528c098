/*
 * Pairs an int type with a name, serialized under t and n. fromJson rejects objects without a
 * non-empty name and defaults a missing type to 0. obtain reuses one static instance and sets both
 * fields on each call, so its result changes on the next call. TypedNameComparator orders entries
 * by type and then by name.
 */
package com.seldezo.client.accounts;

import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.SortComparator;

import org.json.JSONException;
import org.json.JSONObject;

class TypedName {

    // Shared instances
    private static SortComparator comparator;
    private static TypedName pooled;

    // Properties
    int type;                                 // [t]
    String name;                              // [n]

    /**
     * Used only by obtain, which always sets both fields afterwards.
     */
    private TypedName() {
    }

    TypedName(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public JSONObject toJson() {
        JSONObject dst = new JSONObject();
        try {
            dst.put("t", type);
            dst.put("n", name);
        } catch (JSONException ex) {
        }
        return dst;
    }

    /**
     * Every call returns the same shared object, so a caller must not keep it past the next
     * obtain.
     */
    public static TypedName obtain(int type, String name) {
        if (pooled == null) {
            pooled = new TypedName();
        }
        pooled.type = type;
        pooled.name = name;
        return pooled;
    }

    public static TypedName fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        String name = json.optString("n");
        if (MediaUtils.isEmpty(name)) {
            return null;
        }

        return new TypedName(json.optInt("t"), name);
    }

    public static SortComparator getComparator() {
        if (comparator != null) {
            return comparator;
        } 
        comparator = new TypedNameComparator();
        return comparator;
    }

}
