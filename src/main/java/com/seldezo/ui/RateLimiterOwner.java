package com.seldezo.ui;

/**
 * What a RateLimiter limits the attempts for. The limiter keeps no reference to it, so callers
 * that have none pass null.
 */
interface RateLimiterOwner {
}
