/*
 * Keeps an index of history items in one SQLite table named items, stored in a database file whose
 * path is the prefix given to openFile followed by "db". createTask opens or recreates that file,
 * builds or widens the table, and loads every row into typed HistoryItem objects while bumping a
 * counter per kind. After createTask, the other methods insert, update, delete and look up rows
 * through the database field it set. Lookups by a chosen service column go through queryEntry and
 * writes go through toValues, while the companion counts size the four groups of numbered columns
 * (state, status, service, direction) in schema, migration, read and write alike. Database errors
 * in reads and writes are caught and logged rather than thrown, so callers see null, nothing or an
 * empty list on failure.
 */
package com.seldezo.platform.history

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.os.SystemClock

import app.collections.CrashLog
import app.collections.Counter
import app.collections.HexEncoder
import app.collections.ItemList
import app.collections.StringUtils
import app.contacts.ChannelUser
import app.history.CacheEntry
import app.history.CacheRecord
import app.history.CallItem
import app.history.ChannelCacheEntry
import app.history.ChatItem
import app.history.ChatMessage
import app.history.ContactHistoryItem
import app.history.FileInfo
import app.history.HistoryItem
import app.history.HistoryMessageItem
import app.history.ItemStore
import app.history.LocalItem
import app.history.MediaCache
import app.history.ReceivedItem
import app.history.RecordingItem
import app.history.RemoteItem
import app.history.RingCacheFile
import app.history.SignalMessage
import app.history.StatusItem
import app.history.TextCacheEntry
import app.history.TextMessage

import com.seldezo.client.core.Logger
import com.seldezo.platform.FileStream
import com.seldezo.platform.ObjectList
import com.seldezo.platform.ServiceLocator
import com.seldezo.platform.Strings
import com.seldezo.platform.TimeUtils

/**
 * Each instance holds at most one open database; until createTask has opened it, database stays
 * null and the lookup and write methods return null or do nothing.
 */
class SqliteHistoryStore : ItemStore {
    /**
     * Prefix of the database file names; "db" and "db-journal" are appended with no separator, so
     * a prefix of /data/history_ gives /data/history_db.
     */
    private var basePath: String? = null
    /**
     * Set only by createTask; stays null when no database file could be opened.
     */
    private var database: SQLiteDatabase? = null
    /**
     * Only records the prefix and logs it; the database is opened later by createTask, which
     * returns an empty list if this was never called.
     */
    override fun openFile(path: String) {
        basePath = path
        Logger.logInfo("(HISTORY) Opening $basePath")
    }

    /**
     * Looks up a row by its primary key and returns its id as fileName and its ts column as size.
     * Returns null when the store is not open, the id is empty, no row matches or the query
     * throws.
     */
    override fun getFile(id: String): FileInfo? {
        if (database == null || Strings.isEmpty(id)) {
            return null
        }
        var cursor: Cursor? = null
        return try {
            // The limit of "1" stops after the first match; with id as primary key there is at
            // most one.
            cursor = database!!.query(
                "items",
                null,
                "(id=?)",
                arrayOf(id),
                null,
                null,
                null,
                "1"
            )
            // The finally block still closes the cursor after this early return.
            if (cursor == null || !cursor.moveToFirst()) {
                return null
            }
            val info = FileInfo()
            info.fileName = cursor.getString(cursor.getColumnIndexOrThrow("id"))
            info.size = cursor.getLong(cursor.getColumnIndexOrThrow("ts"))
            info
        } catch (t: Throwable) {
            Logger.logError("(HISTORY) SQLite index failed to find an entry by id $id", t)
            null
        } finally {
            closeQuietly(cursor)
        }
    }

    /**
     * Finds an existing row whose service column 6 equals id. openForAppend, openForRead and the
     * five-argument openFile differ only in the service column, 4, 1 and 7, and the same four
     * columns lead the indexes built by createTask.
     */
    override fun openForWrite(
        contactName: String?,
        isLocalContact: Boolean,
        kind: Int,
        incoming: Int,
        id: String?
    ): FileInfo? {
        return queryEntry(
            contactName, isLocalContact, kind, incoming,
            HistoryItem.getServiceCode(6), id
        )
    }

    /**
     * Deletes only the main database file, not the journal, and leaves the database field as it
     * is.
     */
    override fun clear() {
        val path = basePath ?: return
        FileStream.deleteFile(path + "db")
    }

    /**
     * Does nothing when createTask never opened a database.
     */
    override fun close() {
        val db = database ?: return
        db.close()
    }

