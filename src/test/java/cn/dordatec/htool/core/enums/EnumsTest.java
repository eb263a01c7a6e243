/*
 * Tests Enums lookups against a two-constant enum whose code field supplies the value for the
 * value-based lookups. Name lookups are exact unless the IgnoreCase variant is used, and overloads
 * with a trailing default return that default when nothing matches.
 */
package cn.dordatec.htool.core.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class EnumsTest {

	/**
	 * Each constant carries a one-letter code, read through getCode as the value extractor.
	 */
	enum Color {
		RED("r"), GREEN("g");

		private final String code;

		Color(String code) {
			this.code = code;
		}

		String getCode() {
			return code;
		}
	}

	@Test
	void looksUpByNameIgnoringCaseAndByValue() {
		assertEquals(Color.RED, Enums.getEnum(Color.class, "RED"));
		// Plain getEnum matches the constant name exactly, so lowercase input misses and gives
		// null.
		assertNull(Enums.getEnum(Color.class, "red"));
		assertEquals(Color.GREEN, Enums.getEnum(Color.class, "blue", Color.GREEN));
		assertEquals(Color.RED, Enums.getEnumIgnoreCase(Color.class, "red"));
		assertTrue(Enums.containsIgnoreCase(Color.class, "Green"));
		assertFalse(Enums.contains(Color.class, "Green"));
		assertEquals(Color.GREEN, Enums.getByValue(Color.class, Color::getCode, "g"));
		assertEquals(Color.RED, Enums.getByValue(Color.class, Color::getCode, "x", Color.RED));
		// A null value matches no constant's code, so containsValue is false.
		assertFalse(Enums.containsValue(Color.class, Color::getCode, null));
		// Names, constants and extracted values all come back in declaration order.
		assertEquals(Arrays.asList("RED", "GREEN"), Enums.getNames(Color.class));
		assertEquals(Arrays.asList(Color.RED, Color.GREEN), Enums.getValues(Color.class));
		assertEquals(Arrays.asList("r", "g"), Enums.getValueList(Color.class, Color::getCode));
	}

	@Test
	void blankNameFindsNothing() {
		// Blank or null names return null, or the supplied default, instead of throwing.
		assertNull(Enums.getEnum(Color.class, " "));
		assertNull(Enums.getEnumIgnoreCase(Color.class, null));
		assertEquals(Color.RED, Enums.getEnumIgnoreCase(Color.class, "", Color.RED));
	}
}
