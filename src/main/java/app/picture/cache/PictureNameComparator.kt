/*
 * Orders cache file name strings by the value CacheKeyFactory.parseLastUsed reads from them, then
 * by their first 67 characters ignoring case.
 */
package app.picture.cache

import app.collections.StringUtils
import com.seldezo.platform.SortComparator

internal class PictureNameComparator:SortComparator()
{
	override fun compare(o1:Any?, o2:Any?):Int
	{
		var k1:Long = 0
		var s1 = ""
		// A non-string argument compares as 0 and the empty string.
		if (o1 != null && o1 is String)
		{
			k1 = CacheKeyFactory.parseLastUsed(o1)
			s1 = o1
		}

		var k2:Long = 0
		var s2 = ""
		if (o2 != null && o2 is String)
		{
			k2 = CacheKeyFactory.parseLastUsed(o2)
			s2 = o2
		}

		if (k1 < k2)
			return -1
		if (k1 > k2)
			return 1

		return StringUtils.compareRegionIgnoreCase(s1, 0, s2, 0, 67)
	}
}
