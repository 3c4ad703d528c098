/*
 * Orders endpoints by ascending priority, and treats a null or non-ServerAddress argument as
 * priority 0.
 */
package app.transport;

import com.seldezo.platform.SortComparator;

final class EndpointPriorityComparator extends SortComparator {
    @Override
    public int compare(Object firstObject, Object secondObject) {
        int firstPriority = (firstObject != null && (firstObject instanceof ServerAddress))
                ? ((ServerAddress)firstObject).getPriority() : 0;
        int secondPriority = (secondObject != null && (secondObject instanceof ServerAddress))
                ? ((ServerAddress)secondObject).getPriority() : 0;
        // Integer.compare avoids subtraction overflow; priorities 5 and 2 give a positive result.
        return Integer.compare(firstPriority, secondPriority);
    }
}
