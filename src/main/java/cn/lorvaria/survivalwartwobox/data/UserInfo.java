/*
 * User profile record whose seven fields are set only by the constructor; no accessors are
 * declared, so this class never reads them back.
 */
package cn.lorvaria.survivalwartwobox.data;

/**
 * 用户资料
 */
public class UserInfo {
	private int uid;
	private String username;
	private String email;
	private String avatar;
	private String sex;
	private String birthday;
	private String address;

	public UserInfo(int uid, String username, String email, String avatar,
			String sex, String birthday, String address) {
		this.uid = uid;
		this.username = username;
		this.email = email;
		this.avatar = avatar;
		this.sex = sex;
		this.birthday = birthday;
		this.address = address;
	}
}
