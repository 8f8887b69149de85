/*
 * Link to one document version's file. Gson reads the JSON keys docID and versionUUID into docId
 * and versionUuid.
 */
package se.evberen.app.infotracker.dto.documents;

import com.google.gson.annotations.SerializedName;

import java.net.URL;

import lombok.Getter;
import lombok.Setter;

public class DownloadLinkDTO {

	@Getter
	@Setter
	@SerializedName("docID")
	private Integer docId;
	
	@Getter
	@Setter
	@SerializedName("versionUUID")
	private String versionUuid;
	
	@Getter
	@Setter
	private URL url;
}
