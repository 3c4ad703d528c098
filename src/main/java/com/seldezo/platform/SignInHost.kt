/*
 * Contract for hosting one SignInProvider: exposes sign-in state and labels, loads its icon, and
 * builds a sign-in intent for each LinkSource.
 */
package com.seldezo.platform

import android.content.Intent
import android.widget.ImageView

interface SignInHost {
    fun getProvider(): SignInProvider
    fun refresh()
    val isSignedIn: Boolean
    fun setSignedIn(isSignedIn: Boolean)
    val canSignIn: Boolean
    val label: String
    val status: String
    val hint: String?
    fun loadIcon(iconUrl: String, imageView: ImageView)
    fun createSignInIntent(source: LinkSource): Intent
}
