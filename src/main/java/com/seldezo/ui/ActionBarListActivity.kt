/*
 * Base list activity that sets activity_list as its content on first need. On each content change,
 * the list and empty views are looked up, the click listener is attached, and a refresh task is
 * posted. The adapter is bound again on every content change after the first. A click is forwarded
 * to UserListActivity.onItemClick only when the item is a ContactListItemView whose contact and
 * raw name are both non-null.
 */
package com.seldezo.ui

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import com.seldezo.platform.AppGlobals
import net.beltator.R

abstract class ActionBarListActivity : SeldezoActivity() {

    @JvmField
    protected var listView: ListViewEx? = null

    @JvmField
    protected var adapter: ContactListAdapter? = null

    private val itemClickListener: AdapterView.OnItemClickListener
            = AdapterView.OnItemClickListener { parent: AdapterView<*>, view: View, position: Int, id: Long ->
        val listView: ListView = parent as ListView
        // Item clicks require this activity to be a UserListActivity, and the cast throws
        // otherwise.
        val activity: UserListActivity = this as UserListActivity
        val item: Any? = activity.adapter!!.getItem(id.toInt())
        if(item is ContactListItemView)
        {
            val contact: app.contacts.ContactItem? = item.contact
            if(contact != null)
            {
                val rawName: String? = contact.getRawName()
                if(rawName != null)
                {
                    activity.onItemClick(view, item, contact, rawName)
                }
            }
        }
    }

    /**
     * A non-null listView means the content is already set. If inflating fails, the error is
     * logged and the activity finishes with listView still null, so getListView returns null.
     */
    private fun ensureContentView() {
        if(listView != null)
        {
            return
        }

        try
        {
            setContentView(R.layout.activity_list)
        }
        catch(t: Throwable)
        {
            AppGlobals.getFileStore().logError("Can't start a list activity", t)
            finish()
        }
    }

    fun getListView(): ListViewEx? {
        ensureContentView()
        return listView
    }

    protected var emptyView: TextView? = null

    @Override
    override fun onContentChanged() {
        super.onContentChanged()
        listView = findViewById(android.R.id.list)
        emptyView = findViewById(android.R.id.text1)
        // Content without a ListView using the id android.R.id.list throws here.
        val listView: ListViewEx = listView ?: throw RuntimeException("Your content must have a ListView whose id attribute is 'android.R.id.list'")
        if(emptyView != null)
        {
            listView.setEmptyView(emptyView)
        }

        listView.setOnItemClickListener(itemClickListener)
        // The first content change skips binding. Later changes bind the stored adapter to the
        // newly found list view.
        if(contentInitialized)
        {
            setAdapter(adapter)
        }

        handler.post(refreshTask)
        contentInitialized = true
    }

    @Override
    override fun onDestroy() {
        // The pending refresh task is removed before destroy, so it cannot run on a destroyed
        // activity.
        handler.removeCallbacks(refreshTask)
        super.onDestroy()
    }

    private val handler: Handler = Handler()

    private var contentInitialized: Boolean = false

    private val refreshTask: Runnable = ListFocusRunnable(this)

    @Override
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        ensureContentView()
        super.onRestoreInstanceState(savedInstanceState)
    }

    fun getAdapter(): ContactListAdapter? = adapter

    fun setAdapter(adapter: ContactListAdapter?) {
        // Synchronized on the activity, so concurrent setAdapter calls bind one at a time.
        synchronized(this)
        {
            ensureContentView()
            this.adapter = adapter
            if(listView != null)
            {
                listView?.setAdapter(adapter) //NOTE List view may or may not be initialized at the moment.
            }
        }
    }

}
