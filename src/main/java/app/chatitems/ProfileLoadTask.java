/*
 * Background task that passes its stored profile name, cancel flag, wait signal and both key lists
 * to the owning RecentsManager's runImageLoop when execute runs. It holds nothing beyond these
 * final references, so every argument is fixed at construction and the loop's work and
 * cancellation are left to the owner.
 */
package app.chatitems;

import app.collections.BackgroundTask;
import app.collections.FlagHolder;
import app.collections.ItemList;
import app.collections.WaitSignal;

class ProfileLoadTask extends BackgroundTask
{
    ProfileLoadTask(RecentsManager owner, String name, String profileName, FlagHolder cancel, WaitSignal wait, ItemList sortedKeys, ItemList timestamps)
    {
        super(name);
        this.owner = owner;
        this.profileName = profileName;
        this.cancel = cancel;
        this.wait = wait;
        this.sortedKeys = sortedKeys;
        this.timestamps = timestamps;
    }

    private final RecentsManager owner;
    private final String profileName;
    private final FlagHolder cancel;
    private final WaitSignal wait;
    private final ItemList sortedKeys;
    private final ItemList timestamps;

    @Override
    protected void execute()
    {
        owner.runImageLoop(profileName, cancel, wait, sortedKeys, timestamps);
    }
}
