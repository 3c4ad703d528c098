/*
 * Stores a name, a service UUID, a characteristic UUID, a button type, read, write and encryption
 * flags, and a list index. Its matching methods compare UUIDs against services and characteristics
 * reported by Android's GATT layer, passing the stored UUIDs through
 * BleAdvertisementParser.normalizeUuid first. Two comparators are built lazily and shared by all
 * instances.
 */
package com.seldezo.platform;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleServiceInfo
{
    // Contains settings for a single BLE characteristic
    private String name;
    private String serviceUuid;
    private boolean readable = true;
    private boolean writable = true;
    private boolean encrypted = false;
    /**
     * The constructor does not set this, so it stays 0 until setIndex is called.
     */
    private int index = 0;
    
    private String characteristicUuid;
    private BleButtonType type;
    
    public BleServiceInfo(String name, String serviceUuid, String characteristicUuid, int type, boolean readable, boolean writable, boolean encrypted)
    {
        
        BleButtonType t;
        // Numeric codes map to button types: 10 is Normal, 11 Toggle and 12 Special. Any other
        // code, such as 0 or 13, also falls back to Normal rather than failing.
        switch (type)
        {
            case 10:
                t = BleButtonType.Normal;
                break;
            case 11:
                t = BleButtonType.Toggle;
                break;
            case 12:
                t = BleButtonType.Special;
                break;
            default:
                t = BleButtonType.Normal;
                break;
        }
        
        this.name = name;
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.type = t;
        this.readable = readable;
        this.writable = writable;
        this.encrypted = encrypted;
    }
    
    public boolean isEncrypted()
    {
       return this.encrypted;
    }

    public String getName()
    {
        return this.name;
    }
    
    public String getServiceUuid()
    {
        return this.serviceUuid;
    }
    
    public String getCharacteristicUuid()
    {
        return this.characteristicUuid;
    }

    public BleButtonType getType()
    {
        return this.type;
    }
    
    public boolean isSeldezoService()
    {
        // This is a case-sensitive exact comparison, so the same UUID written in lower case
        // returns false. A null serviceUuid throws NullPointerException.
        return this.serviceUuid.equals("127FACE1-CB21-11E5-93D0-0002A5D5C51B");
    }

    public boolean isReadable()
    {
        return this.readable;
    }

    public boolean isWritable()
    {
        return this.writable;
    }
    public int getIndex()
    {
        return this.index;
    }
    
    public void setIndex(int index)
    {
        this.index = index;
    }
    
    /**
     * Returns true at the first GATT service whose UUID string equals the normalized own service
     * UUID, ignoring case. An empty list returns false.
     */
    public boolean hasService(List<BluetoothGattService> services)
    {
        // The battery service never counts as a match
        for (BluetoothGattService s : services)
            if ((!s.getUuid().toString().equalsIgnoreCase("0000180F-0000-1000-8000-00805F9B34FB"))
                && (BleAdvertisementParser.normalizeUuid(this.serviceUuid).equalsIgnoreCase(s.getUuid().toString())))
                return true;
        
        return false;
    }

    public boolean matchesCharacteristic(String uuid)
    {
        boolean result = true;
        
        // An argument that Strings.isEmpty reports as empty never matches. Otherwise the stored
        // characteristic UUID is normalized and compared ignoring case.
        if (Strings.isEmpty(uuid))
            result = false;
        else
        {
            String current = BleAdvertisementParser.normalizeUuid(this.characteristicUuid);
            if (!current.equalsIgnoreCase(uuid))
                result = false;
        }
        return result;
    }
    
    @Override
    public boolean equals(Object other)
    {
        boolean result = false;
       
        if (other instanceof BleServiceInfo)
        {
            BleServiceInfo b = (BleServiceInfo)other;
            // Name and both UUIDs compare ignoring case, while type and flags compare exactly.
            // Index is not part of equality, so two entries that differ only by index are equal.
            result = this.name.equalsIgnoreCase(b.name)
                && this.serviceUuid.equalsIgnoreCase(b.serviceUuid)
                && this.characteristicUuid.equalsIgnoreCase(b.characteristicUuid)
                && this.type.equals(b.type)
                && this.readable == b.readable
                && this.writable == b.writable
                && this.encrypted == b.encrypted;
        }
        return result;
    }
    
    /** Exact name match, ignoring case (the known-button list is sorted by it). */
    public static SortComparator getNameComparator()
    {
        // Returns the shared ItemNameComparator, which getSecondaryFactory stores in the field
        // named primaryFactory.
        return getSecondaryFactory();
    }

    /** A name that starts with the other one, ignoring case, counts as equal. */
    public static SortComparator getPrefixComparator()
    {
        // Returns the shared LengthAwareComparator, which getPrimaryFactory stores in the field
        // named secondaryFactory.
        return getPrimaryFactory();
    }

    private static SortComparator primaryFactory;
    
    public static SortComparator getSecondaryFactory()
    {
       
        // Builds the comparator on first use and returns that same instance on every later call.
        SortComparator result = primaryFactory;
        if (result == null)
        {
            result = new ItemNameComparator();
            primaryFactory = result;
        }
    
        return result;
    }
    
    private static SortComparator secondaryFactory;
    
    public static SortComparator getPrimaryFactory()
    {
    
        // Same lazy pattern: the first call creates the LengthAwareComparator and later calls
        // reuse it.
        SortComparator result = secondaryFactory;
        if (result == null)
        {
            result = new LengthAwareComparator();
            secondaryFactory = result;
        }
    
        return result;
    }
}
