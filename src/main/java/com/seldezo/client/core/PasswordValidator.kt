/*
 * Checks a password and returns a bit mask of failures, where 0 means it passes: 1 for empty or
 * too short, 2 for over 255 characters, 4 for no special character, 8 for no digit and 16 for no
 * mixed case.
 */
package com.seldezo.client.core

import app.collections.StringUtils
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.MediaUtils

class PasswordValidator
{
    companion object
    {
        @JvmStatic
        fun validatePassword(password: String, isAccountPassword: Boolean): Int
        {
            val empty = MediaUtils.isEmpty(password)
            // An empty password returns 1 before any config is read.
            if (empty) return 1
            val config = AppGlobals.getConfig()
            // Under four characters sets bit 1 for any password; for example, "ab1" on an account
            // whose rules want digits and mixed case gives 1 or 16, which is 17.
            var result = if (password.length >= 4) 0 else 1
            if (isAccountPassword)
            {
                val rulesEnabled = config.forceComplexPasswords().value as Boolean
                if (rulesEnabled)
                {
                    val minimumLength = (config.passwordsMinLength().value as Number).toInt()
                    if (password.length < minimumLength) result = result or 1
                    val requireSpecialChars = config.passwordsNonAlphaNumeric().value as Boolean
                    if (requireSpecialChars && !StringUtils.hasSpecialChars(password)) result = result or 4
                    val requireDigits = config.passwordsNumber().value as Boolean
                    if (requireDigits && !StringUtils.containsDigit(password)) result = result or 8
                    val requireMixedCase = config.passwordsUpperAndLowerCaseLetters().value as Boolean
                    if (requireMixedCase && !StringUtils.hasMixedCase(password)) result = result or 16
                }
            }
            // More than 255 characters replaces the whole mask with 2, dropping every other bit.
            if (password.length > 255) result = 2
            return result
        }
    }
}
