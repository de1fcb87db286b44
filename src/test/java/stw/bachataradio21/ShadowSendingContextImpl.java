package stw.bachataradio21;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part: a device parcels a broadcast's intent as it is sent, while Robolectric posts the
 * object itself, so a change the sender makes afterwards would reach the receiver. This sends a
 * copy, as a device does.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowSendingContextImpl extends ShadowContextImpl {
    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        // The copy constructor copies the intent's fields and extras, so a change the sender makes
        // after sending no longer reaches the receiver.
        super.sendBroadcast(new Intent(intent));
    }
}
