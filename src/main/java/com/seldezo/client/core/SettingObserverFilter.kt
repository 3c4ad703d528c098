/*
 * A predicate that matches an observer pair only when both its setting and its observer equal the
 * given ones.
 */
package com.seldezo.client.core

class SettingObserverFilter(private val setting: Setting, private val observer: SettingObserver) : Function1<Pair<Setting, SettingObserver>, Boolean> {

    override fun invoke(pair: Pair<Setting, SettingObserver>): Boolean {
        return pair.first == setting && pair.second == observer
    }
}
