/*
 * Declares the REST endpoints that Retrofit turns into Call objects for InfoTracker. Path and
 * query annotations fill URL parts from the arguments. @Body arguments are serialized to JSON by
 * the Gson converter that InfoTracker installs.
 */
package se.evberen.app.infotracker.service;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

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

/**
 * Package-private, so only classes in this package, such as InfoTracker, can use it.
 */
interface InfoTrackerInterface {

    /**
     * Paths without a leading '/', like this one, resolve below the base URL's path. Those from
     * getDocuments onward start with '/' and keep only the base URL's scheme and host.
     */
    @GET("api/infoTracker/v1/trains/{technicalTrainNr}/startInfo")
    Call<StartInfoDTO> getStartInfo(@Path("technicalTrainNr") Integer otn);

    @GET("api/infoTracker/v1/trains/{technicalTrainNr}/lineStatus")
    Call<LineStatusDTO> getLineStatus(@Path("technicalTrainNr") Integer otn);

    @GET("api/infoTracker/v1/trains/{technicalTrainNr}/trainInfo")
    Call<TrainInfoDTO> getTrainInfo(@Path("technicalTrainNr") Integer otn, @Query("date") String date);

    @GET("api/infoTracker/v1/trafficMessages")
    Call<TrafficMessageDTO> getTrafficMessage(@Query("q") String q);

    /**
     * The dateTime argument is sent as dir, giving stations/{loc}/trains?dir=<dateTime>.
     */
    @GET("api/infoTracker/v1/stations/{loc}/trains")
    Call<StationInfoDTO> getStationInfo(@Path("loc") String loc, @Query("dir") String dateTime);

    @GET("api/infoTracker/v1/phone")
    Call<List<PhoneRowDTO>> getPhone(@Query("q") String q);

    @GET("/api/infoTracker/v1/documents")
    Call<DocumentsMetadataDTO> getDocuments();

    @POST("/api/infoTracker/v1/kororder")
    Call<List<KororderDTO>> getKororder(@Body List<KororderRequestDTO> kororderRequests);

    @POST("/api/infoTracker/v1/documents/download")
    Call<List<DownloadLinkDTO>> getDownloadLinks(@Body List<String> documents);

    /**
     * Both IDs fill the path and the ConfirmReadDTO becomes the JSON body; the reply is read as a
     * flat string map.
     */
    @POST("/api/infoTracker/v1/documents/{documentID}/versions/{versionID}/confirmRead")
    Call<Map<String, String>> confirmRead(@Path("documentID") Integer documentId, @Path("versionID") Integer versionId, @Body ConfirmReadDTO confirmRead);

    @GET("/api/infoTracker/v1/documents/education")
    Call<List<EducationDTO>> getEducations();

    @GET("/api/infoTracker/v1/documents/workerCategory")
    Call<List<WorkerCategoryDTO>> getWorkerCategories();

    @GET("/api/infoTracker/v1/gradients/{technicalTrainNr}")
    Call<GradientsDTO> getGradients(@Path("technicalTrainNr") Integer otn);

    /**
     * The query string is part of the fixed path, so function=kord goes out on every call, with
     * the same body as getKororder.
     */
    @POST("/api/tydal.php?function=kord")
    Call<List<KororderDTO>> getBackupKororder(@Body List<KororderRequestDTO> kororderRequests);
}