    /**
     * Same lookup as openForWrite, matched on service column 4.
     */
    override fun openForAppend(
        contactName: String?,
        isLocalContact: Boolean,
        kind: Int,
        incoming: Int,
        id: String?
    ): FileInfo? {
        return queryEntry(
            contactName, isLocalContact, kind, incoming,
            HistoryItem.getServiceCode(4), id
        )
    }

    /**
     * Opens the database, makes sure the items table has the columns this code writes, then reads
     * all rows into items ordered by time. Each row's kind picks both its HistoryItem subclass and
     * which of the seven counters is incremented; a null counter is skipped. On a freshly created
     * table, or when no database can be opened, the returned list is empty. Must run before any
     * other method that needs the database.
     */
    override fun createTask(
        voiceCounter: Counter?,
        alertCounter: Counter?,
        imageCounter: Counter?,
        adminCounter: Counter?,
        locationCounter: Counter?,
        textCounter: Counter?,
        emergencyCounter: Counter?
    ): ItemList {
        val basePath = basePath ?: return ObjectList() // No target path - can't create a database
        val result: ItemList = ObjectList()
        var needToCreateTable = false
        try {
            // CREATE_IF_NECESSARY turns a missing file into a new empty database;
            // NO_LOCALIZED_COLLATORS skips setting up the locale collation table.
            database = SQLiteDatabase.openDatabase(
                basePath + "db",
                null,
                SQLiteDatabase.CREATE_IF_NECESSARY or SQLiteDatabase.NO_LOCALIZED_COLLATORS
            )
        } catch (t: Throwable) {
            ServiceLocator.getFileStore()
                .logError("(HISTORY) SQLite index failed to create or open db", t)
        }
        // Local copy so the null check below smart-casts; the field is what gets reassigned when
        // reopening.
        var database = database
        if (database == null) {
            // The database could not be opened: delete its files and open it again
            FileStream.deleteFile(basePath + "db")
            FileStream.deleteFile(basePath + "db-journal")
            try {
                this.database = SQLiteDatabase.openDatabase(
                    basePath + "db",
                    null,
                    SQLiteDatabase.CREATE_IF_NECESSARY or SQLiteDatabase.NO_LOCALIZED_COLLATORS
                )
                // A database rebuilt from deleted files has no table yet, so the schema is always
                // created on this path.
                needToCreateTable = true
            } catch (t: Throwable) {
                ServiceLocator.getFileStore()
                    .logError("(HISTORY) SQLite index failed to create or open db 2", t)
            }
        } else {
            // Check that the items table exists
            var cursor: Cursor? = null
            try {
                // A table named items in sqlite_master means the file already holds the schema; no
                // such row, or a failing query, leads to creating it.
                cursor = database.query(
                    "sqlite_master",
                    null,
                    "(type='table') AND (name='items')",
                    null,
                    null,
                    null,
                    null,
                    "1"
                )
                if (cursor == null || !cursor.moveToFirst()) {
                    needToCreateTable = true
                }
            } catch (t: Throwable) {
                Logger.logError(
                    "(HISTORY) SQLite index failed to check if table items exists",
                    t
                )
                needToCreateTable = true
            } finally {
                closeQuietly(cursor)
            }
        }
        // When reopening also failed there is nothing to read, and the empty result is returned.
        database = this.database ?: return result
        if (needToCreateTable) {
            // Nineteen fixed columns followed by the numbered groups: 10 state INTEGER, 5 status
            // INTEGER, 9 service TEXT and 3 direction REAL columns, 46 in all with the current
            // counts. IF NOT EXISTS keeps this from failing if the table exists after all, as when
            // the sqlite_master check itself threw.
            val builder = StringBuilder()
            builder.append("CREATE TABLE IF NOT EXISTS ")
                .append("items")
                .append("(")
                .append("id")
                .append(" TEXT PRIMARY KEY")
                .append(",")
                .append("type")
                .append(" INTEGER")
                .append(",")
                .append("incoming")
                .append(" INTEGER")
                .append(",")
                .append("ts")
                .append(" INTEGER")
                .append(",")
                .append("read")
                .append(" INTEGER")
                .append(",")
                .append("contact_name")
                .append(" TEXT")
                .append(",")
                .append("contact_type")
                .append(" INTEGER")
                .append(",")
                .append("codec")
                .append(" TEXT")
                .append(",")
                .append("offset")
                .append(" INTEGER")
                .append(",")
                .append("size")
                .append(" INTEGER")
                .append(",")
                .append("duration")
                .append(" INTEGER")
                .append(",")
                .append("author")
                .append(" TEXT")
                .append(",")
                .append("author_full_name")
                .append(" TEXT")
                .append(",")
                .append("crosslink_id")
                .append(" TEXT")
                .append(",")
                .append("crosslink_company_name")
                .append(" TEXT")
                .append(",")
                .append("crosslink_sender_name")
                .append(" TEXT")
                .append(",")
                .append("subchannel")
                .append(" TEXT")
                .append(",")
                .append("channel_user")
                .append(" TEXT")
                .append(",")
                .append("text")
                .append(" TEXT")
            // Group column names come from HistoryItem code lookups, in the same index order that
            // toValues and the read loop use.
            for (i in 0 until FieldCount) {
                builder.append(",").append(HistoryItem.getStateCode(i)).append(" INTEGER")
            }
            for (i in 0 until StatusCount) {
                builder.append(",").append(HistoryItem.getStatusCode(i)).append(" INTEGER")
            }
            for (i in 0 until PropertyCount) {
                builder.append(",").append(HistoryItem.getServiceCode(i)).append(" TEXT")
            }
            for (i in 0 until RateCount) {
                builder.append(",").append(HistoryItem.getDirectionCode(i)).append(" REAL")
            }
            builder.append(")")
            try {
                database.execSQL(builder.toString())
                // Each index leads with the service column that one of the openFor/openFile
                // lookups filters on (1, 4, 6, 7). An SQLException in the table statement skips
                // all four indexes, while a failure in one index is caught inside createIndex and
                // the rest are still tried.
                createIndex("idx_sid", 1)
                createIndex("idx_vid", 4)
                createIndex("idx_rsh", 6)
                createIndex("idx_emg", 7)
            } catch (e: SQLException) {
                ServiceLocator.getFileStore()
                    .logError("(HISTORY) SQLite index failed to create table", e)
            }
            return result // A new table has no entries to read
        }
        var tableCursor: Cursor? = null
        try {
            // A one-row query is enough to learn the table's column names, which a cursor reports
            // even when the table has no rows.
            tableCursor = database.query("items", null, null, null, null, null, null, "1")
            if (tableCursor != null) {
                // Add any columns that the table lacks
                for (i in 0 until FieldCount) {
                    val dbColumn = HistoryItem.getStateCode(i)
                    if (tableCursor.getColumnIndex(dbColumn) < 0) {
                        // An ALTER TABLE failure jumps to the ignored catch below, so the column
                        // checks after it are not made on this run.
                        addColumn(dbColumn, "INTEGER")
                    }
                }
                for (i in 0 until StatusCount) {
                    val dbColumn = HistoryItem.getStatusCode(i)
                    if (tableCursor.getColumnIndex(dbColumn) < 0) {
                        addColumn(dbColumn, "INTEGER")
                    }
                }
                for (i in 0 until PropertyCount) {
                    val dbColumn = HistoryItem.getServiceCode(i)
                    if (tableCursor.getColumnIndex(dbColumn) < 0) {
                        addColumn(dbColumn, "TEXT")
                    }
                }
                for (i in 0 until RateCount) {
                    val dbColumn = HistoryItem.getDirectionCode(i)
                    if (tableCursor.getColumnIndex(dbColumn) < 0) {
                        addColumn(dbColumn, "REAL")
                    }
                }
                // Of the fixed columns only these four are added when missing; the others are
                // expected from the schema above.
                if (tableCursor.getColumnIndex("author_full_name") < 0) {
                    addColumn("author_full_name", "TEXT")
                }
                if (tableCursor.getColumnIndex("crosslink_id") < 0) {
                    addColumn("crosslink_id", "TEXT")
                }
                if (tableCursor.getColumnIndex("crosslink_company_name") < 0) {
                    addColumn("crosslink_company_name", "TEXT")
                }
                if (tableCursor.getColumnIndex("crosslink_sender_name") < 0) {
                    addColumn("crosslink_sender_name", "TEXT")
                }
            }
        } catch (t: Throwable) {
            // Ignored
        } finally {
            closeQuietly(tableCursor)
        }
        val entries: ItemList = ObjectList()
        // Start time for the read duration logged after the loop.
        val stamp = TimeUtils.getElapsedMillis()
        var cursor: Cursor? = null
        try {
            // rowid is selected next to * so a row with an empty id can still be addressed for the
            // repair below; rows arrive in ts order.
            cursor = database.query(
                "items",
                arrayOf("rowid", "*"),
                null,
                null,
                null,
                null,
                "ts",
                null
            )
            // An empty table also lands here, logged as a read failure, and yields an empty list.
            if (cursor == null || !cursor.moveToFirst()) {
                ServiceLocator.getFileStore()
                    .logWarning("(HISTORY) SQLite index read failed (can't obtain cursor)")
            } else {
                // Column positions are resolved once. A missing column throws here and ends the
                // whole read in the outer catch, so no entries are returned.
                val columns = Columns()
                columns.row = cursor.getColumnIndexOrThrow("rowid")
                columns.id = cursor.getColumnIndexOrThrow("id")
                columns.type = cursor.getColumnIndexOrThrow("type")
                columns.incoming = cursor.getColumnIndexOrThrow("incoming")
                columns.ts = cursor.getColumnIndexOrThrow("ts")
                columns.read = cursor.getColumnIndexOrThrow("read")
                columns.contact_name = cursor.getColumnIndexOrThrow("contact_name")
                columns.contact_type = cursor.getColumnIndexOrThrow("contact_type")
                columns.codec = cursor.getColumnIndexOrThrow("codec")
                columns.offset = cursor.getColumnIndexOrThrow("offset")
                columns.size = cursor.getColumnIndexOrThrow("size")
                columns.duration = cursor.getColumnIndexOrThrow("duration")
                columns.author = cursor.getColumnIndexOrThrow("author")
                columns.author_full_name = cursor.getColumnIndexOrThrow("author_full_name")
                columns.subchannel = cursor.getColumnIndexOrThrow("subchannel")
                columns.channel_user = cursor.getColumnIndexOrThrow("channel_user")
                columns.text = cursor.getColumnIndexOrThrow("text")
                columns.states = IntArray(FieldCount)
                for (i in 0 until FieldCount) {
                    columns.states[i] =
                        cursor.getColumnIndexOrThrow(HistoryItem.getStateCode(i))
                }
                columns.statuses = IntArray(StatusCount)
                for (i in 0 until StatusCount) {
                    columns.statuses[i] =
                        cursor.getColumnIndexOrThrow(HistoryItem.getStatusCode(i))
                }
                columns.services = IntArray(PropertyCount)
                for (i in 0 until PropertyCount) {
                    columns.services[i] =
                        cursor.getColumnIndexOrThrow(HistoryItem.getServiceCode(i))
                }
                columns.rates = IntArray(RateCount)
                for (i in 0 until RateCount) {
                    columns.rates[i] =
                        cursor.getColumnIndexOrThrow(HistoryItem.getDirectionCode(i))
                }
                // A row that fails to load is skipped
                rows@ do {
                    // A continue in this do-while jumps to moveToNext, so a skipped row still
                    // advances the cursor; -1 marks a type that could not be read.
                    var kind = -1
                    try {
                        kind = cursor.getInt(columns.type)
                    } catch (t: Throwable) {
                    }
                    if (kind < 0) {
                        continue
                    }
                    var timeStamp: Long = 0
                    var id: String?
                    try {
                        timeStamp = cursor.getLong(columns.ts)
                        id = cursor.getString(columns.id)
                        if (Strings.isEmpty(id)) {
                            // A row without an id gets one derived from its timestamp and written
                            // back through its rowid, so later lookups and deletes by id can reach
                            // it; if the write-back fails the item is still loaded with the
                            // derived id.
                            id = StringUtils.hashToHex(HexEncoder.toHexString(timeStamp))
                            CrashLog.logText("Empty history ID")
                            try {
                                val updateFields = ContentValues()
                                updateFields.put("id", id)
                                // rowid is read as text and bound as the single argument of the
                                // rowid match.
                                val rowID = cursor.getString(columns.row)
                                database.update(
                                    "items",
                                    updateFields,
                                    "rowid=?",
                                    arrayOf(rowID)
                                )
                            } catch (t: Throwable) {
                                Logger.logError(
                                    "(HISTORY) SQLite index failed to update item id $id",
                                    t
                                )
                            }
                        }
                    } catch (t: Throwable) {
                        continue
                    }
                    val history: HistoryItem
                    try {
                        val incoming = cursor.getInt(columns.incoming) != 0
                        // The stored type code picks the subclass; only kind 1 picks its class by
                        // direction, and kind 32768 ignores the incoming flag. Any other code
                        // skips the row; the fifteen codes here are the same ones queryEntry
                        // searches when no kind is given.
                        history = when (kind) {
                            1 -> if (incoming) CacheEntry() else CacheRecord()
                            2 -> RecordingItem(incoming)
                            4 -> ChannelCacheEntry(incoming)
                            8 -> ChatMessage(incoming)
                            16 -> SignalMessage(incoming)
                            32 -> LocalItem(incoming)
                            64 -> ChatItem(incoming)
                            128 -> StatusItem(incoming)
                            256 -> CallItem(incoming)
                            512 -> RemoteItem(incoming)
                            1024 -> TextMessage(incoming)
                            2048 -> TextCacheEntry(incoming)
                            4096 -> ReceivedItem(incoming)
                            8192 -> HistoryMessageItem(incoming)
                            32768 -> ContactHistoryItem()
                            else -> continue
                        }
                        // The id is the one read or repaired above; ts is read again into the
                        // item.
                        history.setId(id)
                        history.setTimestamp(cursor.getLong(columns.ts))
                        history.setEnded(cursor.getInt(columns.read) != 0)
                    } catch (t: Throwable) {
                        continue
                    }
                    // Declared outside the try so the author read with the numeric columns can be
                    // paired with author_full_name in the next step.
                    var author: String? = null
                    try {
                        // From here down to the numbered groups, each step has its own try and any
                        // column that fails to read drops the whole row.
                        history.setContactId(cursor.getString(columns.contact_name))
                        history.setLocal(cursor.getInt(columns.contact_type) != 0)
                    } catch (t: Throwable) {
                        continue
                    }
                    try {
                        history.setHeading(cursor.getString(columns.codec))
                    } catch (t: Throwable) {
                        continue
                    }
                    try {
                        history.setMaxCount(cursor.getInt(columns.offset))
                        history.setSize(cursor.getInt(columns.size))
                        history.setPriority(cursor.getInt(columns.duration))
                        author = cursor.getString(columns.author)
                    } catch (t: Throwable) {
                        continue
                    }
                    try {
                        val authorTag = cursor.getString(columns.author_full_name)
                        // The session is rebuilt from the stored author, which toValues
                        // lowercased, and the author_full_name tag as stored.
                        history.setSession(
                            ChannelUser.create(
                                author,
                                authorTag
                            )
                        )
                    } catch (t: Throwable) {
                        continue
                    }
                    try {
                        history.setPreview(cursor.getString(columns.subchannel))
                        history.setNote(cursor.getString(columns.channel_user))
                        history.setDisplayName(cursor.getString(columns.text))
                    } catch (t: Throwable) {
                        continue
                    }
                    // Each numbered column is read only when the item reports support for that
                    // index. An exception from the support check drops the row, while one from
                    // reading the value leaves that field unset and moves on.
                    for (i in 0 until FieldCount) {
                        var lastItemInThisGroup = false
                        try {
                            lastItemInThisGroup = history.supportsField(i)
                        } catch (t: Throwable) {
                            continue@rows
                        }
                        if (lastItemInThisGroup) {
                            try {
                                history.setCountFor(i, cursor.getInt(columns.states[i]))
                            } catch (t: Throwable) {
                            }
                        }
                    }
                    for (i in 0 until StatusCount) {
                        var lastItemInThisGroup = false
                        try {
                            lastItemInThisGroup = history.isEnabledFor(i)
                        } catch (t: Throwable) {
                            continue@rows
                        }
                        if (lastItemInThisGroup) {
                            try {
                                history.setTimeFor(i, cursor.getLong(columns.statuses[i]))
                            } catch (t: Throwable) {
                            }
                        }
                    }
                    for (i in 0 until PropertyCount) {
                        var lastItemInThisGroup = false
                        try {
                            lastItemInThisGroup = history.hasProperty(i)
                        } catch (t: Throwable) {
                            continue@rows
                        }
                        if (lastItemInThisGroup) {
                            try {
                                history.setTextFor(i, cursor.getString(columns.services[i]))
                            } catch (t: Throwable) {
                            }
                        }
                    }
                    for (i in 0 until RateCount) {
                        var lastItemInThisGroup = false
                        try {
                            lastItemInThisGroup = history.isAllowed(i)
                        } catch (t: Throwable) {
                            continue@rows
                        }
                        if (lastItemInThisGroup) {
                            try {
                                history.setRateFor(i, cursor.getDouble(columns.rates[i]))
                            } catch (t: Throwable) {
                            }
                        }
                    }
                    // Kinds without their own counter, such as 4, 16, 32 and 64, are all counted
                    // in adminCounter. If incrementing throws, the item is left out of the result.
                    var counter: Counter? = null
                    when (kind) {
                        1 -> counter = voiceCounter
                        2 -> counter = alertCounter
                        8 -> counter = imageCounter
                        512 -> counter = locationCounter
                        4096 -> {
                            counter = textCounter
                        }
                        8192 -> {
                            counter = emergencyCounter
                        }
                        else -> {
                            counter = adminCounter
                        }
                    }
                    if (counter != null) {
                        try {
                            counter.increment()
                        } catch (t: Throwable) {
                            continue
                        }
                    }
                    try {
                        entries.add(history)
                    } catch (t: Throwable) {
                    }
                } while (cursor.moveToNext())
                val timeStamp = SystemClock.elapsedRealtime() - stamp
                Logger.logInfo("(HISTORY) SQLite index reading of " + entries.size + " items took " + timeStamp + " ms")
            }
        } catch (t: Throwable) {
            ServiceLocator.getFileStore()
                .logError("(HISTORY) SQLite index read failed to read entries", t)
        } finally {
            closeQuietly(cursor)
        }
        // Sorted with the item time comparator before merging, so the final order follows that
        // comparator and not only the SQL ts order.
        entries.sort(HistoryItem.getTimeComparator())
        result.mergeFrom(entries)
        return result
    }

