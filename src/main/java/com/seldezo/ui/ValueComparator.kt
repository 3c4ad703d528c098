/*
 * Orders contacts by title; compareValues puts null titles first.
 */
package com.seldezo.ui

import app.contacts.ContactItem

class ValueComparator : Comparator<ContactItem>
{
    override fun compare(first: ContactItem, second: ContactItem) = compareValues(first.title, second.title)
}
