/*
 * Pairs an emoji code with the URL of its image; both are set through setters after the empty
 * constructor.
 */
package cn.lorvaria.survivalwartwobox.data;

/**
 * 表情
 */
public class EmojiData {
	private String code;
	private String imgurl;

	public EmojiData() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
}
