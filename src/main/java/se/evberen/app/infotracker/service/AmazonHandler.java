/*
 * Android Handler that passes the object and data bundle of each message it receives to the
 * controller's FileDownloadCallback, running on the Looper thread the handler is bound to.
 */
package se.evberen.app.infotracker.service;

import android.os.Handler;
import android.os.Message;

import se.evberen.app.infotracker.controller.InfoTrackerController;

public class AmazonHandler extends Handler {

    private final InfoTrackerController callbackClass;

    public AmazonHandler(InfoTrackerController callbackClass) {
        this.callbackClass = callbackClass;
    }

    @Override
    public void handleMessage(Message message) {
        callbackClass.FileDownloadCallback(message.obj, message.getData());
    }
}
