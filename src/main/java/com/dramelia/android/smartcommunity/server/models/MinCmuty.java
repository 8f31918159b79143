/*
 * Bean for one community entry with owner, host, city and building ids, text fields, and a unity
 * code string derived from bnum and snum. Its defaults mark an unfilled instance: ids of -1, a
 * fixed placeholder name and empty strings.
 */
package com.dramelia.android.smartcommunity.server.models;

/*****************************************************************************************
 * 
 * 
 * 社区
 * 
 *****************************************************************************************/
public class MinCmuty
{

	/**
	 * 默认构造器
	 */
	public MinCmuty() {}

	/**
	 * Starts at -1, unlike hostId at 0, so an unset cmutyId or ownerId reads back as -1.
	 */
	private long cmutyId = -1;
	
	private long ownerId = -1;
	
	private long hostId = 0;
	
	private String name = "暂无可用社区";
	
	private String phone = "";
	
	private String open = "";
	
	/**
	 * pay and utype have no default and stay null until set.
	 */
	private String pay;
	
	private long cityId;
	
	private String cityName = "";
	
	private String utype;//业主类型
	
	/**
	 * unityId is an int stored separately from the string that getUnityCode builds.
	 */
	private int unityId;//统一编码
	
	private int build;//所在楼栋
	
	private int strictId;//所在区域
	
	private String usedTime;//认证时间

	private int bnum;

	private int snum;

	private int faced;

	/**
	 * usedTime is kept as an unparsed String.
	 */
	public void setUsedTime(String usedTime) {
		this.usedTime = usedTime;
	}

	public String getUtype() {
		return utype;
	}

	public void setUtype(String utype) {
		this.utype = utype;
	}

	/**
	 * Zero-pads bnum and snum to two digits each and joins them: bnum 3 and snum 12 give "0312".
	 * Values of 100 or more add digits: bnum 123 and snum 4 give "12304".
	 */
	public String getUnityCode(){
		StringBuilder unityCodeBuilder = new StringBuilder();
		// Fields used here: bnum, snum.
		if (bnum < 10) {
			unityCodeBuilder.append("0");
		}
		unityCodeBuilder.append(bnum);
		if (snum < 10) {
			unityCodeBuilder.append("0");
		}
		unityCodeBuilder.append(snum);
		return unityCodeBuilder.toString();
	}

	public int getUnityId() {
		return unityId;
	}

	public void setUnityId(int unityId) {
		this.unityId = unityId;
	}

	public int getBuild() {
		return build;
	}

	public void setBuild(int build) {
		this.build = build;
	}

	public int getStrictId() {
		return strictId;
	}

	public void setStrictId(int strictId) {
		this.strictId = strictId;
	}

	public long getCmutyId() {
		return cmutyId;
	}

	public void setCmutyId(long cmutyId) {
		this.cmutyId = cmutyId;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public long getHostId() {
		return hostId;
	}

	public void setHostId(long hostId) {
		this.hostId = hostId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getOpen() {
		return open;
	}

	public void setOpen(String open) {
		this.open = open;
	}

	public String getPay() {
		return pay;
	}

	public void setPay(String pay) {
		this.pay = pay;
	}

	public long getCityId() {
		return cityId;
	}

	public void setCityId(long cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public int getFaced() {
		return faced;
	}

	public void setFaced(int faced) {
		this.faced = faced;
	}

	public String getUsedTime() {
		return usedTime;
	}
}
