/*
 * Turns a forum attachment id into the full URL of its image at construction, keeping only that
 * URL; e.g. id 42 gives a URL ending in aid=42.
 */
package cn.lorvaria.survivalwartwobox.data;

/**
 * 帖子图片（附件 id）
 */
public class BbsImageUrl {
	private String pathurl;

	public BbsImageUrl(String id) {
		this.pathurl = "http://bbs.example/api/zhushouapi.php?action=attachment&aid=" + id;
	}

	public String getPathurl() {
		return pathurl;
	}
}
