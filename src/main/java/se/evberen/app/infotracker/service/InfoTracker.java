/*
 * Sends requests to the InfoTracker REST service and hands each result to a Handler instead of
 * returning it. Every public method first builds the Retrofit client if init is false, then
 * creates a Call from InfoTrackerInterface and passes it to a new NetworkHandler. That handler
 * enqueues the call and later posts a Message to the handler. confirmRead, getEducations and
 * getWorkerCategories also attach a Bundle so the receiver can tell results apart or see what they
 * refer to. If creating or enqueuing a call throws, the exception is only logged and no message is
 * posted.
 */
package se.evberen.app.infotracker.service;

import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import se.evberen.app.infotracker.MainActivity;
import se.evberen.app.infotracker.controller.InfoTrackerController;
import se.evberen.app.infotracker.dto.GradientsDTO;
import se.evberen.app.infotracker.dto.LineStatusDTO;
import se.evberen.app.infotracker.dto.PhoneRowDTO;
import se.evberen.app.infotracker.dto.StartInfoDTO;
import se.evberen.app.infotracker.dto.StationInfoDTO;
import se.evberen.app.infotracker.dto.TrafficMessageDTO;
import se.evberen.app.infotracker.dto.TrainInfoDTO;
import se.evberen.app.infotracker.dto.documents.ConfirmReadDTO;
import se.evberen.app.infotracker.dto.documents.DocumentsMetadataDTO;
import se.evberen.app.infotracker.dto.documents.DownloadLinkDTO;
import se.evberen.app.infotracker.dto.documents.EducationDTO;
import se.evberen.app.infotracker.dto.documents.WorkerCategoryDTO;
import se.evberen.app.infotracker.dto.kororder.KororderDTO;
import se.evberen.app.infotracker.dto.kororder.KororderRequestDTO;

public class InfoTracker {

    private static final String TAG = "InfoTracker";
    /**
     * Receives every result and error message for all requests made by this instance.
     */
    private final Handler handler;
    private final InfoTrackerController itc;
    /**
     * Retrofit proxy built in setupHttpClient; it stays null until the first public call.
     */
    private InfoTrackerInterface infoTracker;
    /**
     * Set only after setup completes, so a setup that throws leaves it false and the next call
     * tries again.
     */
    private boolean init = false;
    private final String baseUrl;

    public InfoTracker(Handler handler, String baseUrl, InfoTrackerController itc) {
        this.handler  = handler;
        this.itc      = itc;
        this.baseUrl  = baseUrl;
    }

    /**
     * The user and pass settings are read only here. Because init then stays true, later changes
     * to those settings never reach requests from this instance.
     */
    private void setupHttpClient()  {
        MainActivity activity = itc.getMainActivity();

        // NO_WRAP keeps the Base64 text on one line, since a header value cannot contain a line
        // break.
        final String basic = "Basic " + Base64.encodeToString((activity.getSetting("user") + ":" + activity.getSetting("pass")).getBytes(), Base64.NO_WRAP);

        GsonHelper.Initialize();

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Runs for every request on this client. header() replaces any Authorization or Accept
        // value already present, and method() keeps the original verb and body.
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder()
                        .header("Authorization", basic)
                        .header("Accept", "application/json")
                        .method(original.method(), original.body());

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        OkHttpClient client = httpClient.build();

        // Retrofit.Builder throws if baseUrl does not end with '/'. Callers run setupHttpClient
        // outside their try, so that exception reaches whoever called the public method.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(GsonHelper.getGson()))
                .client(client)
                .build();

        infoTracker = retrofit.create(InfoTrackerInterface.class);

        init = true;
    }

