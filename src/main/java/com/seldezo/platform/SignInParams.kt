package com.seldezo.platform

/** What a provider's sign-in URL is built for: where the sign-in came from. */
typealias SignInParams = com.seldezo.core.signin.SignInInfo
