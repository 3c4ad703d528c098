/*
 * Mutable int counter compared by value: equals accepts another Counter or a boxed Integer holding
 * the same count.
 */
package app.collections;

import com.seldezo.platform.SortComparator;

public class Counter {
    protected int count = 0;

    public Counter() {
    }

    public Counter(int i) {
        this.count = i;
    }

    public void setCount(int value) {
        this.count = value;
    }

    public int getCount() {
        return this.count;
    }

    public void increment() {
        this.count++;
    }

    public void decrement() {
        this.count--;
    }

    /**
     * null and every other type compare unequal.
     */
    public boolean equals(final Object anObject) {
        final boolean result;
        if (anObject != null) {
            if (anObject instanceof Counter) {
                final Counter c = (Counter)anObject;
                return this.count == c.count;
            }
            if (anObject instanceof Integer) {
                return this.count == (int)anObject;
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    public String toString() {
        return Integer.toString(this.count);
    }

    private static SortComparator instanceFactory;

    /**
     * Created lazily: the first call makes one RankComparator and later calls return that same
     * instance.
     */
    public static SortComparator getInstanceFactory() {
        if (instanceFactory == null) {
            instanceFactory = new RankComparator();
        }

        return instanceFactory;
    }
}