    override fun openForRead(
        contactName: String,
        isLocalContact: Boolean,
        kind: Int,
        incoming: Int,
        id: String
    ): FileInfo? {
        return queryEntry(
            contactName, isLocalContact, kind, incoming,
            HistoryItem.getServiceCode(1), id
        )
    }

    /**
     * Inserts a full row for a new item after calling canProcess with the two caches, whose return
     * value is not used here. A duplicate id violates the primary key, so insertOrThrow throws and
     * the failure is only logged.
     */
    override fun addItemWithHandlers(
        item: HistoryItem,
        ringCache: RingCacheFile,
        mediaCache: MediaCache
    ) {
        val database = database ?: return
        item.canProcess(ringCache, mediaCache)
        try {
            // true asks toValues for the id, type, incoming and ts columns as well.
            val result =
                database.insertOrThrow("items", null, toValues(item, true, null))
            if (result < 0) {
                Logger.logWarning("(HISTORY) SQLite index failed to add an item " + item.id + " (result " + result + ")")
            }
        } catch (t: Throwable) {
            Logger.logError("(HISTORY) SQLite index failed to add an item " + item.id, t)
        }
    }

    /**
     * Deletes the rows whose ids belong to the given items, in DELETE ... IN (?, ...) statements
     * of at most 50 ids each, all inside one transaction; 120 items run as statements of 50, 50
     * and 20 ids. Any failure, including an element that is not a HistoryItem, skips
     * setTransactionSuccessful, so endTransaction rolls back every batch.
     */
    override fun submitTask(task: ItemList?) {
        val database = database
        if (database == null || task == null || task.empty()) {
            return
        }
        var group = 0
        // Caps the number of placeholders bound in one statement at 50.
        val groupLimit = 50
        var removeItemsSql: StringBuffer? = null
        var removeItemsArgs: ArrayList<Any?>? = null
        try {
            database.beginTransaction()
            for (i in 0 until task.size) {
                if (removeItemsSql == null) {
                    removeItemsSql = StringBuffer()
                    removeItemsArgs = ArrayList()
                }
                if (group == 0) {
                    removeItemsSql.append("DELETE FROM ").append("items").append(" WHERE ")
                        .append("id").append(" IN (")
                } else {
                    removeItemsSql.append(",")
                }
                // Ids are bound as arguments, not written into the statement
                removeItemsSql.append("?")
                // The id is taken from unwrapped rather than from the element itself.
                removeItemsArgs!!.add((task[i] as HistoryItem).unwrapped.id)
                // After the 50th id, or after the last item, the statement is closed and run, and
                // the next item starts a fresh buffer.
                group++
                if (group == groupLimit || i == task.size - 1) {
                    removeItemsSql.append(")")
                    database.execSQL(removeItemsSql.toString(), removeItemsArgs.toTypedArray())
                    removeItemsSql = null
                    removeItemsArgs = null
                    group = 0
                }
            }
            database.setTransactionSuccessful()
        } catch (t: Throwable) {
            ServiceLocator.getFileStore()
                .logError("(HISTORY) SQLite index failed to delete items", t)
        } finally {
            try {
                // Runs on both paths; its own failure is swallowed so it cannot replace the error
                // already logged.
                database.endTransaction()
            } catch (t: Throwable) {
            }
        }
    }

