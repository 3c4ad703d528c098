/*
 * Orders ascending by sequence number: a ChatItem contributes its sequence field and a LongValue
 * its value, so either can be compared against the other; null or other objects count as 0.
 * Long.compare keeps very large values from overflowing the way a subtraction could.
 */
package app.chatitems;

import app.collections.LongValue;

import com.seldezo.platform.SortComparator;

final class SortTimeComparator extends SortComparator
{
    @Override
    public int compare(Object one, Object two)
    {
        long a = 0;
        if (one != null)
        {
            if (one instanceof ChatItem)
            {
                a = ((ChatItem)one).sequence;
            }
            else if (one instanceof LongValue)
            {
                a = ((LongValue)one).getValue();
            }
        }
        long b = 0;
        if (two != null)
        {
            if (two instanceof ChatItem)
            {
                b = ((ChatItem)two).sequence;
            }
            else if (two instanceof LongValue)
            {
                b = ((LongValue)two).getValue();
            }
        }
        return Long.compare(a, b);
    }
}
