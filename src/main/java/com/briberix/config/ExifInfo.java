/*
 * Holds the shooting details of one photo as strings, built either from values passed one by one
 * or by parsing a JSON array of name/value objects. The parsing constructor walks the array once,
 * copies each recognised name into its field and skips the rest, so any field whose name never
 * appears stays null. Apart from setImageURL the object cannot be changed after construction, and
 * toString joins the EXIF fields into one string.
 */
package com.briberix.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 照片拍摄信息
 */
public class ExifInfo {
	private String height;// 图片高(px)
	private String width;// 图片宽(px)
	private String ISO;// 感光度
	private String shutter;// 快门速度
	private String aperture;// 光圈大小
	private String focal_len;// 焦距（实际焦距）
	private String timestamp;// 拍照时间戳
	private String exposure_bias;// 增减补偿
	private String metering_mode;// 测光模式
	private String orientation;// 方向/横竖模式
	private String imageURL;// 图片存储地址

	private String shot_order;// 拍照序次
	private String raw_height;// raw高度
	private String raw_width;// raw宽度
	private String exposure_program;// 曝光程序
	private String gpsdata;// GPS数据
	private String desc;// 描述信息
	private String artist;// 制作人

	private String resultJson;


	/**
	 * Fills the eleven values given; raw sizes, shot order, exposure program, GPS data,
	 * description, artist and the raw JSON all stay null.
	 */
	public ExifInfo(String height, String width, String iSO, String shutter,
					String aperture, String focallen, String time, String expbias,
					String meter, String url, String orientation) {
		super();
		this.height = height;
		this.width = width;
		ISO = iSO;
		this.shutter = shutter;
		this.aperture = aperture;
		focal_len = focallen;
		timestamp = time;
		exposure_bias = expbias;
		metering_mode = meter;
		imageURL = url;
		this.orientation = orientation;
	}

	/**
	 * 根据exif返回请求实体创建EXIF信息实体
	 * @param resultJson exif返回结果
	 */
	public ExifInfo(String resultJson){
		// Stored before parsing begins, so the raw input is kept even when parsing fails part way.
		this.resultJson = resultJson;
		try {
			// A string that is not a JSON array throws JSONException here, which leaves every
			// parsed field null.
			JSONArray jsonArr = new JSONArray(resultJson);
			for(int i = 0;i < jsonArr.length();i++) {
				// Each element must be an object with string entries called name and value; for
				// example {"name":"iso_speed","value":"100"} sets ISO to "100".
				JSONObject jsonOBj = jsonArr.getJSONObject(i);
				//尺寸
				if (jsonOBj.getString("name").equals("raw_height")) {
					raw_height = jsonOBj.getString("value");
					continue;
				} else if (jsonOBj.getString("name").equals("raw_width")) {
					raw_width = jsonOBj.getString("value");
					continue;
				}else if (jsonOBj.getString("name").equals("height")) {
					height = jsonOBj.getString("value");
					continue;
				}
				else if (jsonOBj.getString("name").equals("width")) {
					width = jsonOBj.getString("value");
					continue;
				}else if (jsonOBj.getString("name").equals("iso_speed")) {
					ISO = jsonOBj.getString("value");
					continue;
				}else if (jsonOBj.getString("name").equals("aperture")) {
					aperture = jsonOBj.getString("value");
					continue;
				}else if (jsonOBj.getString("name").equals("shutter")) {
					shutter = jsonOBj.getString("value");
					continue;
				}else if (jsonOBj.getString("name").equals("focal_len")) {
					focal_len = jsonOBj.getString("value");
					continue;
				}else if (jsonOBj.getString("name").equals("timestamp")) {
					timestamp = jsonOBj.getString("value");
					continue;
				}else if (jsonOBj.getString("name").equals("shot_order")) {
					shot_order = jsonOBj.getString("value");
					continue;
				}else if (jsonOBj.getString("name").equals("exposure_bias")) {
					exposure_bias = jsonOBj.getString("value");
					continue;
				}else if (jsonOBj.getString("name").equals("exposure_program")) {
					exposure_program = jsonOBj.getString("value");
					continue;
				}else if (jsonOBj.getString("name").equals("metering_mode")) {
					metering_mode = jsonOBj.getString("value");
					continue;
				}else if (jsonOBj.getString("name").equals("orientation")) {
					orientation = jsonOBj.getString("value");
					continue;
				}else if (jsonOBj.getString("name").equals("gpsdata")) {
					gpsdata = jsonOBj.getString("value");
					continue;
				}else if (jsonOBj.getString("name").equals("desc")) {
					desc = jsonOBj.getString("value");
					continue;
				}else if (jsonOBj.getString("name").equals("artist")) {
					artist = jsonOBj.getString("value");
					continue;
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getHeight() {
		return this.height;
	}

	public String getWidth() {
		return this.width;
	}

	public String getRaw_height() {
		return this.raw_height;
	}

	public String getRaw_width() {
		return this.raw_width;
	}

	public String getISO() {
		return this.ISO;
	}

	public String getShutter() {
		return this.shutter;
	}

	public String getAperture() {
		return this.aperture;
	}

	public String getFocal_len() {
		return this.focal_len;
	}

	public String getTimestamp() {
		return this.timestamp;
	}

	public String getShot_order() {
		return this.shot_order;
	}

	public String getExposure_bias() {
		return this.exposure_bias;
	}

	public String getExposure_program() {
		return this.exposure_program;
	}

	public String getMetering_mode() {
		return this.metering_mode;
	}

	public String getOrientation() {
		return this.orientation;
	}

	public String getGpsdata() {
		return this.gpsdata;
	}

	public String getDesc() {
		return this.desc;
	}

	public String getArtist() {
		return this.artist;
	}

	public String getImageURL() {
		return this.imageURL;
	}

	/**
	 * Parsing never fills imageURL, so for an object built from JSON this setter is the way to
	 * attach the image address.
	 */
	public void setImageURL(String url) {
		this.imageURL = url;
	}

	@Override
	public String toString() {
		// Pairs are appended with no separator, so the output runs together, as in raw_height
		// :4000raw_width:6000; null fields print as null and imageURL is left out.
		StringBuffer content = new StringBuffer();
		content.append("raw_height :" + this.raw_height).append(
				"raw_width:" + this.raw_width).append(
				"height:" + this.height).append(
				"width:" + this.width).append(
				"ISO:" + this.ISO).append(
				"shutter:" + this.shutter).append(
				"aperture:" + this.aperture).append(
				"focal_len:" + this.focal_len).append(
				"timestamp:" + this.timestamp).append(
				"shot_order:" + this.shot_order).append(
				"exposure_bias:" + this.exposure_bias).append(
				"exposure_program:" + this.exposure_program).append(
				"metering_mode:" + this.metering_mode).append(
				"orientation:" + this.orientation).append(
				"gpsdata:" + this.gpsdata).append(
				"desc:" + this.desc).append(
				"artist:" + this.artist);
		return content.toString();
	}

}