    public void getStartInfo(Integer otn) {
        if (!init) {
            setupHttpClient();
        }

        try {
            Call<StartInfoDTO> call = infoTracker.getStartInfo(otn);

            // A new NetworkHandler for each request means its Bundle field is never shared between
            // calls.
            NetworkHandler<StartInfoDTO> nh = new NetworkHandler<>();
            nh.execute(call, handler);
        } catch(Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void getLineStatus(Integer otn) {
        if (!init) {
            setupHttpClient();
        }

        try {
            Call<LineStatusDTO> call = infoTracker.getLineStatus(otn);

            NetworkHandler<LineStatusDTO> nh = new NetworkHandler<>();
            nh.execute(call, handler);
        } catch(Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void getTrainInfo(Integer otn, String date) {
        if (!init) {
            setupHttpClient();
        }

        try {
            Call<TrainInfoDTO> call = infoTracker.getTrainInfo(otn, date);

            NetworkHandler<TrainInfoDTO> nh = new NetworkHandler<>();
            nh.execute(call, handler);
        } catch(Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void getTrafficMessage(String q) {
        if (!init) {
            setupHttpClient();
        }

        try {
            Call<TrafficMessageDTO> call = infoTracker.getTrafficMessage(q);

            NetworkHandler<TrafficMessageDTO> nh = new NetworkHandler<>();
            nh.execute(call, handler);
        } catch(Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * dateTime goes out as the dir query parameter, as declared in InfoTrackerInterface.
     */
    public void getStationInfo(String loc, String dateTime) {
        if (!init) {
            setupHttpClient();
        }

        try {
            Call<StationInfoDTO> call = infoTracker.getStationInfo(loc, dateTime);

            NetworkHandler<StationInfoDTO> nh = new NetworkHandler<>();
            nh.execute(call, handler);
        } catch(Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void getPhone(String q) {
        if (!init) {
            setupHttpClient();
        }

        try {
            Call<List<PhoneRowDTO>> call = infoTracker.getPhone(q);

            NetworkHandler<List<PhoneRowDTO>> nh = new NetworkHandler<>();
            nh.execute(call, handler);
        } catch(Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void getDocuments() {
        if (!init) {
            setupHttpClient();
        }

        try {
            Call<DocumentsMetadataDTO> call = infoTracker.getDocuments();

            NetworkHandler<DocumentsMetadataDTO> nh = new NetworkHandler<>();
            nh.execute(call, handler);
        } catch(Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void getKororder(List<KororderRequestDTO> kororderRequests) {
        if (!init) {
            setupHttpClient();
        }

        try {
            // The setting is read on every call, so switching it takes effect on the next request.
            // Both endpoints return List<KororderDTO> with no Bundle, so the receiver cannot tell
            // which one answered. An exception while reading the setting is caught below, and then
            // no request is sent.
            boolean enableBackupSetting = itc.getMainActivity().getSetting("backupSetting").equals("true");
            Call<List<KororderDTO>> call;

            if (enableBackupSetting) {
                call = infoTracker.getBackupKororder(kororderRequests);
            } else {
                call = infoTracker.getKororder(kororderRequests);
            }

            NetworkHandler<List<KororderDTO>> nh = new NetworkHandler<>();
            nh.execute(call, handler);
        } catch(Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void getDownloadLinks(List<String> documents) {
        if (!init) {
            setupHttpClient();
        }

        // An empty list sends nothing and posts no message, so the handler gets no reply. The
        // client is still set up first.
        if (documents.size() == 0) {
            return;
        }

        try {
            Call<List<DownloadLinkDTO>> call = infoTracker.getDownloadLinks(documents);

            NetworkHandler<List<DownloadLinkDTO>> nh = new NetworkHandler<>();
            nh.execute(call, handler);
        } catch(Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void confirmRead(Integer documentId, Integer versionId, ConfirmReadDTO level) {
        if (!init) {
            setupHttpClient();
        }

        try {
            // The bundle rides on the success message only and tells the receiver which document,
            // version and level were confirmed. putInt unboxes the Integers, so a null id throws
            // and the catch logs it.
            Bundle data = new Bundle();
            data.putInt("documentId",  documentId);
            data.putInt("versionId", versionId);
            data.putString("level", level.getLevel());

            Call<Map<String, String>> call = infoTracker.confirmRead(documentId, versionId, level);

            NetworkHandler<Map<String, String>> nh = new NetworkHandler<>();
            nh.execute(call, handler, data);
        } catch(Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void getEducations() {
        if (!init) {
            setupHttpClient();
        }

        try {
            Bundle data = new Bundle();
            // EDUCATION marks the education list, and getWorkerCategories sends WORKERCATEGORY. This
            // lets the receiver tell the two List results apart.
            data.putInt("type",  DocumentCategoryClass.EDUCATION);

            Call<List<EducationDTO>> call = infoTracker.getEducations();

            NetworkHandler<List<EducationDTO>> nh = new NetworkHandler<>();
            nh.execute(call, handler, data);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void getWorkerCategories() {
        if (!init) {
            setupHttpClient();
        }

        try {
            Bundle data = new Bundle();
            data.putInt("type",  DocumentCategoryClass.WORKERCATEGORY);

            Call<List<WorkerCategoryDTO>> call = infoTracker.getWorkerCategories();

            NetworkHandler<List<WorkerCategoryDTO>> nh = new NetworkHandler<>();
            nh.execute(call, handler, data);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void getGradients(Integer otn) {
        if (!init) {
            setupHttpClient();
        }

        try {
            // The result arrives with no Bundle attached, so the receiver's getData() returns an
            // empty Bundle.
            Call<GradientsDTO> call = infoTracker.getGradients(otn);

            NetworkHandler<GradientsDTO> nh = new NetworkHandler<>();
            nh.execute(call, handler);
        } catch(Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
}
