/*
 * Serializable record for one vehicle, passed between screens as an intent extra. The constructor
 * fills the identity and list fields. Location, speed, GPS time and SIM number start as null and
 * are filled by setters when a position report arrives. Name and status are also public fields,
 * and the tracking screen assigns status directly.
 */
package com.mc.caronline.utils;

import java.io.Serializable;

public class CarItem implements Serializable {

	public String name;//车辆名称
	private String imei;//设备IMEI号
	/**
	 * Raw device status string; screens turn it into an index from 0 to 4 with
	 * DomainUtil.getStatusCode before looking it up in SGUtils.
	 */
	public String status;//设备状态
	private String cardCode;//车牌号
	private String renewDate;//到期时间
	private String acc;
	private String simCard;//SIM卡号
	private String speed;
	private String electricity;//电量
	private String gpstime;//最新gps时间
	/**
	 * Coordinates are kept as the strings received; TrackingActivity parses the report's doubles
	 * separately for the map.
	 */
	private String lat;
	private String lng;

	public CarItem(String name, String imei, String status, String cardCode, String renewDate) {
		super();
		this.name = name;
		this.imei = imei;
		this.status = status;
		this.cardCode = cardCode;
		this.renewDate = renewDate;
	}

	public String getImei() {
		return imei;
	}

	public String getName() {
		return name;
	}

	public String getStatus() {
		return status;
	}

	public String getRenewTime() {
		return renewDate;
	}

	public void setAcc(String acc) {
		this.acc = acc;
	}

	public String getSimCard() {
		return simCard;
	}

	public void setSimCard(String simCard) {
		this.simCard = simCard;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public void setElectricity(String electricity) {
		this.electricity = electricity;
	}

	public String getGpstime() {
		return gpstime;
	}

	public void setGpstime(String gpstime) {
		this.gpstime = gpstime;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

}
