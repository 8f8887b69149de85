package se.evberen.app.infotracker.service;

import android.os.Handler;
import android.os.Message;

import se.evberen.app.infotracker.MainActivity;
import se.evberen.app.infotracker.controller.InfoTrackerController;

public class InfoTrackerHandler extends Handler {
    private final InfoTrackerController callbackClass;

    public InfoTrackerHandler(InfoTrackerController itc) {
        callbackClass = itc;
    }

    @Override
    public void handleMessage(Message msg) {
        // HTTP_ERROR is the error code that NetworkHandler sends, and every other code
        // (HTTP_SUCCEED) carries a result. An error whose obj is not a String is dropped.
        if (msg.what == MainActivity.HTTP_ERROR) {
            if (msg.obj instanceof String) {
                callbackClass.onNetworkError(msg.obj);
            }
        } else {
            callbackClass.SetNewObject(msg.obj, msg.getData());
        }
    }
}
