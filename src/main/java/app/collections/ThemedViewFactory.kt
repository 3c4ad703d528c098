/*
 * Gives the same inflate-then-localize behavior as LanguageViewFactory. Themed inflation is done
 * here by wrapping the context in the theme. Unthemed inflation and localization are forwarded to
 * that singleton.
 */
package app.collections

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.seldezo.client.core.MessageFormatter

object ThemedViewFactory : ViewFactory {
    /**
     * Points at a stateless singleton, so this object holds no state of its own.
     */
    private val delegate: LanguageViewFactory = LanguageViewFactory

    override fun inflate(
        context: Context,
        languageManager: MessageFormatter,
        layoutId: Int,
        themeResId: Int,
        group: ViewGroup?,
        attachToRoot: Boolean
    ): View? {
        val themedContext: Context = ContextThemeWrapper(context, themeResId)
        val inflater = LayoutInflater.from(themedContext)
        val v = inflater.inflate(layoutId, group, attachToRoot)
        delegate.applyLanguage(v, languageManager)
        return v
    }

    override fun inflate(
        context: Context,
        languageManager: MessageFormatter,
        layoutId: Int,
        group: ViewGroup?,
        attachToRoot: Boolean
    ): View? {
        // Uses the context's own theme, exactly as LanguageViewFactory does.
        return delegate.inflate(context, languageManager, layoutId, group, attachToRoot)
    }

    override fun applyLanguage(root: View?, languageManager: MessageFormatter?) {
        delegate.applyLanguage(root, languageManager)
    }
}
