package com.jalridor.hmsh.myaddress;

/**地址信息的保存实体类*/
public class UpdateLocationEntity {
	/**
	 * Ids and flags are strings even where the note says int, so callers must format numbers as
	 * text.
	 */
	public String geoloc_id;// int
	public String uuid;// string
	public String xy;// string "78_410"
	/**
	 * Starts non-null, so fields can be set directly on a fresh entity.
	 */
	public item item = new item();

	/**
	 * Static nested, so an item can be built without an enclosing entity.
	 */
	public static class item {

		/**
		 * Flag values are strings: set them to "1", not the int 1.
		 */
		public String ismanual;// int 1 人为添加的地址
		public String isGPS;// int 1//1:用GPS添加的地址
		public String isEnglishstyle;// int" : 1,//是否英文 1 英文模式添加的，其他表示中文模式添加的
		public String isusefuladdress;// int ，1 常用地址
		public String is_google;// int 1 通过谷歌地图获取的切图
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
		public String rmk;// 备注
		public String toString() {
			return "item [ismanual=" + ismanual + ", isGPS=" + isGPS
					+ ", isEnglishstyle=" + isEnglishstyle
					+ ", isusefuladdress=" + isusefuladdress + ", is_google="
					+ is_google + ", locfullname=" + locfullname
					+ ", country_id=" + country_id + ", zip_code=" + zip_code
					+ ", province_id=" + province_id + ", city_id=" + city_id
					+ ", district_id=" + district_id + ", street_name="
					+ street_name + ", block=" + block + ", storylevel="
					+ storylevel + ", room_no=" + room_no + ", e_mail="
					+ e_mail + ", m_countrycode=" + m_countrycode
					+ ", m_number=" + m_number + ", l_countrycode="
					+ l_countrycode + ", l_areacode=" + l_areacode
					+ ", l_number=" + l_number + ", l_ext=" + l_ext
					+ ", contact_name=" + contact_name + ", rmk=" + rmk + "]";
		}
	
	}

	@Override
	public String toString() {
		return "UpdateLocationEntity [geoloc_id=" + geoloc_id + ", uuid="
				+ uuid + ", xy=" + xy + ", item=" + item + "]";
	}

}
