package com.privirix.qcsdk.abroad.activity;

/**
 * The SDK's screen that binds another account to the signed-in one.
 */
public class BindOhtersActivity extends QCBaseActivity {
}
