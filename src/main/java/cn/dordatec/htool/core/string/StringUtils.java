package cn.dordatec.htool.core.string;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * <b>方法描述：</b>判断字符串为null或空格字符串<br>
	 * 
	 * @param str 字符串
	 * @return true表示为空
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
