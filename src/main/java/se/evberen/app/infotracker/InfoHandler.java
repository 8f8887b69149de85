/*
 * Receives the results of a background HTTP request as Messages whose what field is one of
 * MainActivity's HTTP_* codes, and passes them to the Content that started the request. Successful
 * non-gradients responses are parsed into rows, handed to the callback and cached under mKey with
 * an expiry chosen by mType.
 */
package se.evberen.app.infotracker;

import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles callback messages from the async HTTP-thread.
 */
class InfoHandler extends Handler {

    private final String mType;
    private final String mKey;
    private final Content mCallback;

    public InfoHandler(Content callback, String key, String type){
        mCallback = callback;
        mKey = key;
        mType = type;
    }

    @Override
    public void handleMessage(Message message) {
        switch(message.what){
            case MainActivity.HTTP_SUCCEED:
                try {
                    String result = (String)message.obj;
                    // Gradients data goes to the ContentGradient as raw text and is not cached
                    // here.
                    if (mType.equals("gradients")){
                        ContentGradient cg = (ContentGradient)mCallback;
                        cg.setNewData(result);
                    }
                    else {
                        Log.d("Debug", message.toString());
                        JSONArray json = new JSONArray(result);
                        List<Map<String,String>> data = new ArrayList<>();
                        for (int i = 0; i < json.length(); i++){
                            HashMap<String,String> hm = new HashMap<>();
                            JSONObject js = json.getJSONObject(i);
                            Iterator iter = js.keys();
                            while (iter.hasNext()){
                                String key = (String)iter.next();
                                // Only the meddelande field is Base64-decoded and read as UTF-8;
                                // every other value is stored as its string form.
                                if (key.equals("meddelande")) {
                                    hm.put(key, new String(Base64.decode(js.getString(key).getBytes("UTF-8"), Base64.DEFAULT), "UTF-8"));
                                }else{
                                    hm.put(key, js.getString(key));
                                }
                            }
                            data.add(hm);
                        }

                        mCallback.setNewData(data, true);
                        // Caching with mType gives a 55-second lifetime through InfoData, since
                        // gradients never reach this branch.
                        mCallback.mActivity.setCache(mKey, mType, data);
                    }

                } catch (Exception e) {
                    // Bad JSON, a failed decode or a wrong cast lands here and is only printed;
                    // when it happens before setNewData the callback gets no data.
                    e.printStackTrace();
                }
                break;
            case MainActivity.HTTP_PDF: {
                // For HTTP_PDF the payload is an Integer id rather than text.
                Integer id = (Integer) message.obj;
                mCallback.rcvPdf(id);
                break;
            }
            case MainActivity.HTTP_ERROR: {
                String msg = (String)message.obj;
                Toast.makeText(mCallback.mActivity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                break;
            }
        }
    }
}