    /**
     * Rewrites the mutable columns of an existing row matched by id, leaving id, type, incoming
     * and ts as stored. An update that matches no row changes nothing and is logged as a warning,
     * not turned into an insert.
     */
    override fun addItem(item: HistoryItem?) {
        val database = database
        if (database == null || item == null) {
            return
        }
        try {
            val result = database.update(
                "items",
                toValues(item, false, null),
                "id=?",
                arrayOf(item.id)
            )
            if (result < 1) {
                Logger.logWarning("(HISTORY) SQLite index failed to update an item " + item.id + " (item doesn't exist)")
            }
        } catch (t: Throwable) {
            Logger.logError("(HISTORY) SQLite index failed to update an item " + item.id, t)
        }
    }

    /**
     * Builds a composite index led by the given service column and followed by the columns
     * queryEntry filters on and returns; IF NOT EXISTS keeps repeated calls from failing.
     */
    private fun createIndex(name: String, field: Int) {
        try {
            val stmt = "CREATE INDEX IF NOT EXISTS " + name + " ON items(" +
                HistoryItem.getServiceCode(field) +
                ",type,incoming,contact_name,contact_type,id,ts)"
            database!!.execSQL(stmt)
        } catch (t: Throwable) {
            Logger.logError("(HISTORY) SQLite index failed to create $name index", t)
        }
    }

