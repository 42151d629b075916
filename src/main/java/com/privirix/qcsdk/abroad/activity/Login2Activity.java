package com.privirix.qcsdk.abroad.activity;

/**
 * The SDK's sign-in screen.
 */
public class Login2Activity extends QCBaseActivity {
}
