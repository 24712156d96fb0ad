/*
 * Mutable ad record holding an id, target URL, picture, name, token and status, all built through
 * setters. It implements Serializable with a fixed serialVersionUID, so it can travel in an Intent
 * as the "addata" extra and be read back on the other side.
 */
package cn.lorvaria.survivalwartwobox.data;

import java.io.Serializable;

/**
 * 广告记录（表 adverdata），以 "addata" 放进 Intent
 */
public class GGData implements Serializable {
	/**
	 * Keeps the serialized form's version fixed. Changing it makes objects serialized under the
	 * old value fail to read back.
	 */
	private static final long serialVersionUID = 1L;
	private int aid;
	private String url;
	private String litpic;
	private String name;
	private String token;
	private int status;

	public GGData() {
	}

	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLitpic() {
		return litpic;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