    /**
     * Throws on failure instead of logging, so the caller's try decides what is skipped; called
     * only while the migration cursor is open.
     */
    private fun addColumn(dbColumn: String, dbColumnType: String) {
        database!!.execSQL("ALTER TABLE items ADD COLUMN $dbColumn $dbColumnType")
    }

    /**
     * Accepts null and swallows close errors so it can sit in finally blocks without masking the
     * result already chosen.
     */
    private fun closeQuietly(cursor: Cursor?) {
        try {
            cursor?.close()
        } catch (t: Throwable) {
        }
    }

    /**
     * Lookup on service column 7, the same path as openForWrite.
     */
    override fun openFile(
        contactName: String,
        isLocalContact: Boolean,
        kind: Int,
        incoming: Int,
        id: String
    ): FileInfo? {
        return queryEntry(
            contactName, isLocalContact, kind, incoming,
            HistoryItem.getServiceCode(7), id
        )
    }

    /**
     * Returns the id and ts of the first row whose given column equals id and that passes the
     * type, direction and contact filters. Returns null when the store is closed, id is empty,
     * nothing matches or the query throws. Only id and the contact name are bound as arguments;
     * kind, incoming and the contact type are numbers or fixed text written into the statement.
     */
    private fun queryEntry(
        contactName: String?,
        isLocalContact: Boolean,
        kind: Int,
        incoming: Int,
        column: String,
        id: String?
    ): FileInfo? {
        if (database == null || Strings.isEmpty(id)) {
            return null
        }
        var cursor: Cursor? = null
        try {
            val selectionText = StringBuilder()
            selectionText.append("(").append(column).append("=?)")
            selectionText.append(" AND (").append("type")
            // A non-negative kind matches exactly; a negative one matches any of the 15 type codes
            // createTask can load. For kind 8, incoming -1 and a local contact named Room the text
            // is (col=?) AND (type='8') AND (incoming IN ('0','1')) AND (contact_name=?) AND
            // (contact_type='1'), with arguments id and room.
            if (kind >= 0) {
                selectionText.append("='").append(kind).append("')")
            } else {
                selectionText.append(" IN ('")
                    .append(1)
                    .append("','")
                    .append(8)
                    .append("','")
                    .append(2)
                    .append("','")
                    .append(512)
                    .append("','")
                    .append(4)
                    .append("','")
                    .append(16)
                    .append("','")
                    .append(32)
                    .append("','")
                    .append(64)
                    .append("','")
                    .append(128)
                    .append("','")
                    .append(256)
                    .append("','")
                    .append(1024)
                    .append("','")
                    .append(2048)
                    .append("','")
                    .append(4096)
                    .append("','")
                    .append(32768)
                    .append("','")
                    .append(8192)
                    .append("'))")
            }
            selectionText.append(" AND (").append("incoming")
            // A negative incoming accepts both directions.
            if (incoming >= 0) {
                selectionText.append("='").append(incoming).append("')")
            } else {
                selectionText.append(" IN ('0','1'))")
            }
            val args: Array<String?>
            // Contact filters apply only for a non-empty name, which is lowercased to match how
            // toValues stores contact_name.
            if (!Strings.isEmpty(contactName)) {
                selectionText.append(" AND (").append("contact_name").append("=?)")
                selectionText.append(" AND (").append("contact_type").append("='")
                selectionText.append(if (isLocalContact) "1" else "0").append("')")
                args = arrayOf(id, Strings.lowerCase(contactName))
            } else {
                args = arrayOf(id)
            }
            // No ORDER BY is given, so with several matches the row returned is whichever SQLite
            // yields first.
            cursor = database!!.query(
                "items",
                arrayOf("id", "ts"),
                selectionText.toString(),
                args,
                null,
                null,
                null,
                "1"
            )
            if (cursor == null || !cursor.moveToFirst()) {
                return null
            }
            val info = FileInfo()
            info.fileName = cursor.getString(cursor.getColumnIndexOrThrow("id"))
            info.size = cursor.getLong(cursor.getColumnIndexOrThrow("ts"))
            return info
        } catch (t: Throwable) {
            Logger.logError("(HISTORY) SQLite index failed to find an entry by $column", t)
            return null
        } finally {
            closeQuietly(cursor)
        }
    }

