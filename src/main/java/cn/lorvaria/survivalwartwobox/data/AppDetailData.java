/*
 * Read-only holder for one app's detail: name, icon, rank, size and version text, description,
 * screenshot URLs and a link. It has only a no-argument constructor and getters, so its fields are
 * filled by reflection.
 */
package cn.lorvaria.survivalwartwobox.data;

/**
 * 应用详情，由 Gson 按 JSON 键名填充
 */
public class AppDetailData {
	private String aid;
	private String name;
	private String icon;
	private int rank;
	private String size;
	private String versions;
	private String description;
	/**
	 * Stays null when the JSON has no such key.
	 */
	private String[] imgurls;
	private String wlink;

	public AppDetailData() {
	}

	public String getAid() {
		return aid;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public int getRank() {
		return rank;
	}

	public String getSize() {
		return size;
	}

	public String getVersions() {
		return versions;
	}

	public String getDescription() {
		return description;
	}

	public String[] getImgurls() {
		return imgurls;
	}

	public String getWlink() {
		return wlink;
	}
}
