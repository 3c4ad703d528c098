/*
 * A predicate that matches observer pairs whose setting equals the given one, whatever their
 * observer.
 */
package com.seldezo.client.core

class SettingFilter(private val setting: Setting) : Function1<Pair<Setting, SettingObserver>, Boolean> {

    override fun invoke(pair: Pair<Setting, SettingObserver>): Boolean {
        return pair.first == setting
    }
}
