/*
 * Inflates layout resources and then localizes the resulting view tree. Both inflate overloads get
 * a LayoutInflater, inflate the layout into the optional parent, and pass the result to
 * applyLanguage before returning it. The themed overload first wraps the context in the given
 * theme.
 */
package app.collections

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.seldezo.client.core.MessageFormatter

object LanguageViewFactory : ViewFactory {
    override fun inflate(
        context: Context,
        languageManager: MessageFormatter,
        layoutId: Int,
        themeResId: Int,
        group: ViewGroup?,
        attachToRoot: Boolean
    ): View? {
        // Inflated views resolve theme attributes from themeResId, layered over the caller's
        // context theme.
        val themedContext: Context = ContextThemeWrapper(context, themeResId)
        val inflater = LayoutInflater.from(themedContext)
        val v = inflater.inflate(layoutId, group, attachToRoot)
        applyLanguage(v, languageManager)
        return v
    }

    override fun inflate(
        context: Context,
        languageManager: MessageFormatter,
        layoutId: Int,
        group: ViewGroup?,
        attachToRoot: Boolean
    ): View? {
        // There is no theme wrapping here, so the views use the context's own theme.
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(layoutId, group, attachToRoot)
        applyLanguage(v, languageManager)
        return v
    }

    // Replaces the text of tagged views with the localized string for the tag, walking view groups recursively.
    override fun applyLanguage(root: View?, languageManager: MessageFormatter?) {
        if (root == null) {
            return
        }

        // A null formatter leaves every view as it was inflated.
        if (languageManager == null) {
            return
        }

        // Groups only recurse into their children; a tag set on a ViewGroup itself is never read.
        if (root is ViewGroup) {
            val childCount: Int = root.getChildCount()
            for (i in 0 until childCount) {
                applyLanguage(root.getChildAt(i), languageManager)
            }
        } else {
            // The safe cast skips views with no tag or with a tag that is not a String.
            val tag = root.getTag() as? String
            if (tag != null && tag.length > 0) {
                val text = languageManager.formatName(tag)
                // A null or empty lookup result keeps the text from the layout.
                if (text != null && text.length > 0) {
                    if (root is TextView) {
                        root.setText(text)
                        return
                    }
                    else if (root is Button) {
                        root.setText(text)
                        return
                    }
                }
            }
        }
    }

}
