/*
 * Mutable article-detail bean filled field by field through setters; aid and url can be written
 * but not read back here, and every field stays null until it is set.
 */
package cn.lorvaria.survivalwartwobox.data;

import java.util.List;

/**
 * 文章详情
 */
public class NewsDetailInfo {
	private String aid;
	private String title;
	private String url;
	private String pubdate;
	private List<String> list;

	public NewsDetailInfo() {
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

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPubdate() {
		return pubdate;
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}
}
