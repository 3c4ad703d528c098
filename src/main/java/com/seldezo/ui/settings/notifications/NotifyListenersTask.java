/*
 * A Runnable that tells every sound list listener registered for a task's owner that the sounds
 * have changed. Kind 0 reads the owner from a SoundCopyTask, and kind 1 reads it from a
 * FileDeleteTask.
 */
package com.seldezo.ui.settings.notifications;

public final class NotifyListenersTask implements Runnable {
    public NotifyListenersTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        // Any other kind throws a NullPointerException from throw null, and a target of the wrong
        // class throws ClassCastException.
        switch (kind) {
            case 0:
                SoundCopyTask copyTask = (SoundCopyTask) target;
                for (SoundListListener listener :  NotificationSoundsRepository.getListeners(copyTask.owner)) {
                    listener.onSoundsChanged();
                }
                break;
            case 1:
                FileDeleteTask deleteTask = (FileDeleteTask) target;
                for (SoundListListener listener :  NotificationSoundsRepository.getListeners(deleteTask.owner)) {
                    listener.onSoundsChanged();
                }
                break;
            default:
                throw null;
        }
    }

}
