/*
 * Declares an activity type that adds nothing to the SDK Activity it extends.
 */
package com.seldezo.ui;

import com.seldezo.sdk.Activity;

public class PickContactActivity extends Activity {
}
