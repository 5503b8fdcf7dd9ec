package com.rennenia.applib.activity;

/**
 * Base of an app's main screen. Everything the main screens call stands in BaseActivity.
 */
public class ParentMainActivity extends BaseActivity {
}
