/*
 * An abstract contact search screen. The subclass supplies the arguments, the adapter and the
 * actual search. This class wires the query field and the search button to submitQuery, which
 * drops repeated or concurrent queries before calling performSearch. A progress dialog is driven
 * by setSearching, and page switching goes through showPage. Queries can also arrive as message
 * code 1 through the weak message handler. onCreate must run readArguments before any view is
 * touched. onDestroy nulls the views and flipper, so later events, resetState and showPage do
 * nothing.
 */
package com.seldezo.ui

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Message
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.TextView
import app.util.BufferPool
import com.seldezo.client.core.events.Event
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.MessageDispatcher
import com.seldezo.platform.WeakMessageHandler
import net.beltator.R

abstract class AddContactActivity : SeldezoActivity(), MessageDispatcher {

    /**
     * Switches between pages.
     */
    internal var flipper: ViewFlipper? = null

    /**
     * Query entry.
     */
    internal var searchEdit: ClearButtonEditText? = null

    /**
     * Search button.
     */
    internal var searchButton: ImageButton? = null

    /**
     * Contains search results.
     */
    internal var resultsList: ListViewEx? = null

    /**
     * Marks a UI thread.
     */
    private var uiThreadId: Long = 0

    /**
     * Search in progress dialog.
     */
    internal var searchProgress: ProgressDialogController? = null

    /**
     * On a night mode change, cached item views in the result list are cleared, the divider style
     * is applied again, and the subclass binds a fresh adapter.
     */
    override fun onNightModeChanged() {
        // Notify the found list on night mode change.
        ContactListItemView.resetViews(resultsList)
        applyDividerStyle()
        bindAdapter()
    }

    /**
     * Sets a style of list view dividers.
     */
    private fun applyDividerStyle() {
        // Init and prepare.
        val listView: ListViewEx? = resultsList
        if(listView == null)
        {
            return
        }

        // Style.
        val divider: Drawable? = SeldezoBase.get().getListDivider(false, true, false)
        val dividerHeight: Int = SeldezoBase.getListDividerHeight()
        // The first visible position is read before the divider changes and restored afterwards,
        // so the list keeps its scroll place when the divider height changes.
        val firstVisible: Int = listView.getFirstVisiblePosition()
        listView.setDivider(divider)
        listView.setDividerHeight(dividerHeight)
        listView.setSelection(firstVisible)
        // isPortrait() is negated, so the overscroll getters receive true in landscape.
        listView.setBaseTopOverscroll(SeldezoBase.getOverscrollTop(!isPortrait()))
        listView.setBaseBottomOverscroll(SeldezoBase.getOverscrollBottom(!isPortrait()))
    }

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        // Main init.
        super.onCreate(savedInstanceState)
        // Records the thread that runs onCreate. setSearching compares against it to decide
        // whether it must hop onto the UI thread.
        uiThreadId = Thread.currentThread().getId()

        // Overridable data init.
        try
        {
            // Read arguments.
            readArguments(savedInstanceState)

            // Restores other data.
            showKeyboard = !restoreDialog(savedInstanceState)
        }
        catch(t: Throwable)
        {
            // A failure in either subclass hook is logged, the activity finishes, and the method
            // returns before the views below are dereferenced.
            AppGlobals.getFileStore().logError("Can't start the add contact activity", t)
            finish()
            return
        }

        // Async search.
        messageHandler = WeakMessageHandler(this)

        // Wiring.
        searchEdit!!.setClearButtonDrawable(ImageLoaderFacade.loadDrawable("ic_clear_text"))
        searchEdit!!.addTextChangedListener(AddContactTextWatcher(this))
        searchEdit!!.setOnFocusChangeListener { v: View?, hasFocus: Boolean ->
            if(!hasFocus)
            {
                BufferPool.hideKeyboard(this)
            }
        }
        searchEdit!!.setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
            if(!isAlive)
            {
                return@setOnEditorActionListener false
            }

            val editText: ClearButtonEditText = searchEdit ?: return@setOnEditorActionListener false
            // The search IME action submits the trimmed text and consumes the event. Other actions
            // return false, so default handling runs.
            when(actionId)
            {
                EditorInfo.IME_ACTION_SEARCH ->
                {
                    submitQuery((editText.getText() ?: "").toString().trim())
                    return@setOnEditorActionListener true
                }
            }

