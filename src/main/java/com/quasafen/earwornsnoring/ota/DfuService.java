package com.quasafen.earwornsnoring.ota;

import android.app.Activity;

public class DfuService extends DfuBaseService {
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        // Activity opened from the DFU notification; must not be null.
        return NotificationActivity.class;
    }
}
