package com.pridalia.imobpay.convenience.redenvelope;

import com.pridalia.imobpay.activity.BaseActivity;

/**
 * Placeholder until the issue that owns this screen (12 or 13) writes it; only its class is used here.
 */
public class RedEnvelope_Scene_HomePage extends BaseActivity {
}
