package app.accounts.state

/**
 * The kind of target a [ContactDisplay] is built for.
 */
sealed class TargetType
