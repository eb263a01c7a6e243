/*
 * Turns text into QR code images with ZXing, can lay a centered logo over them, and reads QR codes
 * back into text. Every generating path ends in the full create method, which clamps the size,
 * builds the encode hints and renders the bit matrix in the chosen colors; the logo variant
 * renders at error correction level H and then paints over the middle. Results go either to a
 * file, whose format comes from its extension, or to a data URI whose MIME type matches the
 * normalized image type. File and stream inputs are passed to the BufferedImage decoder, which
 * binarizes the picture and limits the reader to QR codes. Only constant defaults are shared, so
 * calls need no particular order.
 */
package cn.dordatec.htool.picture;

import cn.dordatec.htool.crypto.base64.Base64Utils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.client.j2se.MatrixToImageConfig;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * 二维码图片处理工具类
 * 提供二维码生成、Logo嵌入、写入文件、解析、Base64转换等功能
 */
public class QrCodeUtils {

	/**
	 * Used when the caller passes a blank charset, and always used as the decode hint.
	 */
	private static final String DEFAULT_CHARSET = "UTF-8";
	private static final String DEFAULT_IMAGE_TYPE = "png";

	/**
	 * Passed to ZXing as the quiet-zone margin hint, in modules rather than pixels.
	 */
	private static final int DEFAULT_MARGIN = 1;
	/**
	 * A requested width or height below this is raised to it, so 20x20 becomes 50x50.
	 */
	private static final int MIN_QR_SIZE = 50;
	/**
	 * Together with the divisor, the logo cap is the QR side divided by 5, but never below 30: a
	 * 200px code caps at 40, and a 100px code caps at max(30, 20) = 30.
	 */
	private static final int MIN_LOGO_SIZE = 30;
	private static final int DEFAULT_LOGO_DIVISOR = 5;
	/**
	 * Pixels of white padding on each side of the logo; the rounded background and the gray
	 * outline both use it.
	 */
	private static final int DEFAULT_LOGO_BORDER = 6;

	/**
	 * Returned by decode and toBase64 in place of null when the input is missing or a step fails.
	 */
	private static final String EMPTY = "";

	/**
	 * <b>方法描述：</b>生成默认配置的二维码<br>
	 * 默认字符集 UTF-8，纠错级别 M，二维码颜色黑色，背景色白色
	 * 
	 * @param content 文本内容
	 * @param width 二维码宽度
	 * @param height 二维码高度
	 * @return 二维码图片
	 * @throws WriterException WriterException
	 */
	public static BufferedImage create(String content, int width, int height) throws WriterException {
		return create(content, width, height, DEFAULT_MARGIN, DEFAULT_CHARSET, ErrorCorrectionLevel.M, Color.BLACK, Color.WHITE);
	}

	/**
	 * <b>方法描述：</b>生成二维码<br>
	 * 
	 * @param content 文本内容
	 * @param width 二维码宽度
	 * @param height 二维码高度
	 * @param margin 边距
	 * @param charset 字符编码
	 * @param errorCorrectionLevel 纠错级别
	 * @param qrColor 二维码颜色
	 * @param bgColor 背景色
	 * @return 二维码图片
	 * @throws WriterException WriterException
	 */
	public static BufferedImage create(String content, int width, int height, int margin, String charset,
			ErrorCorrectionLevel errorCorrectionLevel, Color qrColor, Color bgColor) throws WriterException {
		// Blank content gives null rather than an exception, so the file writers then write
		// nothing and the Base64 methods return EMPTY.
		if (isBlank(content)) {
			return null;
		}

		width = Math.max(width, MIN_QR_SIZE);
		height = Math.max(height, MIN_QR_SIZE);

		Map<EncodeHintType, Object> hints = createEncodeHints(charset, margin, errorCorrectionLevel);
		BitMatrix bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);

