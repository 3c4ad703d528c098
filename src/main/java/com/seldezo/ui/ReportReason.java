/*
 * Categories a report can give as its reason.
 */
package com.seldezo.ui;

enum ReportReason {
    SEX, HATE, SPAM
}
