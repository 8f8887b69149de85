/*
 * Adapts Retrofit's asynchronous callbacks to Android message passing. execute enqueues the call,
 * and Retrofit later runs onResponse or onFailure. Those build a message whose what is
 * HTTP_SUCCEED or HTTP_ERROR and send it to the handler given to execute. HTTP error codes become
 * text from string resources read through the application context. The three-argument execute
 * stores the bundle before enqueuing, so it is in place before any callback can run.
 */
package se.evberen.app.infotracker.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import se.evberen.app.infotracker.InfoApp;
import se.evberen.app.infotracker.MainActivity;
import se.evberen.app.infotracker.R;

/**
 * Turns one Retrofit call into exactly one Message on the handler. Success sends HTTP_SUCCEED with
 * the body, and any failure sends HTTP_ERROR with a text.
 */
class NetworkHandler<T> {
    /**
     * Set only by the three-argument execute and attached only to success messages. When it is
     * null, the receiver's getData() returns an empty Bundle.
     */
    private Bundle piggyBackData;

    void execute(Call<T> call, Handler h, Bundle data) {
        piggyBackData = data;
        execute(call, h);
    }

    void execute(Call<T> call, final Handler handler) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // This default is sent only if something other than an IOException escapes before
                // a branch assigns a message; the finally still sends it.
                Message message = Message.obtain(handler, MainActivity.HTTP_ERROR, "Unkown Error");

                try {
                    // Only status 200 counts as success. Other 2xx codes such as 204 go to the
                    // error branch and get the generic text with their code.
                    if (response.code() == 200) {
                        T responseObject = response.body();
                        message = Message.obtain(handler, MainActivity.HTTP_SUCCEED, responseObject);
                        // A null body is turned into an error, so the receiver never gets HTTP_SUCCEED
                        // with a null obj.
                        if (responseObject != null) {
                            message.setData(piggyBackData);
                        } else {
                            Log.d("Error", "Empty response");
                            message = Message.obtain(handler, MainActivity.HTTP_ERROR, "Empty Response");
                        }
                    } else {
                        // Reading the error body can throw IOException, which is reported below as
                        // a device I/O error. A 2xx answer has no error body.
                        Log.d("Error", "Server error: [" + response.code() + "] " + (response.errorBody() == null ? "" : response.errorBody().string()));

                        Context c = InfoApp.getContext();
                        switch (response.code()) {
                            case 400:
                                message = Message.obtain(handler, MainActivity.HTTP_ERROR, String.format(c.getString(R.string.http_error_400), response.code()));
                                break;
                            case 401:
                                message = Message.obtain(handler, MainActivity.HTTP_ERROR, c.getString(R.string.http_error_401));
                                break;
                            case 403:
                                message = Message.obtain(handler, MainActivity.HTTP_ERROR, c.getString(R.string.http_error_403));
                                break;
                            case 499:
                                JSONObject errorObject = null;
                                String validFrom = "";

                                try {
                                    // response.message() is the HTTP reason phrase, parsed here as
                                    // JSON to read validFrom. If parsing or the lookup fails,
                                    // validFrom stays empty and is still formatted into the 499
                                    // text.
                                    errorObject = new JSONObject(response.message());
                                    validFrom = errorObject.getString("validFrom");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                message = Message.obtain(handler, MainActivity.HTTP_ERROR, String.format(c.getString(R.string.http_error_499), validFrom));
                                break;
                            default:
                                // Any other status, for example 404, puts the code and reason
                                // phrase into the generic error text.
                                message = Message.obtain(handler, MainActivity.HTTP_ERROR, String.format(c.getString(R.string.http_error), response.code(), response.message()));
                                break;
                        }
                    }
                } catch (IOException ex) {
                    message = Message.obtain(handler, MainActivity.HTTP_ERROR, "Device I/O error");
                } finally {
                    // sendMessage queues the message on the handler's looper, so the receiver
                    // handles it on that thread rather than on the callback's thread.
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Transport failures, such as no connection or a timeout, also arrive as HTTP_ERROR.
                Message message = Message.obtain(handler, MainActivity.HTTP_ERROR, "Network error: " + t.getMessage());
                handler.sendMessage(message);
            }
        });
    }
}
