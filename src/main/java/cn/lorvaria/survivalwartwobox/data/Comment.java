/*
 * Immutable reply comment holding an id, author, date text and body, set once in the constructor
 * and read through getters.
 */
package cn.lorvaria.survivalwartwobox.data;

/**
 * 帖子回复的评论
 */
public class Comment {
	private int id;
	private String author;
	private String dateline;
	private String comment;

	public Comment(int id, String author, String dateline, String comment) {
		this.id = id;
		this.author = author;
		this.dateline = dateline;
		this.comment = comment;
	}

	public int getId() {
		return id;
	}

	public String getAuthor() {
		return author;
	}

	public String getDateline() {
		return dateline;
	}

	public String getComment() {
		return comment;
	}
}
