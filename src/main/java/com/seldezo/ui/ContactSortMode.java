/*
 * Two contact sort orders, recent and popular.
 */
package com.seldezo.ui;

enum ContactSortMode
{
	RECENT,
	POPULAR
}
