/*
 * Describes one gift pack: id, title, date range, text fields, status, remaining percentage, icon
 * and app data, all set in the constructor. The constructor leaves cardNo and id unset; they are
 * filled later through setters. That is how a claimed code gets attached for the my-gift list.
 */
package cn.lorvaria.survivalwartwobox.data;

/**
 * 礼包
 */
public class GiftData {
	private int aid;
	private String title;
	private String beginline;
	private String endline;
	private String introduction;
	private String reward;
	private String operat;
	private int did;
	/**
	 * GiftAdapter.isOver treats status 1 as a finished pack.
	 */
	private int status;
	/**
	 * Remaining share as a whole percentage. GiftAdapter treats 0 or below as none left.
	 */
	private int proportion;
	private String icon;
	private String packagename;
	private int versioncode;
	private String cardNo;
	/**
	 * Separate from aid: claiming sends aid as the id parameter, while this id is only set through
	 * setId.
	 */
	private int id;

	public GiftData(int aid, String title, String beginline, String endline,
			String introduction, String reward, String operat, int did,
			int status, int proportion, String icon, String packagename,
			int versioncode) {
		this.aid = aid;
		this.title = title;
		this.beginline = beginline;
		this.endline = endline;
		this.introduction = introduction;
		this.reward = reward;
		this.operat = operat;
		this.did = did;
		this.status = status;
		this.proportion = proportion;
		this.icon = icon;
		this.packagename = packagename;
		this.versioncode = versioncode;
	}

	public int getAid() {
		return aid;
	}

	public String getTitle() {
		return title;
	}

	public String getBeginline() {
		return beginline;
	}

	public String getEndline() {
		return endline;
	}

	public int getStatus() {
		return status;
	}

	public int getProportion() {
		return proportion;
	}

	public String getIcon() {
		return icon;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