		// A null color falls back to black on white; getRGB supplies the ARGB ints that
		// MatrixToImageConfig expects.
		MatrixToImageConfig config = new MatrixToImageConfig(normalizeColor(qrColor, Color.BLACK).getRGB(), normalizeColor(bgColor, Color.WHITE).getRGB());
		return MatrixToImageWriter.toBufferedImage(bitMatrix, config);
	}

	/**
	 * <b>方法描述：</b>生成带Logo的二维码<br>
	 * 
	 * @param content 文本内容
	 * @param width 二维码宽度
	 * @param height 二维码高度
	 * @param logo Logo图片
	 * @param logoWidth Logo宽度，小于等于0时自动计算
	 * @param logoHeight Logo高度，小于等于0时自动计算
	 * @return 带Logo的二维码图片
	 * @throws WriterException WriterException
	 */
	public static BufferedImage createWithLogo(String content, int width, int height, BufferedImage logo, int logoWidth, int logoHeight) throws WriterException {
		// 带Logo时使用较高纠错级别，避免遮挡导致无法识别
		BufferedImage qrCode = create(content, width, height, DEFAULT_MARGIN, DEFAULT_CHARSET, ErrorCorrectionLevel.H, Color.BLACK, Color.WHITE);
		// A null code means the content was blank; a null logo yields a plain code that still uses
		// level H.
		if (qrCode == null || logo == null) {
			return qrCode;
		}

		// Sizes come from the rendered image rather than the requested width and height.
		int[] size = calcLogoSize(qrCode.getWidth(), qrCode.getHeight(), logo.getWidth(), logo.getHeight(), logoWidth, logoHeight);
		int targetLogoWidth = size[0];
		int targetLogoHeight = size[1];

		// Integer centering: a 300px code with a 60px logo puts the logo at x = 120.
		int x = (qrCode.getWidth() - targetLogoWidth) / 2;
		int y = (qrCode.getHeight() - targetLogoHeight) / 2;

		// 黑白二维码为二值图，先绘制到 RGB 图片上，Logo 才能保留颜色
		BufferedImage image = new BufferedImage(qrCode.getWidth(), qrCode.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Drawing order matters: the code first, then the white pad that clears modules under the
		// logo, then the logo, then the outline on the pad edge.
		Graphics2D g = image.createGraphics();
		try {
			g.drawImage(qrCode, 0, 0, null);
			// The hints affect only what is drawn after this point, so the copied code keeps
			// default rendering while the pad, logo and outline are smoothed.
			enableQuality(g);

			// For a 60x60 logo at (120,120), the pad starts at (114,114) and is 72x72, with corner
			// arcs of 16.
			RoundRectangle2D.Float bg = new RoundRectangle2D.Float(x - DEFAULT_LOGO_BORDER, y - DEFAULT_LOGO_BORDER, targetLogoWidth + DEFAULT_LOGO_BORDER * 2, targetLogoHeight + DEFAULT_LOGO_BORDER * 2, 16, 16);
			g.setColor(Color.WHITE);
			g.fill(bg);

			Image scaledLogo = logo.getScaledInstance(targetLogoWidth, targetLogoHeight, Image.SCALE_SMOOTH);
			g.drawImage(scaledLogo, x, y, targetLogoWidth, targetLogoHeight, null);

			// A 2px light gray outline with the same geometry as the pad.
			g.setStroke(new BasicStroke(2f));
			g.setColor(new Color(220, 220, 220));
			g.drawRoundRect(x - DEFAULT_LOGO_BORDER, y - DEFAULT_LOGO_BORDER, targetLogoWidth + DEFAULT_LOGO_BORDER * 2, targetLogoHeight + DEFAULT_LOGO_BORDER * 2, 16, 16);
		} finally {
			// Releases the graphics context even if a drawing step throws.
			g.dispose();
		}

		return image;
	}

	/**
	 * <b>方法描述：</b>生成带Logo的二维码<br>
	 * 
	 * @param content 文本内容
	 * @param width 二维码宽度
	 * @param height 二维码高度
	 * @param logoPath Logo图片路径
	 * @param logoWidth Logo宽度，小于等于0时自动计算
	 * @param logoHeight Logo高度，小于等于0时自动计算
	 * @return 带Logo的二维码图片
	 * @throws WriterException WriterException
	 * @throws IOException IOException
	 */
	public static BufferedImage createWithLogo(String content, int width, int height, String logoPath, int logoWidth, int logoHeight) throws WriterException, IOException {
		// Without a logo path this falls back to the default create, which uses level M instead of
		// H.
		if (isBlank(logoPath)) {
			return create(content, width, height);
		}

		// ImageIO.read returns null when no reader recognizes the file, and the call below then
		// returns a plain code; a missing file throws instead.
		BufferedImage logo = ImageIO.read(new File(logoPath));
		return createWithLogo(content, width, height, logo, logoWidth, logoHeight);
	}

	/**
	 * <b>方法描述：</b>生成二维码并输出到文件<br>
	 * 图片类型根据文件扩展名推断，无扩展名默认 png
	 * 
	 * @param content 文本内容
	 * @param width 二维码宽度
	 * @param height 二维码高度
	 * @param imageFilePath 输出文件路径
	 * @throws WriterException WriterException
	 * @throws IOException IOException
	 */
	public static void writeToFile(String content, int width, int height, String imageFilePath) throws WriterException, IOException {
		// If the content is blank the image is null, and the next call returns without writing.
		BufferedImage image = create(content, width, height);
		writeToFile(image, imageFilePath);
	}

	/**
	 * <b>方法描述：</b>生成带Logo的二维码并输出到文件<br>
	 * 
	 * @param content 文本内容
	 * @param width 二维码宽度
	 * @param height 二维码高度
	 * @param imageFilePath 输出文件路径
	 * @param logoPath Logo图片路径
	 * @param logoWidth Logo宽度，小于等于0时自动计算
	 * @param logoHeight Logo高度，小于等于0时自动计算
	 * @throws WriterException WriterException
	 * @throws IOException IOException
	 */
	public static void writeToFile(String content, int width, int height, String imageFilePath, String logoPath, int logoWidth, int logoHeight) throws WriterException, IOException {
		BufferedImage image = createWithLogo(content, width, height, logoPath, logoWidth, logoHeight);
		writeToFile(image, imageFilePath);
	}

	/**
	 * <b>方法描述：</b>将二维码对象输出为文件<br>
	 * 
	 * @param bufferedImage 二维码对象
	 * @param imageFilePath 输出文件路径
	 * @throws IOException IOException
	 */
	public static void writeToFile(BufferedImage bufferedImage, String imageFilePath) throws IOException {
		// Returns silently rather than throwing on a null image or blank path.
		if (bufferedImage == null || isBlank(imageFilePath)) {
			return;
		}

		File file = new File(imageFilePath);
		File parent = file.getParentFile();

		// Creates missing parent directories; a bare file name has a null parent, so nothing is
		// created.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}

		// The format comes from the extension, so "out/qr.JPEG" is written as "jpg".
		ImageIO.write(bufferedImage, getImageType(imageFilePath), file);
	}

	/**
	 * <b>方法描述：</b>解析二维码文件
	 * 
	 * @param imageFilePath 二维码文件路径
	 * @return 二维码文字内容
	 * @throws IOException IOException
	 * @throws NotFoundException NotFoundException
	 */
	public static String decode(String imageFilePath) throws IOException, NotFoundException {
		// A blank path yields EMPTY instead of a file error.
		if (isBlank(imageFilePath)) {
			return EMPTY;
		}

		// An unrecognized image format reads as null, which the image decoder turns into EMPTY.
		BufferedImage image = ImageIO.read(new File(imageFilePath));
		return decode(image);
	}

	/**
	 * <b>方法描述：</b>解析二维码输入流
	 * 
	 * @param inputStream 二维码输入流
	 * @return 二维码文字内容
	 * @throws IOException IOException
	 * @throws NotFoundException NotFoundException
	 */
	public static String decode(InputStream inputStream) throws IOException, NotFoundException {
		if (inputStream == null) {
			return EMPTY;
		}

		// ImageIO.read does not close the given stream, so the caller keeps ownership of it and
		// must close it.
		BufferedImage image = ImageIO.read(inputStream);
		return decode(image);
	}

	/**
	 * <b>方法描述：</b>解析二维码图片
	 * 
	 * @param bufferedImage 二维码图片
	 * @return 二维码文字内容
	 * @throws NotFoundException NotFoundException
	 */
	public static String decode(BufferedImage bufferedImage) throws NotFoundException {
		if (bufferedImage == null) {
			return EMPTY;
		}

		// Luminance source, then hybrid binarizer, then bitmap: this is the pipeline ZXing's
		// reader expects.
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(bufferedImage)));
		// When no QR code is found, ZXing throws NotFoundException, which propagates to the
		// caller.
		Result result = new MultiFormatReader().decode(binaryBitmap, createDecodeHints());
		return result == null ? EMPTY : result.getText();
	}

	/**
	 * <b>方法描述：</b>生成二维码Base64字符串<br>
	 * 格式示例：data:image/png;base64,xxxxx
	 * 
	 * @param content 文本内容
	 * @param width 二维码宽度
	 * @param height 二维码高度
	 * @return Base64字符串
	 */
	public static String toBase64(String content, int width, int height) {
		// Every failure, including WriterException, collapses to EMPTY, so callers cannot tell
		// blank content from an encoding error.
		try {
			BufferedImage image = create(content, width, height);
			return toBase64(image, DEFAULT_IMAGE_TYPE);
		} catch (Exception e) {
			return EMPTY;
		}
	}

	/**
	 * <b>方法描述：</b>生成带Logo二维码Base64字符串<br>
	 * 格式示例：data:image/png;base64,xxxxx
	 * 
	 * @param content 文本内容
	 * @param width 二维码宽度
	 * @param height 二维码高度
	 * @param logo Logo图片
	 * @param logoWidth Logo宽度，小于等于0时自动计算
	 * @param logoHeight Logo高度，小于等于0时自动计算
	 * @return Base64字符串
	 */
	public static String toBase64(String content, int width, int height, BufferedImage logo, int logoWidth, int logoHeight) {
		try {
			// A null logo still produces a level H code without an overlay.
			BufferedImage image = createWithLogo(content, width, height, logo, logoWidth, logoHeight);
			return toBase64(image, DEFAULT_IMAGE_TYPE);
		} catch (Exception e) {
			return EMPTY;
		}
	}

	/**
	 * <b>方法描述：</b>生成带Logo二维码Base64字符串<br>
	 * 格式示例：data:image/png;base64,xxxxx
	 * 
	 * @param content 文本内容
	 * @param width 二维码宽度
	 * @param height 二维码高度
	 * @param logoPath Logo图片路径
	 * @param logoWidth Logo宽度，小于等于0时自动计算
	 * @param logoHeight Logo高度，小于等于0时自动计算
	 * @return Base64字符串
	 */
	public static String toBase64(String content, int width, int height, String logoPath, int logoWidth, int logoHeight) {
		try {
			// A missing or unreadable logo file throws IOException, which is caught here and gives
			// EMPTY.
			BufferedImage image = createWithLogo(content, width, height, logoPath, logoWidth, logoHeight);
			return toBase64(image, DEFAULT_IMAGE_TYPE);
		} catch (Exception e) {
			return EMPTY;
		}
	}

	/**
	 * <b>方法描述：</b>将二维码图片转换为指定格式的Base64字符串<br>
	 * 格式示例：data:image/png;base64,xxxxx
	 * 
	 * @param bufferedImage 二维码图片
	 * @param imageType 图片类型
	 * @return Base64字符串
	 */
	public static String toBase64(BufferedImage bufferedImage, String imageType) {
		if (bufferedImage == null) {
			return EMPTY;
		}

		// For example, "JPEG" becomes "jpg" and an unsupported "webp" becomes "png", so the
		// payload and the MIME prefix always agree.
		String type = normalizeImageType(imageType);
		try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			ImageIO.write(bufferedImage, type, out);
			// Produces "data:<mime>;base64,<payload>", with the MIME type taken from the
			// normalized type, so "jpg" gives "image/jpeg".
			return "data:" + getMimeTypeByImageType(type) + ";base64," + Base64Utils.encode(out.toByteArray());
		} catch (Exception e) {
			return EMPTY;
		}
	}

	/**
	 * <b>方法描述：</b>创建编码配置<br>
	 */
	private static Map<EncodeHintType, Object> createEncodeHints(String charset, int margin, ErrorCorrectionLevel errorCorrectionLevel) {
		Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
		// Null or out-of-range arguments are replaced: a blank charset becomes UTF-8, a negative
		// margin becomes 0, and a null level becomes M.
		hints.put(EncodeHintType.CHARACTER_SET, isBlank(charset) ? DEFAULT_CHARSET : charset);
		hints.put(EncodeHintType.MARGIN, Math.max(margin, 0));
		hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel == null ? ErrorCorrectionLevel.M : errorCorrectionLevel);
		return hints;
	}

	/**
	 * <b>方法描述：</b>创建解码配置<br>
	 */
	private static Map<DecodeHintType, Object> createDecodeHints() {
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, DEFAULT_CHARSET);
		// TRY_HARDER gives up speed for a more thorough search, and limiting the formats to QR
		// keeps other barcode readers out.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		return hints;
	}

	/**
	 * <b>方法描述：</b>计算Logo尺寸<br>
	 * 未指定宽高时按原图比例计算；最终尺寸上限为二维码边长的 1/5，且上限不小于 30
	 */
	private static int[] calcLogoSize(int qrWidth, int qrHeight, int logoSrcWidth, int logoSrcHeight, int logoWidth, int logoHeight) {
		// Caps are per axis, so a non-square code gets different width and height limits.
		int maxLogoWidth = Math.max(MIN_LOGO_SIZE, qrWidth / DEFAULT_LOGO_DIVISOR);
		int maxLogoHeight = Math.max(MIN_LOGO_SIZE, qrHeight / DEFAULT_LOGO_DIVISOR);

		int targetWidth;
		int targetHeight;

		// Both sizes given: used as is. One given: the other follows the source aspect ratio.
		// Neither given: the logo is fitted to the cap.
		if (logoWidth > 0 && logoHeight > 0) {
			targetWidth = logoWidth;
			targetHeight = logoHeight;
		} else if (logoWidth > 0) {
			targetWidth = logoWidth;
			// A 400x200 source with logoWidth 80 gives height round(80 * 200 / 400) = 40.
			targetHeight = (int) Math.round((double) targetWidth * logoSrcHeight / logoSrcWidth);
		} else if (logoHeight > 0) {
			targetHeight = logoHeight;
			targetWidth = (int) Math.round((double) targetHeight * logoSrcWidth / logoSrcHeight);
		} else {
			// This can enlarge small logos: a 20x20 source on a 300px code has cap 60, ratio 3,
			// and so becomes 60x60.
			double ratio = Math.min(maxLogoWidth / (double) logoSrcWidth, maxLogoHeight / (double) logoSrcHeight);
			targetWidth = Math.max(1, (int) Math.round(logoSrcWidth * ratio));
			targetHeight = Math.max(1, (int) Math.round(logoSrcHeight * ratio));
		}

		// The scale never exceeds 1, so requested sizes can only shrink, keeping their ratio:
		// 120x60 against a 60x60 cap gives scale 0.5 and a 60x30 logo.
		double scale = Math.min(1D, Math.min(maxLogoWidth / (double) targetWidth, maxLogoHeight / (double) targetHeight));
		targetWidth = Math.max(1, (int) Math.round(targetWidth * scale));
		targetHeight = Math.max(1, (int) Math.round(targetHeight * scale));

		return new int[] { targetWidth, targetHeight };
	}

	/**
	 * <b>方法描述：</b>开启高质量渲染<br>
	 */
	private static void enableQuality(Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
	}

	/**
	 * <b>方法描述：</b>根据文件路径获取图片类型<br>
	 */
	private static String getImageType(String imageFilePath) {
		// The search covers the whole path, so "a.b/qr" yields "b/qr", which matches nothing and
		// falls back to png.
		int index = imageFilePath.lastIndexOf('.');
		// A trailing dot, as in "qr.", also defaults to png.
		if (index < 0 || index == imageFilePath.length() - 1) {
			return DEFAULT_IMAGE_TYPE;
		}

		String imageType = imageFilePath.substring(index + 1).toLowerCase();
		if ("jpg".equals(imageType) || "jpeg".equals(imageType)) {
			return "jpg";
		}
		if ("gif".equals(imageType)) {
			return "gif";
		}
		if ("bmp".equals(imageType)) {
			return "bmp";
		}
		return DEFAULT_IMAGE_TYPE;
	}

	/**
	 * <b>方法描述：</b>规范化图片类型<br>
	 */
	private static String normalizeImageType(String imageType) {
		if (isBlank(imageType)) {
			return DEFAULT_IMAGE_TYPE;
		}

		// Unlike getImageType, this trims first, so " PNG " is accepted.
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
	 */
	private static String getMimeTypeByImageType(String imageType) {
		// Normalizes again so a raw, non-normalized type can be passed; anything unknown maps to
		// image/png.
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
	 * <b>方法描述：</b>对颜色进行空值兜底<br>
	 */
	private static Color normalizeColor(Color color, Color defaultColor) {
		return color == null ? defaultColor : color;
	}

	/**
	 * <b>方法描述：</b>判断字符串为null或空格字符串<br>
	 */
	private static boolean isBlank(String str) {
		// trim removes every character at or below a space, so tabs and newlines count as blank
		// too.
		return str == null || str.trim().length() == 0;
	}
}
