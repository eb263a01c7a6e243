package cn.dordatec.htool.crypto.base64;

import java.util.Base64;

/**
 * Base64编码工具类
 */
public class Base64Utils {

	/**
	 * <b>方法描述：</b>将字节数组编码为标准Base64字符串<br>
	 * 带填充，不换行
	 * 
	 * @param data 字节数组
	 * @return Base64字符串，data为null时返回null
	 */
	public static String encode(byte[] data) {
		if (data == null) {
			return null;
		}
		return Base64.getEncoder().encodeToString(data);
	}
}