            false
        }
        searchButton!!.setOnClickListener {
            submitQuery((searchEdit!!.getText() ?: "").toString().trim())
        }
        ImageLoaderFacade.applyViewText(searchButton, "ic_search")
        searchButton!!.isEnabled = false
        searchButton!!.isFocusable = false
        searchButton!!.visibility = View.VISIBLE

        // State.
        onSearchEnabled(false)
        onRefreshEnd()
        applyDividerStyle()

        // Start UI.
        if(showKeyboard)
        {
            searchEdit!!.requestFocus()
            // Showing the keyboard is deferred by 100 ms through the view's queue, so it runs
            // after onCreate returns and the field has taken focus.
            searchEdit!!.postDelayed({
                BufferPool.showKeyboard(searchEdit)
            }, 100)
        }
    }

    @Override
    override fun onDestroy() {
        super.onDestroy()
        // Dismisses any progress dialog. Pending message code 1 queries are then dropped, so
        // receiveMessage does not submit them after destroy.
        setSearching(false)
        clearAdapter()
        ContactListItemView.resetViews(resultsList)
        // With flipper null, onEvent, resetState and showPage return early from now on.
        flipper = null
        resultsList = null
        searchEdit = null
        searchButton = null
        messageHandler?.removeMessages(1)
        cancelPendingWork()
    }

    @Override
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.getItemId())
        {
            android.R.id.home ->
            {
                // Quit.
                finish()
                return true
            }
        }

        return false
    }

    @Override
    override fun onPause() {
        super.onPause()
        // The keyboard is hidden only when the activity is finishing, so a plain pause leaves it
        // alone.
        if(isFinishing())
        {
            BufferPool.hideKeyboard(this)
        }
    }

    @Override
    override fun onEvent(event: Event?) {
        super.onEvent(event)
        if(flipper == null)
        {
            return
        }

        // Events of type 69 rebuild the result item views, reset the page state and reapply the
        // divider style.
        if(event!!.getType() == 69)
        {
            // Refresh the found list.
            ContactListItemView.resetViews(resultsList)
            resetState()
            applyDividerStyle()
        }
    }

    /**
     * Whether a search is in progress.
     */
    private var searching: Boolean = false

    internal var showKeyboard: Boolean = false
    /**
     * Starts empty, so an empty query submitted right after creation is ignored by submitQuery's
     * repeat check.
     */
    internal var lastQuery: String? = ""

    private var messageHandler: WeakMessageHandler? = null

    /**
     * Overridable; called when the page state is reset.
     */
    protected abstract fun onSearchPrepared()

    /**
     * Overridable; called on query submission.
     */
    protected abstract fun performSearch(query: String)

    /**
     * Default no-op. It is called with false in onCreate and with true in resetState.
     */
    internal open fun onSearchEnabled(enabled: Boolean) = Unit

    internal open fun onQueryChanged(query: String?) = Unit

    /**
     * Overridable; binds an adapter to a list view.
     */
    protected abstract fun bindAdapter()

    protected abstract fun clearAdapter()

    /**
     * Overridable; reads initial arguments.
     */
    protected abstract fun readArguments(savedInstanceState: Bundle?)

    /**
     * Overridable; cancels pending work.
     */
    protected abstract fun cancelPendingWork()

    /**
     * Resets a page state.
     */
    internal fun resetState() {
        val flipper: ViewFlipper? = flipper
        if(flipper != null)
        {
            onSearchPrepared()
            onSearchEnabled(true)
            setSearching(false)
        }
    }

    /**
     * Sends a new query.
     */
    internal fun submitQuery(query: String) {
        // Queries are dropped while a search is in progress.
        if(searching)
        {
            return
        }

        // The repeat check ignores case. After "Bob" has been sent, "bob" is ignored, but "Bobby"
        // goes through.
        if(query.equals(lastQuery ?: "", ignoreCase = true))
        {
            return
        }

        BufferPool.hideKeyboard(this)
        // lastQuery is stored before performSearch runs, so the same text counts as a repeat even
        // if that search fails.
        lastQuery = query
        performSearch(query)
    }

    /**
     * Shows and(or) hides a search in progress dialog.
     */
    internal fun setSearching(isSearching: Boolean) {
        // try UI thread
        if(uiThreadId != Thread.currentThread().getId())
        {
            // When called off the UI thread, the same call is reposted through runOnUiThread. This
            // way searching and the dialog change only on the thread recorded in onCreate.
            runOnUiThread { setSearching(isSearching) }
            return
        }

        // ensure updating UI in a UI thread
        searching = isSearching
        // Repeated calls with the same value do nothing. A dialog is created only when none exists
        // and dismissed only when one does.
        if(isSearching && searchProgress == null)
        {
            searchProgress = ProgressDialogController()
            searchProgress!!.show(this, AppGlobals.getDeviceInfo().getString("searching"), isLightTheme)
        }
        else if(!isSearching && searchProgress != null)
        {
            searchProgress?.dismiss()
            searchProgress = null
        }
    }

    /**
     * Overridable hook.
     */
    internal open fun onSearchStarted() = Unit

    /**
     * Switches the flipper to the given page, optionally with a fade.
     */
    internal fun showPage(animate: Boolean, page: Int) {
        // ensure initiated
        val flipper: ViewFlipper = flipper ?: return
        // Asking for the page already displayed returns early and leaves the current animations in
        // place.
        if(page == flipper.getDisplayedChild())
        {
            return
        }

        // animate
        var inAnimation: Animation? = null
        var outAnimation: Animation? = null
        // Both pages fade over 200 ms with deceleration. If animate is false or loading fails,
        // both animations are null, which also clears animations left from a previous call.
        if(animate)
        {
            try
            {
                inAnimation = AnimationUtils.loadAnimation(this, R.anim.ani_in_fade)
                outAnimation = AnimationUtils.loadAnimation(this, R.anim.ani_out_fade)
                val duration: Long = 200
                inAnimation.setDuration(duration)
                outAnimation.setDuration(duration)
                inAnimation.setInterpolator(DecelerateInterpolator())
                outAnimation.setInterpolator(DecelerateInterpolator())
            }
            catch(t: Throwable)
            {
                // Continue without animations.
                inAnimation = null
                outAnimation = null
            }
        }

        // run
        flipper.setInAnimation(inAnimation)
        flipper.setOutAnimation(outAnimation)
        flipper.setDisplayedChild(page)
    }

    override fun receiveMessage(message: Message?) {
        // Message code 1 carries a query in obj. A non-String obj is ignored, and submitQuery
        // still applies its in-progress and repeat checks.
        when(message!!.what)
        {
            1 ->
            {
                // perform a new query
                if(!isAlive)
                {
                    return
                }

                (message.obj as? String)?.let(::submitQuery)
            }
        }
    }

}
