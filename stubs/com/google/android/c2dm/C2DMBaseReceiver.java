// Stand-in for the C2DM client library's C2DMBaseReceiver: an IntentService that dispatches registration and message
// intents to the app's callbacks.
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class C2DMBaseReceiver extends IntentService {

    public C2DMBaseReceiver(String senderId) {
        super(senderId);
    }

    public void onRegistered(Context context, String registrationId) {
    }

    public void onUnregistered(Context context) {
    }

    public abstract void onError(Context context, String errorId);

    protected abstract void onMessage(Context context, Intent intent);

    @Override
    protected void onHandleIntent(Intent intent) {
        // Unlike the library, this stores no registration id and retries nothing.
        if (C2DMessaging.REGISTRATION.equals(intent.getAction())) {
            String id = intent.getStringExtra("registration_id"), error = intent.getStringExtra("error");
            if (error != null) onError(this, error);
            else if (intent.getStringExtra("unregistered") != null) onUnregistered(this);
            else if (id != null) onRegistered(this, id);
        } else if (C2DMessaging.RECEIVE.equals(intent.getAction())) {
            onMessage(this, intent);
        }
    }
}
