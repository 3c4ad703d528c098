package com.seldezo.ui;

import com.seldezo.platform.TimeUtils;

/**
 * Allows short bursts of attempts, then blocks for a longer window.
 */
class RateLimiter
{
	private long attemptCount;
	private long nextAllowedTime;

	RateLimiter(RateLimiterOwner owner)
	{
	}

	public boolean tryAcquire()
	{
		long now = TimeUtils.getElapsedMillis();

		// It has been long enough that we are not limiting.
		if (now > nextAllowedTime)
		{
			attemptCount = 0;
			nextAllowedTime = now + 1000;
			return true;
		}

		// Too many attempts already, block.
		if (attemptCount >= 3)
		{
			return false;
		}

		attemptCount++;
		// Move the next allowed time into the future based on the attempt count.
		nextAllowedTime = now + ((attemptCount < 3) ? 1_000 : 5_000);
		return true;
	}
}
