/*
 * A plain Hashtable that also satisfies the SimpleMap interface, with no members of its own.
 */
package com.seldezo.platform;

import app.collections.SimpleMap;

import java.util.Hashtable;

public class ObjectHashtable extends Hashtable implements SimpleMap
{
}
