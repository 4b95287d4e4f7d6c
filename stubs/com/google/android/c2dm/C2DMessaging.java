// Stand-in for the C2DM client library's C2DMessaging; it is also the stand-in push service: register() hands a new
// registration id straight to the app's C2DMReceiver service.
package com.google.android.c2dm;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;

public class C2DMessaging {
    public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    public static void register(Context context, String senderId) {
        Intent i = new Intent(REGISTRATION).setClassName(context, context.getPackageName() + ".C2DMReceiver");
        // Unlike the library, the reply is faked here.
        context.startService(i.putExtra("registration_id", senderId + ":" + UUID.randomUUID()));
    }
}
