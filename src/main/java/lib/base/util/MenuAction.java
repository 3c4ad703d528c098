package lib.base.util;

import app.collections.Counter;

/**
 * A menu row named by its menu id (R.id.menu_...), held the way the other menus hold theirs
 * (a Counter whose count is the id, see AppLog.addMenuItem).
 */
public class MenuAction extends Counter {
    public MenuAction(int id) {
        super(id);
    }

    /** The menu id of the row. */
    public int getId() {
        return getCount();
    }
}
