package com.pridalia.imobpay.convenience;

import com.pridalia.imobpay.activity.BaseActivity;

/**
 * Placeholder until the issue that owns this screen (12 or 13) writes it; only its class is used here.
 */
public class JDRecharge extends BaseActivity {
}
