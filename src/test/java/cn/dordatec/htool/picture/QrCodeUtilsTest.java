/*
 * Tests QrCodeUtils round trips. Text encoded into an image decodes back unchanged, including
 * through a file path and a Base64 data URI. A logo placed at the centre keeps its pixels while
 * the code stays readable.
 */
package cn.dordatec.htool.picture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QrCodeUtilsTest {

	/**
	 * Mixes a URL with Chinese characters so the round trip also checks non-ASCII text.
	 */
	private static final String TEXT = "https://example.com/htool?q=二维码";

	@Test
	void createThenDecodeGivesTextBack() throws Exception {
		BufferedImage image = QrCodeUtils.create(TEXT, 200, 200);
		assertEquals(200, image.getWidth());
		assertEquals(TEXT, QrCodeUtils.decode(image));
		// Blank text gives null from create, and null text gives an empty string from toBase64.
		assertNull(QrCodeUtils.create(" ", 200, 200));
		assertEquals("", QrCodeUtils.toBase64(null, 200, 200));
	}

	@Test
	void logoKeepsItsColourAndCodeStillDecodes() throws Exception {
		BufferedImage logo = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = logo.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 60, 40);
		g.dispose();

		BufferedImage image = QrCodeUtils.createWithLogo(TEXT, 300, 300, logo, 0, 0);
		// The centre pixel (150,150) of the 300 by 300 image falls inside the logo, so it stays
		// red.
		assertEquals(Color.RED.getRGB(), image.getRGB(150, 150));
		assertEquals(TEXT, QrCodeUtils.decode(image));
	}

	@Test
	void writeToFileAndBase64DecodeBack(@TempDir Path dir) throws Exception {
		// The sub directory does not exist yet, so writeToFile has to create missing parent
		// directories.
		String file = dir.resolve("sub/qr.png").toString();
		QrCodeUtils.writeToFile(TEXT, 200, 200, file);
		assertEquals(TEXT, QrCodeUtils.decode(file));

		// Reuses the data-URI decoder from CaptchaUtilsTest.
		assertEquals(TEXT, QrCodeUtils.decode(CaptchaUtilsTest.readDataUri(QrCodeUtils.toBase64(TEXT, 200, 200))));
	}
}
