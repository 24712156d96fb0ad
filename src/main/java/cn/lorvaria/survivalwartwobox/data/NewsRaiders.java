/*
 * News or guide list entry, either built whole by the nine-argument constructor or left all-null
 * by the empty one and then filled through setters.
 */
package cn.lorvaria.survivalwartwobox.data;

/**
 * 新闻/攻略列表条目
 */
public class NewsRaiders {
	private String aid;
	private String title;
	private String shortTitle;
	private String desc;
	private String pubdate;
	private String litpic;
	private String arcurl;
	private String downios;
	private String writer;

	public NewsRaiders() {
	}

	/**
	 * The only way to set arcurl, downios and writer, which have no setters; desc, by contrast,
	 * has a setter but no getter.
	 */
	public NewsRaiders(String aid, String title, String shortTitle,
			String desc, String pubdate, String litpic, String arcurl,
			String downios, String writer) {
		this.aid = aid;
		this.title = title;
		this.shortTitle = shortTitle;
		this.desc = desc;
		this.pubdate = pubdate;
		this.litpic = litpic;
		this.arcurl = arcurl;
		this.downios = downios;
		this.writer = writer;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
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

	public String getDownios() {
		return downios;
	}

	public String getWriter() {
		return writer;
	}
}
