/*
 * Holds one of two deferred UI actions, chosen by kind and run as a Runnable, each with an int
 * value and a target object. Kind 0 asks a ListViewEx for an adjusted smooth scroll by value. Kind
 * 1 turns a FloatingActionButtonLayout's insets on or off, depending on whether value is larger
 * than the inset height currently applied. All fields are final and set once by the constructor.
 */
package com.seldezo.ui;

public final class DeferredAction implements Runnable {
    public final int kind;
    public final int value;
    public final Object target;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ((ListViewEx)this.target).smoothScrollAdjusted(this.value);
            } break;
            case 1: {
                // While insets are applied this is their top plus bottom height; otherwise it is
                // 0. For example, top 24 and bottom 48 give 72: a value of 100 leaves the insets
                // as they are, and a value of 50 clears them.
                final int bottomLimit = FloatingActionButtonLayout.isInsetApplied(((FloatingActionButtonLayout)this.target)) 
                    ? (FloatingActionButtonLayout.getInsetTop(((FloatingActionButtonLayout)this.target))
                    + FloatingActionButtonLayout.getInsetBottom(((FloatingActionButtonLayout)this.target)))
                    : 0;
                final boolean canScrollDown = bottomLimit < this.value;
                // While no insets are applied, any value above 0 applies the stored left, top,
                // right and bottom insets and marks them as applied.
                if (canScrollDown && !FloatingActionButtonLayout.isInsetApplied(((FloatingActionButtonLayout)this.target))) {
                    FloatingActionButtonLayout.setInsetApplied(((FloatingActionButtonLayout)this.target), true);
                    FloatingActionButtonLayout.applyInsets(((FloatingActionButtonLayout)this.target),
                        FloatingActionButtonLayout.getInsetLeft(((FloatingActionButtonLayout)this.target)),
                        FloatingActionButtonLayout.getInsetTop(((FloatingActionButtonLayout)this.target)),
                        FloatingActionButtonLayout.getInsetRight(((FloatingActionButtonLayout)this.target)),
                        FloatingActionButtonLayout.getInsetBottom(((FloatingActionButtonLayout)this.target)));
                } else if (FloatingActionButtonLayout.isInsetApplied(((FloatingActionButtonLayout)this.target)) && !canScrollDown) {
                    FloatingActionButtonLayout.setInsetApplied(((FloatingActionButtonLayout)this.target), false);
                    FloatingActionButtonLayout.applyInsets(((FloatingActionButtonLayout)this.target), 0, 0, 0, 0);
                }
            } break;
            default:
                // Any other kind throws a NullPointerException.
                throw null;
        }
    }

    /**
     * n becomes the kind; run handles only 0 with a ListViewEx target and 1 with a
     * FloatingActionButtonLayout target.
     */
    public DeferredAction(final int n, final int value, final Object target) {
        this.kind = n;
        this.value = value;
        this.target = target;
    }
}
