/*
 * Models the response for one stored user address: status, message and success flag around a
 * single item. The item carries the address flags, Google and Baidu coordinate pairs, region ids
 * and names, street-level parts, phone parts and a remark. Every field is a String, including
 * those the trailing notes mark as int or double, so callers must parse them. The nested item and
 * both coordinate holders are created when their owner is built, so none of them is null on a new
 * instance. toString chains through item and both coordinate holders.
 */
package com.jalridor.hmsh.myaddress;

import java.io.Serializable;

/**
 * 用于获取用户地址信息的返回信息
 */
public class GetAddressResult implements Serializable {

	public String status;
	public String message;
	public boolean isSuccess;
	public item item = new item();

	/**
	 * item is an inner, non-static class, so each instance keeps a reference to its enclosing
	 * GetAddressResult, and serializing an item also serializes that outer object.
	 */
	public class item implements Serializable {

		public String geoloc_id;// int
		public String uuid;
		public String ismanual;// int 1 人为添加的地址
		public String isGPS;
		public String isEnglishstyle;// int" : 1,//是否英文 1 英文模式添加的，其他表示中文模式添加的
		public String isusefuladdress;// int ，1 常用地址
		public String is_google;// int 1 通过谷歌地图获取的切图

		/**
		 * Both coordinate holders start empty, so their toString shows null longitude and latitude
		 * until filled.
		 */
		public locgeo_google locgeo_google = new locgeo_google();
		public locgeo_baidu locgeo_baidu = new locgeo_baidu();
		public String locfullname;// string 完整的地址名字，不带经纬度
		public String country_id;// int 国家Id
		public String zip_code;// varchar 邮政编码
		public String province_id;// int 省ID
		public String city_id;// Int 市ID
		public String district_id;// 区ID
		public String street_name;// varchar 街道
		public String block;// 栋，幢
		public String storylevel;// int 几层
		public String room_no;// 房间号
		public String e_mail;// 邮箱
		public String m_countrycode;// 手机号码(电话号码直接保存在这里)
		public String m_number;// 手机号码
		public String l_countrycode;// 家庭号码
		public String l_areacode;// 家庭号码
		public String l_number;// 家庭号码
		public String l_ext;// 家庭号码
		public String contact_name;// 联系人名字
		public String countryname;// 国家名字
		public String provincename;// 省名字
		public String cityname;// 市名字
		public String districtname;// 区名字
		public String rmk;// 备注

		class locgeo_google implements Serializable {
			public String longitude;// double 经度-GPS
			public String latitude;// double 维度-GPS

			public String toString() {
				return "locgeo_google [longitude=" + longitude + ", latitude="
						+ latitude + "]";
			}

		}

		class locgeo_baidu implements Serializable {

			public String longitude;// double 经度-baidu
			public String latitude;// double 维度-baidu

			public String toString() {
				return "locgeo_baidu [longitude=" + longitude + ", latitude="
						+ latitude + "]";
			}

		}

		/**
		 * Nested coordinate holders are printed through their own toString, giving one flat line
		 * for the whole address.
		 */
		@Override
		public String toString() {
			return "item [geoloc_id=" + geoloc_id + ", uuid=" + uuid
					+ ", ismanual=" + ismanual + ", isGPS=" + isGPS
					+ ", isEnglishstyle=" + isEnglishstyle
					+ ", isusefuladdress=" + isusefuladdress + ", is_google="
					+ is_google + ", locgeo_google=" + locgeo_google
					+ ", locgeo_baidu=" + locgeo_baidu + ", locfullname="
					+ locfullname + ", country_id=" + country_id
					+ ", zip_code=" + zip_code + ", province_id="
					+ province_id + ", city_id=" + city_id + ", district_id="
					+ district_id + ", street_name=" + street_name + ", block="
					+ block + ", storylevel=" + storylevel + ", room_no="
					+ room_no + ", e_mail=" + e_mail + ", m_countrycode="
					+ m_countrycode + ", m_number=" + m_number
					+ ", l_countrycode=" + l_countrycode + ", l_areacode="
					+ l_areacode + ", l_number=" + l_number + ", l_ext="
					+ l_ext + ", contact_name=" + contact_name
					+ ", countryname=" + countryname + ", provincename="
					+ provincename + ", cityname=" + cityname
					+ ", districtname=" + districtname + ", rmk=" + rmk + "]";
		}

	}

	@Override
	public String toString() {
		return "GetAddressResult [status=" + status + ", message=" + message
				+ ", isSuccess=" + isSuccess + ", item=" + item + "]";
	}

}
