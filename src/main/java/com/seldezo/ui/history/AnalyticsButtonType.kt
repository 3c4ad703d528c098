/*
 * Button type that carries the sign-in analytics context for its click.
 */
package com.seldezo.ui.history

import com.seldezo.client.core.analytics.SignInContext

class AnalyticsButtonType(val analyticsContext: SignInContext) : HistoryListItemButtonType()
