package com.briberix.activity;

import com.dropbox.core.android.AuthActivity;

/**
 * this is for dropbox login callback.
 * So this activity can be just blank.
 */

public class DropBoxAuthActivity extends AuthActivity {
}
