package com.solralor.user_client.mydriver;

import com.solralor.my_view.MyActivity;

/**
 * Where my driver is, and shake for a story.
 */
public class MyDriverActivity extends MyActivity {
}
