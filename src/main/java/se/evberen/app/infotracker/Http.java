package se.evberen.app.infotracker;

import android.os.Environment;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import se.evberen.app.infotracker.service.InfoTracker;

/**
 * Fetches one request and reports back through mHandler: HTTP_SUCCEED carries the response text,
 * HTTP_PDF the downloaded PDF number, and HTTP_ERROR an error message.
 */
class Http implements Runnable {
    private final InfoHandler mHandler;
    private final String mUri;
    private final String mUser;
    private final String mPass;
    private final Map<String, String> urlParameters;
    private final InfoTracker infoTracker;
    private final String api;

    public Http(InfoHandler handler, String uri, String user, String pass) {
        mHandler = handler;
        mUri = uri;
        mUser = user;
        mPass = pass;
        infoTracker = null;
        api = null;
        urlParameters = null;
    }

    public Http(InfoHandler handler, String api, Map<String, String> urlParameters, InfoTracker infoTracker, String uri, String user, String pass) {
        mHandler = handler;
        mUri = uri;
        mUser = user;
        mPass = pass;

        this.infoTracker=infoTracker;

        this.api = api;
        this.urlParameters = urlParameters;
    }

	@Override
    public void run() {
	    String link = "www.sample.example";
	    
	    int code=0;
		HttpURLConnection urlConnection = null;
		try {
            InputStream is;
            URL url;
            // A uri starting "grad" is used as the API path. Anything else is passed as the
            // function parameter. A uri shorter than 4 characters throws here and is reported as
            // HTTP_ERROR.
            if (mUri.substring(0, 4).equals("grad")) {
                //Gradient Part
	            url = new URL("https://"+link+"/api/" + mUri);
            } else {
	            url = new URL("https://"+link+"/api/sample.php?function="+ mUri);
            }
            Log.d("INFO", url.toString());
			urlConnection = (HttpURLConnection) url.openConnection();

            //Authentication
            byte[] credentials = (mUser + ":" + mPass).getBytes();
            String authValue = "Basic " + Base64.encodeToString(credentials, Base64.NO_WRAP);
            urlConnection.setRequestProperty("Authorization", authValue);

            // A uri starting "pdf" is saved to a file named after its text from index 7 onward. A
            // name that is not a number fails in Integer.valueOf after the file is written.
            if (mUri.length() > 3 && mUri.substring(0, 3).equals("pdf")) {
                // Handle the case downloading a pdf file
	            BufferedInputStream bis = new BufferedInputStream(urlConnection.getInputStream());
				// Get the file system root directory
				File sdcard = Environment.getExternalStorageDirectory();
		        // Create a new folder for the downloaded file
	            File dir = new File(sdcard.getAbsolutePath() + "/sample/itdok");
		        dir.mkdirs();
                String fn = mUri.substring(7);
                File pdfFile = new File(dir, fn + ".pdf");
                FileOutputStream out = new FileOutputStream(pdfFile);
                byte[] buffer = new byte[1024];
                int len;
                while((len = bis.read(buffer)) > 0)
                    out.write(buffer, 0, len);
                out.close();
                Message msg = Message.obtain(mHandler, MainActivity.HTTP_PDF, Integer.valueOf(fn));
                mHandler.sendMessage(msg);
            } else {
	            // The status is read before the body so the catch can map it. HttpURLConnection
	            // throws from getInputStream for 4xx/5xx responses. In the PDF branch code stays
	            // 0, so failures there use the default message.
	            code=urlConnection.getResponseCode();

	            // Everything fine. Get data and deliver to IT Handler.
	            is = urlConnection.getInputStream();
	            // Lines are rejoined with "\n", so the result always ends with a newline when it
	            // is not empty.
	            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"), 512);
	            StringBuilder sb = new StringBuilder();
	            String line;
	            while ((line = br.readLine()) != null)
	        	    sb.append(line).append("\n");
	            String result = sb.toString();
		        Message msg = Message.obtain(mHandler, MainActivity.HTTP_SUCCEED, result);
		        mHandler.sendMessage(msg);
            }
            urlConnection.disconnect();
		} catch (Exception e) {
	    	// Error retrieving data
	    	Message msg=null;
	    	// Only 400 includes the exception text with a prefix. 401 and 403 send fixed messages.
	    	// The default sends the exception message, which may be null.
	    	switch (code) {
	    	    case 400: msg = Message.obtain(mHandler, MainActivity.HTTP_ERROR, "Fel: "+e.getLocalizedMessage()); break;
	    	    case 401: msg = Message.obtain(mHandler, MainActivity.HTTP_ERROR, "Felaktiga inloggningsuppgifter."); break;
	    	    case 403: msg = Message.obtain(mHandler, MainActivity.HTTP_ERROR, "Licensen har gått ut."); break;
	    	    default : msg = Message.obtain(mHandler, MainActivity.HTTP_ERROR, e.getMessage()); break;
	    	}
	        mHandler.sendMessage(msg);
		}
	}
}
