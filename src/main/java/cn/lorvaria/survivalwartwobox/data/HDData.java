/*
 * Carousel entry for the home page: all six fields are filled once by the constructor, and only
 * the article id, title and picture can be read back through getters.
 */
package cn.lorvaria.survivalwartwobox.data;

/**
 * 首页轮播条目
 */
public class HDData {
	private String aid;
	private String title;
	private String description;
	private String litpic;
	private String pubdate;
	private int index;

	public HDData(String aid, String title, String description, String litpic,
			String pubdate, int index) {
		this.aid = aid;
		this.title = title;
		this.description = description;
		this.litpic = litpic;
		this.pubdate = pubdate;
		this.index = index;
	}

	public String getAid() {
		return aid;
	}

	public String getTitle() {
		return title;
	}

	public String getLitpic() {
		return litpic;
	}
}
