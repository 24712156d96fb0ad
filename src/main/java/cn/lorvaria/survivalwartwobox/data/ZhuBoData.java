/*
 * Category button holding a display name and an int type, both fixed at construction and read
 * through getters.
 */
package cn.lorvaria.survivalwartwobox.data;

/**
 * 分类按钮
 */
public class ZhuBoData {
	private String name;
	private int type;

	public ZhuBoData(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}
}
