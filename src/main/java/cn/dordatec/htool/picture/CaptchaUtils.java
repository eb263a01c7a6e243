/*
 * Produces random captcha text from a reduced alphabet, draws that text onto a noisy image, turns
 * images into data URIs, and checks user input against the expected text. Generating and drawing
 * are separate steps: the caller generates a code, keeps it, passes it to createImage or toBase64,
 * and later passes it to validate. createImage fills the background, adds a border, then draws
 * lines, dots and finally the characters, so the text stays on top of the clutter. Every random
 * choice uses the one shared SecureRandom. Out-of-range inputs are clamped rather than rejected,
 * and encoding failures return an empty string instead of throwing.
 */
package cn.dordatec.htool.picture;

import cn.dordatec.htool.crypto.base64.Base64Utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;

import javax.imageio.ImageIO;

/**
 * 验证码图片生成工具类
 * 提供验证码随机生成、图片生成、Base64转换、输入校验等功能
 */
public class CaptchaUtils {

	private static final int DEFAULT_CODE_LENGTH = 4;
	private static final int DEFAULT_WIDTH = 120;
	private static final int DEFAULT_HEIGHT = 40;

	private static final int MIN_CODE_LENGTH = 3;
	private static final int MAX_CODE_LENGTH = 8;
	private static final int MIN_WIDTH = 60;
	private static final int MIN_HEIGHT = 24;

	private static final int DEFAULT_LINE_COUNT = 8;
	private static final int DEFAULT_NOISE_COUNT = 60;
	private static final int DEFAULT_FONT_SIZE = 28;

	private static final String DEFAULT_IMAGE_TYPE = "png";
	private static final String EMPTY = "";

	private static final char[] CODE_CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz".toCharArray();

	/**
	 * Shared by all calls and threads; SecureRandom is thread-safe, so concurrent generation needs
	 * no locking.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * <b>方法描述：</b>生成默认长度的验证码<br>
	 * 默认长度为4，字符集不包含易混淆字符
	 * 
	 * @return 验证码字符串
	 */
	public static String generateCode() {
		return generateCode(DEFAULT_CODE_LENGTH);
	}

