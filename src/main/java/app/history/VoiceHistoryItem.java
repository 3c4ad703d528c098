/*
 * Holds one voice message in the history: its file name, the place its data was stored in a ring
 * cache (offset and length), a format value, text fields and counters. These are exposed both
 * through named accessors, several of which read a differently named field, and through numbered
 * field getters and setters. canProcess writes the item's data and chunks into the cache once and
 * records where they landed, and hasFlagFor tests whether a cache range overlaps that stored
 * range. The payload hooks at the end hold nothing in this class, so without overrides nothing is
 * written.
 */
package app.history;

import app.collections.ItemList;
import app.contacts.ContactItem;

public abstract class VoiceHistoryItem extends HistoryItem
{
    /**
     * Type written into each chunk's header by canProcess; set by init.
     */
    int typeId;
    int index;
    private int count;
    private int limit;
    /**
     * Read by isReady, where values 1 and 3 mean not ready; also exposed as field 8 and by
     * getRank.
     */
    private int status = 0;
    String title;
    private String url;
    String key;
    private String label;
    String altName;
    /**
     * Cache position of the stored data; 0 means not yet stored.
     */
    protected int offset;
    /**
     * Sum of the header and write results canProcess got from the cache; the constructor and
     * setPositions also set it directly.
     */
    protected int length;
    /**
     * Format value; HistoryPlayer reads it as the full length when seeking.
     */
    protected int format;
    private String fileName;
    private long stateTime;
    private long position;
    private int subState;

    VoiceHistoryItem()
    {

    }

    @Override
    public String getSubtitle()
    {
        return key;
    }

    @Override
    public String getLabel()
    {
        return title;
    }

    @Override
    public int getSecondaryCount()
    {
        return limit;
    }

    @Override
    public int getTertiaryCount()
    {
        return count;
    }

    /**
     * Sets offset back to 0, which canProcess reads as not stored, so the item is written again if
     * it still holds data.
     */
    @Override
    public void reset()
    {
        length = 0;
        offset = 0;
    }

    /**
     * Pending items and statuses 1 and 3 are not ready.
     */
    public boolean isReady()
    {
        if ((isPending()) || (status == 1) || (status == 3))
            return false;
        return true;
    }

    /**
     * Field 0 is the state time and field 2 the position; others are ignored, and case 2 falls
     * through only into cases that break.
     */
    @Override
    public void setTimeFor(int field, long value)
    {
        switch (field)
        {
            case 0:
                stateTime = value;
                break;
            case 2:
                position = value;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            default:
                break;
        }
    }

    /**
     * Fields 0, 2, 5, 6 and 8 have counters, matching supportsField; any other field gives 0.
     */
    @Override
    public int getCountFor(int field)
    {
        switch (field)
        {
            case 0:
                return index;
            case 2:
                return subState;
            case 3:
            case 4:
            case 7:
            default:
                break;
            case 5:
                return count;
            case 6:
                return limit;
            case 8:
                return status;
        }
        return 0;
    }

    /**
     * Only fields 0 and 2 have times, matching isEnabledFor; others give 0.
     */
    @Override
    public long getTimeFor(int field)
    {
        switch (field)
        {
            case 0:
                return stateTime;
            case 2:
                return position;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
        }
        return 0;
    }

    /**
     * Text fields 4, 6 and 7 give an empty string instead of null; the rest go to the superclass.
     */
    @Override
    public String getTextFor(int field)
    {
        switch (field)
        {
            case 4:
                return title != null ? title : "";
            case 6:
                return url != null ? url : "";
            case 3:
            case 5:
            default:
                break;
            case 7:
                return label != null ? label : "";
        }
        return super.getTextFor(field);
    }

    @Override
    public void setMode(int value)
    {
        status = value;
    }

    @Override
    public void setPriority(int encoderId)
    {
        format = encoderId;
    }

    /**
     * Writes the stored cache offset; a non-zero value makes canProcess treat the item as already
     * stored.
     */
    @Override
    public void setMaxCount(int value)
    {
        offset = value;
    }

    @Override
    public int getRank()
    {
        return status;
    }

    @Override
    public void setLabel(String value)
    {
        title = value;
    }

    @Override
    public void setSize(int value)
    {
        length = value;
    }

    @Override
    public void setSecondaryCount(int value)
    {
        limit = value;
    }

    @Override
    public void setTertiaryCount(int value)
    {
        count = value;
    }

    /**
     * Returns the cache offset, not the format; getFormat2 returns format.
     */
    @Override
    public int getFormat()
    {
        return offset;
    }

    @Override
    public String getMessage()
    {
        return url;
    }

    @Override
    public boolean hasProperty(int field)
    {
        return (field == 4) || (field == 6) || (field == 7) || (super.hasProperty(field));
    }

    @Override
    public int getSequence()
    {
        return subState;
    }

    /**
     * Returns the stored length.
     */
    @Override
    public int getPriorityLevel()
    {
        return length;
    }

    @Override
    public int getState()
    {
        return index;
    }

    @Override
    public long getLastSeen()
    {
        return stateTime;
    }

    @Override
    public String getNote()
    {
        return altName;
    }

    @Override
    public String getTitle()
    {
        return fileName;
    }

    @Override
    public void setPreview(String value)
    {
        key = value;
    }

    @Override
    public void setSequence(int value)
    {
        subState = value;
    }

    @Override
    public String getBody()
    {
        return label;
    }

    @Override
    public long getLastUpdate()
    {
        return position;
    }

