/*
 * Holds one fetched list of rows with an expiry time: gradients data stays valid one day, any
 * other type 55 seconds, after which getData returns null.
 */
package se.evberen.app.infotracker;

import java.util.List;
import java.util.Map;

class InfoData {

    private List<Map<String,String>> mData;
    private long mTimeStamp;

    void setData(String type, List<Map<String,String>> data){
        mData = data;
        // type must be non-null.
        if (type.equals("gradients")) {
            mTimeStamp = System.currentTimeMillis() + (3600000*24); // one day
        }else {
            mTimeStamp = System.currentTimeMillis() + (1000 * 55); // 55 sec
        }
    }

    public List<Map<String,String>> getData(){
        return mTimeStamp > System.currentTimeMillis() ? mData : null ;
    }
}
