/*
 * Declares a roster's name, its member list and a lookup by numeric id.
 */
package app.roster.sort;

import app.picture.cache.RefCounted;
import app.collections.ItemList;

public interface RosterSource {

    String getName();
    ItemList getMembers();
    RefCounted getById(long id);
}
