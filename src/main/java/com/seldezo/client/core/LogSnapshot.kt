/*
 * Holds a log entry's timestamp and its lines, read by FeedbackReportTask.
 */
package com.seldezo.client.core

class LogSnapshot
constructor(val timestamp: Long, val logs: Array<String>)
