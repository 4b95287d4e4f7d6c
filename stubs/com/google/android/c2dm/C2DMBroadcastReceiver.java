// Stand-in for the C2DM client library's C2DMBroadcastReceiver: passes push intents on to the app's C2DMReceiver service.
package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class C2DMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Unlike the library, no wake lock is taken.
        context.startService(new Intent(intent).setClassName(context, context.getPackageName() + ".C2DMReceiver"));
    }
}
