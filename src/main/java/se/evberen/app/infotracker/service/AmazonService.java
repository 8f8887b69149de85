/*
 * Downloads one document version's file from its download link. The constructor splits the link
 * into a Retrofit base URL and a request path. downloadFile then hands the call to NetworkHandler,
 * together with the Handler and a bundle holding the version UUID, so the reply can be matched to
 * its file.
 */
package se.evberen.app.infotracker.service;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.net.URL;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;

import se.evberen.app.infotracker.dto.documents.DownloadLinkDTO;

public class AmazonService {
    private final AmazonInterface amazonInterface;
    private final Handler handler;
    private final String urlPath;
    private final String uuid;

    public AmazonService(Handler handler, DownloadLinkDTO downloadLinkDTO) {
        this.handler = handler;
        URL url = downloadLinkDTO.getUrl();
        uuid = downloadLinkDTO.getVersionUuid();
        // Protocol, host and any port form the base URL; getFile() keeps both path and query for
        // the request.
        String baseUrl = url.getProtocol() + "://" + url.getAuthority();
        urlPath = url.getFile();
        // create retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .build();
        // get the download service
        amazonInterface = retrofit.create(AmazonInterface.class);
    }

    /**
     * Failures while building or starting the call are only logged, and nothing is then sent to
     * the handler.
     */
    public void downloadFile() {
        try {
            // download call
            Call<ResponseBody> call = amazonInterface.downloadFile(urlPath);
            NetworkHandler<ResponseBody> nh = new NetworkHandler<>()  ;
            Bundle bundle = new Bundle();
            bundle.putString("uuid", uuid);
            nh.execute(call , handler, bundle );
        } catch (Exception e) {
            Log.d("Error", e.getMessage());
        }
    }


}
