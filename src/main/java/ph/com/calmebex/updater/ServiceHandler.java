/*
 * Handles messages arriving through the Messenger that UpdaterService returns from onBind. A
 * register message stores the sender's reply Messenger in the shared UpdaterService.sClient and at
 * once sends it MESSAGE_START_UPDATE. An unregister message clears that field.
 */
package ph.com.calmebex.updater;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

class ServiceHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Register activity clients
            case UpdaterService.MESSAGE_REGISTER_CLIENT:
                // Only one client is kept, so a later registration replaces the earlier one as the
                // receiver of every status message the service sends.
                UpdaterService.sClient = msg.replyTo;
                Message mess = Message.obtain(null, UpdaterService.MESSAGE_START_UPDATE);
                try {
                    UpdaterService.sClient.send(mess);
                } catch (RemoteException e) {
                    Log.e("UpdaterService", "ServiceHandler.handleMessage() I got an error: RemoteException");
                    e.printStackTrace();
                }
                Log.d("UpdaterService", "sClient is not null");
                break;

            // Unregister activity clients
            case UpdaterService.MESSAGE_UNREGISTER_CLIENT:
                UpdaterService.sClient = null;
                Log.d("UpdaterService", "sClient is null ");
                break;

            default:
                break;
        }
    }

}
