/*
 * One timetable row for a location: arrival and departure times with their delays and delay
 * messages. Jackson writes the times as HH:mm:ss.
 */
package se.evberen.app.infotracker.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import org.joda.time.LocalTime;

import lombok.Getter;
import lombok.Setter;

public class TrainInfoRowDTO {

	@Getter
	@Setter
	private LocationDTO loc;
	
	@Getter
	@Setter
	@JsonFormat( pattern = "HH:mm:ss" )
	private LocalTime arrTime;
	
	@Getter
	@Setter
	private Integer arrDelay;
	
	@Getter
	@Setter
	@JsonFormat( pattern = "HH:mm:ss" )
	private LocalTime dptTime;
	
	@Getter
	@Setter
	private Integer dptDelay;

	@Setter
	private String arrDelayMessage;

	@Setter
	private String dptDelayMessage;

	/**
	 * Returns the departure message, or the arrival message when the departure one is null.
	 */
	public String getMsg() {
		return dptDelayMessage == null ? arrDelayMessage : dptDelayMessage;
	}
}
