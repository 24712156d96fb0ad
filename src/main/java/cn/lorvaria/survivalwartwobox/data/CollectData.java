/*
 * Mutable record of one saved article: aid, title and short title, description, publish date,
 * picture URL and article URL. All are filled through setters after the no-argument constructor.
 */
package cn.lorvaria.survivalwartwobox.data;

/**
 * 收藏记录（表 collect）
 */
public class CollectData {
	/**
	 * aid is an int here, while the news screens pass aid as a String extra, so moving between
	 * them needs a conversion.
	 */
	private int aid;
	private String title;
	private String shortTitle;
	private String desc;
	private String pubdate;
	private String litpic;
	private String arcurl;

	public CollectData() {
	}

	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPubdate() {
		return pubdate;
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}

	public String getLitpic() {
		return litpic;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public String getArcurl() {
		return arcurl;
	}

	public void setArcurl(String arcurl) {
		this.arcurl = arcurl;
	}
}
