/*
 * Orders ItemDeadline entries by deadline, then by ItemDeadline.indexOfCode of the item's kind
 * code, then by item timestamp, all ascending. Null and other objects compare with zero deadline,
 * kind code and timestamp.
 */
package app.history;

import com.seldezo.platform.SortComparator;

final class ItemComparator extends SortComparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		
		// Extract elements to compare
		long lhsKind = 0;
		int lhsWeight = 0;
		long lhsTimestamp = 0;
		long rhsKind = 0;
		int rhsWeight = 0;
		long rhsTimestamp = 0;
		
		if (lhs != null && lhs instanceof ItemDeadline) {
			ItemDeadline o = (ItemDeadline)lhs;
			lhsTimestamp = o.deadline;
			lhsWeight = o.item.getKindCode();
			// lhsKind takes the item timestamp, which is the last tie-breaker; lhsWeight takes the
			// kind code.
			lhsKind = o.item.getTimestamp();
		}
		
		if (rhs != null && rhs instanceof ItemDeadline) {
			ItemDeadline o = (ItemDeadline)rhs;
			rhsTimestamp = o.deadline;
			rhsWeight = o.item.getKindCode();
			rhsKind = o.item.getTimestamp();
		}
		
		if (lhsTimestamp != rhsTimestamp) {
			return (lhsTimestamp < rhsTimestamp) ? -1 : 1;
		}
		
		int l = ItemDeadline.indexOfCode(lhsWeight);
		int r = ItemDeadline.indexOfCode(rhsWeight);
		if (l != r) {
			return (l < r) ? -1 : 1;
		}
		
		return Long.compare(lhsKind, rhsKind);
	}
}