    /**
     * Maps an item's getters onto column names; createTask reads the same columns back with its
     * setters. When values is non-null it is filled in place and returned.
     */
    private fun toValues(
        item: HistoryItem,
        isNew: Boolean,
        values: ContentValues?
    ): ContentValues {
        val value = values ?: ContentValues()
        // Only an insert writes the key, type, direction and timestamp; updates from addItem leave
        // them as first stored.
        if (isNew) {
            value.put("id", item.id)
            value.put("type", item.getKindCode())
            value.put("incoming", if (item.isIncoming) 1 else 0)
            value.put("ts", item.timestamp)
        }
        value.put("read", if (item.isEnded) 1 else 0)
        // contact_name, author, crosslink_id, crosslink_sender_name, subchannel and channel_user
        // are stored lowercased, so queries on them need lowercased arguments, as queryEntry does
        // for the contact name.
        value.put("contact_name", Strings.lowerCase(item.contactId))
        value.put("contact_type", if (item.isLocal) 1 else 0)
        value.put("codec", item.title)
        value.put("offset", item.format)
        value.put("size", item.priorityLevel)
        value.put("duration", item.format2)
        var author: String? = null
        var authorTag: String? = null
        var senderId: String? = null
        var companyName: String? = null
        var senderName: String? = null
        val session = item.session
        // Without a session the author and crosslink columns are all written as null; with a
        // session but no crosslink only the three crosslink columns are.
        if (session != null) {
            author = session.getDisplayName()
            authorTag = session.getTag()
            val crosslink = session.getCrosslink()
            if (crosslink != null) {
                senderId = crosslink.getId()
                companyName = crosslink.getCompanyName()
                senderName = session.getRoleTag()
            }
        }
        value.put("author", Strings.lowerCase(author))
        value.put("author_full_name", authorTag)
        value.put("crosslink_id", Strings.lowerCase(senderId))
        value.put("crosslink_company_name", companyName)
        value.put("crosslink_sender_name", Strings.lowerCase(senderName))
        value.put("subchannel", Strings.lowerCase(item.subtitle))
        value.put("channel_user", Strings.lowerCase(item.note))
        value.put("text", item.displayName)
        // Every numbered column is written whether or not the item supports that index; the read
        // loop only applies the supported ones.
        for (i in 0 until FieldCount) {
            value.put(HistoryItem.getStateCode(i), item.getCountFor(i))
        }
        for (i in 0 until StatusCount) {
            value.put(HistoryItem.getStatusCode(i), item.getTimeFor(i))
        }
        for (i in 0 until PropertyCount) {
            value.put(HistoryItem.getServiceCode(i), item.getTextFor(i))
        }
        for (i in 0 until RateCount) {
            value.put(HistoryItem.getDirectionCode(i), item.getRate(i))
        }
        return value
    }

    /**
     * Holds cursor column positions resolved once per read, so the row loop indexes by int instead
     * of looking names up for every row; the four arrays are sized by the companion counts.
     */
    private class Columns {
        var row = 0
        var id = 0
        var type = 0
        var incoming = 0
        var ts = 0
        var read = 0
        var contact_name = 0
        var contact_type = 0
        var codec = 0
        var offset = 0
        var size = 0
        var duration = 0
        var author = 0
        var author_full_name = 0
        var subchannel = 0
        var channel_user = 0
        var text = 0
        lateinit var states: IntArray
        lateinit var statuses: IntArray
        lateinit var services: IntArray
        lateinit var rates: IntArray
    }

    /**
     * Sizes of the four numbered column groups, used alike by schema creation, migration, reading
     * and toValues. Raising a count adds the new columns on the next createTask; lowering one
     * leaves the extra columns in the table but unread and unwritten.
     */
    companion object {
        private val FieldCount = 10
        private val StatusCount = 5
        private val PropertyCount = 9
        private val RateCount = 3
    }
}