    /**
     * offset and codecId become the stored cache position and length; format is kept as given.
     */
    VoiceHistoryItem(long timestamp, boolean fromUser, String id, String fileName, int offset, int codecId, int format, String preview,String note)
    {
        super(timestamp, fromUser, id);

        this.fileName = fileName;
        this.offset = offset;
        length = codecId;
        this.format = format;
        key = preview;
        altName = note;
    }

    /**
     * Mirrors getTextFor: fields 4, 6 and 7 are held here, all others by the superclass.
     */
    @Override
    public void setText(int field,String label)
    {
        switch (field)
        {
            case 4:
                title = label;
                break;
            case 6:
                url = label;
                break;
            case 5:
            default:
                super.setText(field,label);
                break;
            case 7:
                this.label = label;
                break;
        }
    }

    @Override
    public void setHeading(String value)
    {
        fileName = value;
    }

    @Override
    public void setDetail(String value)
    {
        label = value;
    }

    @Override
    public int getFormat2()
    {
        return format;
    }

    /**
     * Mirrors getCountFor; fields without a counter are ignored.
     */
    @Override
    public void setCountFor(int field, int value)
    {
        switch (field)
        {
            case 0:
                index = value;
                return;
            case 2:
                subState = value;
                return;
            case 3:
            case 4:
            case 7:
            default:
                return;
            case 5:
                count = value;
                return;
            case 6:
                limit = value;
                return;
            case 8:
                status = value;
                return;
        }
    }

    @Override
    public boolean supportsField(int field)
    {
        return (field == 5) || (field == 6) || (field == 0) || (field == 2) || (field == 8);
    }

    @Override
    public boolean isEnabledFor(int field)
    {
        return (field == 0) || (field == 2);
    }

    // 把数据和各分块依次写入缓存, 记录起始位置和写入的总长度
    @Override
    public boolean canProcess(RingCacheFile cache, MediaCache mediaCache)
    {
        // Returns true without writing when there is no cache, the item is pending, it is already
        // stored (offset non-zero) or it has no chunks; only an attempt to store can return false.
        if (cache != null)
        {
            if (isPending())
            {
                return true;
            }

            ItemList chunks = getChunks();
            byte[] data = getData();
            if (offset == 0)
            {
                if ((chunks != null) && (chunks.size() > 0))
                {
                    length = 0;
                    offset = cache.getPosition();
                    // A cache position of 0 is treated as failure, because offset 0 is what marks
                    // an item as not yet stored. The payload is kept then, so a later call can
                    // still store it.
                    if (offset != 0)
                    {
                        // The payload is released from the item before writing, while the local
                        // references keep it for the loop below.
                        setChunks(null);
                        setData(null);
                        FileHeader fileHeader = new FileHeader();

                        // Layout: a header with the data length and type 0, the data, then for
                        // each non-null chunk a header with its length and typeId followed by the
                        // chunk; null chunks are skipped.
                        fileHeader.setValues(data == null ? 0 : data.length, 0);

                        length += fileHeader.readFrom(cache);
                        length += cache.write(data);
                        for (int i = 0; i < chunks.size(); i++)
                        {
                            data = (byte[])chunks.get(i);
                            if (data != null)
                            {
                                fileHeader.setValues(data.length, typeId);
                                length += fileHeader.readFrom(cache);
                                length += cache.write(data);
                            }
                        }
                    }

                    // Flushed even when the position was 0 and nothing was written; the result is
                    // then false.
                    cache.flush();

                    return (offset != 0) && (length != 0);
                }
            }
        }

        return true;
    }

    /**
     * Records the seen time as the position (time field 2) and builds url with the inherited
     * makeKey from the contact and that time.
     */
    public void applyUrl(ContactItem contact,long seen)
    {
        position = seen;
        url = makeKey(contact, seen);
    }

    /**
     * Sets the counter and the time of field 0 together.
     */
    @Override
    public void setTimeValue(int index, long value)
    {
        this.index = index;
        stateTime = value;
    }

    @Override
    public void setAltName(String value)
    {
        altName = value;
    }

    // 判断给定区间是否与本项的区间有重叠
    @Override
    public boolean hasFlagFor(int offset, int codecId)
    {
        if (codecId < 1)
        {
            return false;
        }
        int dataLength = this.offset + length - 1;
        int endOffset = offset + codecId - 1;

        return ((this.offset >= offset) && (this.offset <= endOffset)) || ((dataLength >= offset) && (dataLength <= endOffset)) || ((offset >= this.offset) && (offset <= dataLength)) || ((endOffset >= this.offset) && (endOffset <= dataLength));
    }

    /**
     * Resets format to 0 and passes the bytes and chunk list to the payload hooks; typeId goes
     * into each chunk header when canProcess stores them.
     */
    void init(String filePath, byte[] fileBytes, ItemList chunks, int typeId)
    {
        format = 0;

        fileName = filePath;

        setData(fileBytes);

        setChunks(chunks);

        this.typeId = typeId;
    }

    /**
     * Sets stored length, cache offset and format in one call.
     */
    public void setPositions(int codecId, int start, int encoderId)
    {
        length = codecId;
        offset = start;
        format = encoderId;
    }

    @Override
    public int getKindCode()
    {
        return 1;
    }

    /**
     * Payload hooks: in this class they hold and return nothing, so canProcess finds no chunks and
     * writes nothing.
     */
    protected ItemList getChunks()
    {
        return null;
    }

    protected byte[] getData()
    {
        return null;
    }

    protected void setChunks(ItemList list)
    {
    }

    protected void setData(byte[] value)
    {
    }



}
