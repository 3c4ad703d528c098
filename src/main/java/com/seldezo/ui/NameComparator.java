/*
 * Orders Strings and NamedEntry objects by name, case-insensitively, through
 * StringUtils.compareIgnoreCase. Nulls, null titles and objects of any other type all compare as
 * an empty name.
 */
package com.seldezo.ui;

import app.collections.StringUtils;

import com.seldezo.platform.SortComparator;

final class NameComparator extends SortComparator {
	@Override
	public int compare(Object left, Object right) {
		String leftName = "";
		String rightName = "";
		
		if (left != null) {
			if (left instanceof String) {
				leftName = (String)left;
			}
			else if (left instanceof NamedEntry) {
				leftName = ((NamedEntry)left).getTitle();
				if (leftName == null) {
					leftName = "";
				}
			}
		}

		if (right != null) {
			if (right instanceof String) {
				rightName = (String)right;
			}
			else if (right instanceof NamedEntry) {
				String s = ((NamedEntry)right).getTitle();
				if (s != null) {
					rightName = s;
				}
			}
		}
		
		return StringUtils.compareIgnoreCase(leftName, rightName);
	}
}
