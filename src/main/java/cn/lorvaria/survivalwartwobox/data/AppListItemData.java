/*
 * Immutable list entry for one app, set in full through an eighteen-argument constructor. Only id,
 * name, imageUrl, token and remark have getters.
 */
package cn.lorvaria.survivalwartwobox.data;

/**
 * 应用列表条目
 */
public class AppListItemData {
	private int id;
	private String name;
	private String packagename;
	private String imageUrl;
	private String versions;
	/**
	 * size is a float here, unlike the String size in AppDetailData.
	 */
	private float size;
	private int rank;
	private int classid;
	private String token;
	private String appkey;
	private int versioncode;
	private boolean zt;
	private boolean ka;
	private String typename;
	private String remark;
	private int did;
	private String zq;
	/**
	 * extra is typed as Object and holds whatever the caller passes.
	 */
	private Object extra;

	/**
	 * Arguments are positional, with runs of adjacent Strings and ints, so a swapped pair still
	 * compiles. Check the order against the field list.
	 */
	public AppListItemData(int id, String name, String packagename,
			String imageUrl, String versions, float size, int rank,
			int classid, String token, String appkey, int versioncode,
			boolean zt, boolean ka, String typename, String remark, int did,
			String zq, Object extra) {
		this.id = id;
		this.name = name;
		this.packagename = packagename;
		this.imageUrl = imageUrl;
		this.versions = versions;
		this.size = size;
		this.rank = rank;
		this.classid = classid;
		this.token = token;
		this.appkey = appkey;
		this.versioncode = versioncode;
		this.zt = zt;
		this.ka = ka;
		this.typename = typename;
		this.remark = remark;
		this.did = did;
		this.zq = zq;
		this.extra = extra;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getToken() {
		return token;
	}

	public String getRemark() {
		return remark;
	}
}
