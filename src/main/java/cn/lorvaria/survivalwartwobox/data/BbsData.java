/*
 * Holds one forum thread or post. The full constructor fills a post with pid, first, message,
 * louzhu and images. The seven-argument constructor fills a thread summary with subject, date,
 * author, icon and the views and replies texts. Setters let the parsing code adjust ids, author
 * data, date and message after construction. authorid has a setter but is not taken by either
 * filling constructor.
 */
package cn.lorvaria.survivalwartwobox.data;

import java.util.List;

/**
 * 论坛主题/帖子
 */
public class BbsData {
	private int pid;
	private int tid;
	private int first;
	private String subject;
	private String dateline;
	private String author;
	private int authorid;
	private String authoricon;
	/**
	 * views and replies are kept as text, so they must be parsed before any arithmetic.
	 */
	private String views;
	private String replies;
	private String message;
	private int louzhu;
	private List<BbsImageUrl> images;

	/**
	 * Leaves every field at its default and relies on the setters.
	 */
	public BbsData() {
	}

	public BbsData(int pid, int tid, int first, String subject,
			String dateline, String author, String authoricon, String views,
			String replies, String message, int louzhu, List<BbsImageUrl> images) {
		this.pid = pid;
		this.tid = tid;
		this.first = first;
		this.subject = subject;
		this.dateline = dateline;
		this.author = author;
		this.authoricon = authoricon;
		this.views = views;
		this.replies = replies;
		this.message = message;
		this.louzhu = louzhu;
		this.images = images;
	}

	/**
	 * Objects built here keep images null and pid 0, so callers of getImages must allow null.
	 */
	public BbsData(int tid, String subject, String dateline, String author,
			String authoricon, String views, String replies) {
		this.tid = tid;
		this.subject = subject;
		this.dateline = dateline;
		this.author = author;
		this.authoricon = authoricon;
		this.views = views;
		this.replies = replies;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getMessage() {
		return message;
	}

	public List<BbsImageUrl> getImages() {
		return images;
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getSubject() {
		return subject;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setAuthorid(int authorid) {
		this.authorid = authorid;
	}

	public String getAuthoricon() {
		return authoricon;
	}

	public void setAuthoricon(String authoricon) {
		this.authoricon = authoricon;
	}

	public String getViews() {
		return views;
	}

	public String getReplies() {
		return replies;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
