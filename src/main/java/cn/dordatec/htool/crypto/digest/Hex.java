/*
 * Converts byte arrays to lowercase hexadecimal text, two characters per byte, and returns null
 * for null input.
 */
package cn.dordatec.htool.crypto.digest;

/**
 * 十六进制转换工具类
 */
public class Hex {

	private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();

	/**
	 * <b>方法描述：</b>将字节数组转换为小写十六进制字符串<br>
	 * 每个字节对应两位十六进制字符
	 * 
	 * @param bytes 字节数组
	 * @return 十六进制字符串，bytes为null时返回null
	 */
	public static String toHexString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}

		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The & 0x0F drops the sign bits that the shift brings in for negative bytes; 0xAB
			// gives 'a' then 'b'.
			chars[i * 2] = HEX_CHARS[(bytes[i] >> 4) & 0x0F];
			chars[i * 2 + 1] = HEX_CHARS[bytes[i] & 0x0F];
		}
		return new String(chars);
	}
}
