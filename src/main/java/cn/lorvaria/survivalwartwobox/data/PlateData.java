/*
 * Forum board bean with a no-arg constructor and a getter and setter for each field; the four int
 * fields read 0 and the strings null until set.
 */
package cn.lorvaria.survivalwartwobox.data;

/**
 * 论坛版块
 */
public class PlateData {
	private String name;
	private int threads;
	private int todayposts;
	private int favtimes;
	private String icon;
	/**
	 * A numeric flag rather than a boolean; this class stores whatever value it is given without
	 * checking it.
	 */
	private int isfavorite;

	public PlateData() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getThreads() {
		return threads;
	}

	public void setThreads(int threads) {
		this.threads = threads;
	}

	public int getTodayposts() {
		return todayposts;
	}

	public void setTodayposts(int todayposts) {
		this.todayposts = todayposts;
	}

	public int getFavtimes() {
		return favtimes;
	}

	public void setFavtimes(int favtimes) {
		this.favtimes = favtimes;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getIsfavorite() {
		return isfavorite;
	}

	public void setIsfavorite(int isfavorite) {
		this.isfavorite = isfavorite;
	}
}
