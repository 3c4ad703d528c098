package app.accounts.state

import com.seldezo.client.accounts.Account3

/**
 * The account may be null, and canEdit is always true here.
 */
class CurrentType(val account: Account3?) : TargetType()
