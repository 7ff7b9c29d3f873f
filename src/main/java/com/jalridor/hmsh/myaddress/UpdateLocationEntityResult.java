package com.jalridor.hmsh.myaddress;

import java.io.Serializable;

/**保存地址信息的返回结果*/
public class UpdateLocationEntityResult implements Serializable {
	public String status;
	/**
	 * Named msg, unlike message in the other result classes here, so mapping by field name needs
	 * the key msg.
	 */
	public String msg;
	public boolean isSuccess;
	/**
	 * No default value: item stays null unless the response supplies one, so check it before
	 * reading fields.
	 */
	public item item;

	/**
	 * Static nested, so an item holds no reference to its enclosing result.
	 */
	public static class item implements Serializable {

		public String geoloc_id;// int
		public String uuid;// string
		public String ismanual;// : 1,//int 1 人为添加的地址
		public String isGPS;// : 1,//1:用GPS添加的地址
		public String isEnglishstyle;// : 1,//是否英文 1 英文模式添加的，其他表示中文模式添加的0
		public String isusefuladdress;// : 1,//int ，1 常用地址1
		public String is_google;// : 1,//int 1 通过谷歌地图获取的切图
		/**
		 * Both coordinate holders have no default and no toString. item.toString shows them as
		 * null or as a default object string.
		 */
		public locgeo_google locgeo_google;// : {//集合
		public locgeo_baidu locgeo_baidu;// : {//集合
		public String locfullname;// string 完整的地址名字，不带经纬度
		public String country_id;// : 10,//int 国家Id0
		public String zip_code;// varchar 邮政编码
		public String province_id;// : 0,//int 省ID0
		public String city_id;// : 0,//Int 市ID0
		public String district_id;// : 0,//int 区ID0
		public String street_name;// : "街道",//varchar 街道0
		public String block;// : "8",//栋，幢0
		public String storylevel;// : 3,//int 几层0
		public String room_no;// : 302,//int 房间号
		public String e_mail;// : "",//邮箱
		public String m_countrycode;// : "",//varchar 手机国家编号
		public String m_number;// : "",//varchar 手机号码
		public String l_countrycode;// : "",//varchar 家庭号码国家编号
		public String l_areacode;// : "",//varchar 家庭号码
		public String l_number;// varchar 家庭号码
		public String l_ext;// : "",//varchar 家庭号码扩展号
		public String contact_name;// (如果是英文，这里是名字+空格+姓氏，如果是中文，姓氏+名字)
		public String rmk;// : "备注",//string 备注

		public static class locgeo_google implements Serializable {
			/**
			 * Coordinates arrive as strings; parse them to double before use.
			 */
			public String longitude;// 113,//double 经度-GPS
			public String latitude;// 23//double 维度-GPS
		}

		public static class locgeo_baidu implements Serializable {
			public String longitude;// 113,//double 经度-baidu
			public String latitude;// 30//double 维度-baidu
		}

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
					+ l_ext + ", contact_name=" + contact_name + ", rmk=" + rmk
					+ "]";
		}
	}

	@Override
	public String toString() {
		return "UpdateLocationEntityResult [status=" + status + ", msg=" + msg
				+ ", isSuccess=" + isSuccess + ", item=" + item + "]";
	}

}
