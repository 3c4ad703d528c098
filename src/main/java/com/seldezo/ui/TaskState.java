/*
 * Three states of a task: in progress, failed or succeeded.
 */
package com.seldezo.ui;

enum TaskState {
    PROGRESS,
    FAILED,
    SUCCEEDED,
}
