package cn.lorvaria.survivalwartwobox.dialog;

/**
 * 对话框弹出效果
 */
public enum Effectstype {
}