	/**
	 * <b>方法描述：</b>生成指定长度的验证码<br>
	 * 
	 * @param length 验证码长度
	 * @return 验证码字符串
	 */
	public static String generateCode(int length) {
		// Clamped to 3..8, so 0 yields a 3-character code and 20 yields 8.
		length = normalizeCodeLength(length);
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// nextInt(55) picks each index 0..54 with equal chance.
			sb.append(CODE_CHARS[RANDOM.nextInt(CODE_CHARS.length)]);
		}
		return sb.toString();
	}

	/**
	 * <b>方法描述：</b>生成默认大小的验证码图片<br>
	 * 默认图片大小为 120 * 40
	 * 
	 * @param code 验证码文本
	 * @return 验证码图片
	 */
	public static BufferedImage createImage(String code) {
		return createImage(code, DEFAULT_WIDTH, DEFAULT_HEIGHT);
	}

	/**
	 * <b>方法描述：</b>生成指定大小的验证码图片<br>
	 * 
	 * @param code 验证码文本
	 * @param width 图片宽度
	 * @param height 图片高度
	 * @return 验证码图片
	 */
	public static BufferedImage createImage(String code, int width, int height) {
		// A null code draws a background with noise but no characters.
		if (code == null) {
			code = EMPTY;
		}

		// Only lower bounds apply: 30x10 becomes 60x24, while large sizes pass through.
		width = Math.max(width, MIN_WIDTH);
		height = Math.max(height, MIN_HEIGHT);

		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try {
			enableQuality(g);

			// Near-white 245-255 keeps the dark text (20-160) readable.
			Color bgColor = getRandColor(245, 255);
			g.setColor(bgColor);
			g.fillRect(0, 0, width, height);

			g.setColor(new Color(220, 220, 220));
			// drawRect covers width+1 pixels, so the -1 keeps the right and bottom edges inside
			// the image.
			g.drawRect(0, 0, width - 1, height - 1);

			// Text is drawn last so no line or dot covers it.
			drawLines(g, width, height);
			drawNoise(g, width, height);
			drawChars(g, code, width, height);
			return image;
		} finally {
			// Releases the graphics context; the returned image stays usable.
			g.dispose();
		}
	}

	/**
	 * <b>方法描述：</b>生成默认大小的验证码图片Base64字符串<br>
	 * 格式示例：data:image/png;base64,xxxxx
	 * 
	 * @param code 验证码文本
	 * @return Base64字符串
	 */
	public static String toBase64(String code) {
		return toBase64(code, DEFAULT_WIDTH, DEFAULT_HEIGHT);
	}

	/**
	 * <b>方法描述：</b>生成指定大小的验证码图片Base64字符串<br>
	 * 格式示例：data:image/png;base64,xxxxx
	 * 
	 * @param code 验证码文本
	 * @param width 图片宽度
	 * @param height 图片高度
	 * @return Base64字符串
	 */
	public static String toBase64(String code, int width, int height) {
		BufferedImage image = createImage(code, width, height);
		return toBase64(image, DEFAULT_IMAGE_TYPE);
	}

	/**
	 * <b>方法描述：</b>将图片转换为指定格式的Base64字符串<br>
	 * 格式示例：data:image/png;base64,xxxxx
	 * 
	 * @param bufferedImage 图片对象
	 * @param imageType 图片类型
	 * @return Base64字符串
	 */
	public static String toBase64(BufferedImage bufferedImage, String imageType) {
		if (bufferedImage == null) {
			return EMPTY;
		}

		// Unknown or blank types fall back to png.
		String type = normalizeImageType(imageType);
		try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			ImageIO.write(bufferedImage, type, out);
			// The MIME part comes from the same normalized type, so the data URI prefix matches
			// the bytes written.
			return "data:" + getMimeTypeByImageType(type) + ";base64," + Base64Utils.encode(out.toByteArray());
		} catch (Exception e) {
			return EMPTY;
		}
	}

	/**
	 * <b>方法描述：</b>校验验证码，默认忽略大小写<br>
	 * 
	 * @param code 原验证码
	 * @param inputCode 用户输入验证码
	 * @return true表示校验通过
	 */
	public static boolean validate(String code, String inputCode) {
		return validate(code, inputCode, true);
	}

	/**
	 * <b>方法描述：</b>校验验证码<br>
	 * 
	 * @param code 原验证码
	 * @param inputCode 用户输入验证码
	 * @param ignoreCase 是否忽略大小写
	 * @return true表示校验通过
	 */
	public static boolean validate(String code, String inputCode, boolean ignoreCase) {
		// A blank expected code never matches, even against blank input.
		if (isBlank(code) || isBlank(inputCode)) {
			return false;
		}

		if (ignoreCase) {
			// Only the user's input is trimmed; the expected code is compared as given.
			return code.equalsIgnoreCase(inputCode.trim());
		}
		return code.equals(inputCode.trim());
	}

	/**
	 * <b>方法描述：</b>绘制验证码文本<br>
	 * 
	 * @param g 画笔对象
	 * @param code 验证码文本
	 * @param width 图片宽度
	 * @param height 图片高度
	 */
	private static void drawChars(Graphics2D g, String code, int width, int height) {
		int length = code.length();
		if (length == 0) {
			return;
		}

		int fontSize = Math.min(DEFAULT_FONT_SIZE, height - 8);
		Font font = new Font("SansSerif", Font.BOLD | Font.ITALIC, Math.max(fontSize, 18));
		g.setFont(font);

		// Each character gets an equal slot, e.g. 120 / 4 = 30 pixels.
		int charWidth = width / length;
		for (int i = 0; i < length; i++) {
			g.setColor(getRandColor(20, 160));
			// A random whole-degree tilt from -15 to 15, converted to radians.
			double theta = (RANDOM.nextInt(31) - 15) * Math.PI / 180;

			// A copy per character keeps each rotation from piling onto the next one.
			Graphics2D g2 = (Graphics2D) g.create();
			try {
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

				// For slot 1 of width 30: 30 + max(4, 5) = 35.
				int x = i * charWidth + Math.max(4, charWidth / 6);
				// Baseline for height 40 and font 28: 20 + 14 - 4 = 30.
				int y = height / 2 + fontSize / 2 - 4;

				// Rotates around a point near the middle of the glyph, so it tilts in place
				// instead of swinging away.
				g2.rotate(theta, x + charWidth / 2.0, y - fontSize / 2.0);
				g2.drawString(String.valueOf(code.charAt(i)), x, y);
			} finally {
				g2.dispose();
			}
		}
	}

	/**
	 * <b>方法描述：</b>绘制干扰线<br>
	 * 
	 * @param g 画笔对象
	 * @param width 图片宽度
	 * @param height 图片高度
	 */
	private static void drawLines(Graphics2D g, int width, int height) {
		// Each line joins two random points inside the image.
		for (int i = 0; i < DEFAULT_LINE_COUNT; i++) {
			g.setColor(getRandColor(120, 220));
			int x1 = RANDOM.nextInt(width);
			int y1 = RANDOM.nextInt(height);
			int x2 = RANDOM.nextInt(width);
			int y2 = RANDOM.nextInt(height);
			g.drawLine(x1, y1, x2, y2);
		}
	}

	/**
	 * <b>方法描述：</b>绘制干扰点<br>
	 * 
	 * @param g 画笔对象
	 * @param width 图片宽度
	 * @param height 图片高度
	 */
	private static void drawNoise(Graphics2D g, int width, int height) {
		for (int i = 0; i < DEFAULT_NOISE_COUNT; i++) {
			g.setColor(getRandColor(150, 255));
			int x = RANDOM.nextInt(width);
			int y = RANDOM.nextInt(height);
			// A line from a point to itself draws a single pixel.
			g.drawLine(x, y, x, y);
		}
	}

	/**
	 * <b>方法描述：</b>获取指定范围内的随机颜色<br>
	 * 
	 * @param min 最小值
	 * @param max 最大值
	 * @return 随机颜色
	 */
	private static Color getRandColor(int min, int max) {
		// Clamps to 0..255 and swaps inverted bounds; bound is inclusive, so 245..255 gives bound
		// 11 and values 245 to 255.
		min = Math.max(min, 0);
		max = Math.min(max, 255);

		if (min > max) {
			int temp = min;
			min = max;
			max = temp;
		}

		int bound = max - min + 1;
		int r = min + RANDOM.nextInt(bound);
		int g = min + RANDOM.nextInt(bound);
		int b = min + RANDOM.nextInt(bound);
		return new Color(r, g, b);
	}

	/**
	 * <b>方法描述：</b>开启高质量渲染<br>
	 * 
	 * @param g 画笔对象
	 */
	private static void enableQuality(Graphics2D g) {
		// These hints favour output quality over speed.
		g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}

	/**
	 * <b>方法描述：</b>规范化验证码长度<br>
	 * 
	 * @param length 原始长度
	 * @return 规范化后的长度
	 */
	private static int normalizeCodeLength(int length) {
		if (length < MIN_CODE_LENGTH) {
			return MIN_CODE_LENGTH;
		}
		if (length > MAX_CODE_LENGTH) {
			return MAX_CODE_LENGTH;
		}
		return length;
	}

	/**
	 * <b>方法描述：</b>规范化图片类型<br>
	 * 
	 * @param imageType 图片类型
	 * @return 规范化后的图片类型
	 */
	private static String normalizeImageType(String imageType) {
		if (isBlank(imageType)) {
			return DEFAULT_IMAGE_TYPE;
		}

		// Case and surrounding spaces are ignored, so " JPEG " becomes "jpg".
		String type = imageType.trim().toLowerCase();
		if ("jpeg".equals(type)) {
			return "jpg";
		}
		if ("jpg".equals(type) || "png".equals(type) || "gif".equals(type) || "bmp".equals(type)) {
			return type;
		}
		return DEFAULT_IMAGE_TYPE;
	}

	/**
	 * <b>方法描述：</b>根据图片类型获取MIME类型<br>
	 * 
	 * @param imageType 图片类型
	 * @return MIME类型
	 */
	private static String getMimeTypeByImageType(String imageType) {
		// Normalizes again so raw input also works; anything unknown maps to image/png.
		String type = normalizeImageType(imageType);
		if ("jpg".equals(type)) {
			return "image/jpeg";
		}
		if ("gif".equals(type)) {
			return "image/gif";
		}
		if ("bmp".equals(type)) {
			return "image/bmp";
		}
		return "image/png";
	}

	/**
	 * <b>方法描述：</b>判断字符串为null或空格字符串<br>
	 * 
	 * @param str 字符串
	 * @return true表示为空
	 */
	private static boolean isBlank(String str) {
		// Whitespace-only strings count as blank.
		return str == null || str.trim().length() == 0;
	}
}
