/*
 * Finds enum constants of a given class by exact name, by case-insensitive name, or by a value
 * read through a getter the caller supplies. It also lists a class's names, its constants, or the
 * values read from them. Each lookup scans getEnumConstants in declaration order and returns the
 * first match, so when several constants match, the earliest declared one wins. A null class, a
 * blank name or a null getter returns null, or the default in the overloads that take one. The
 * list methods return Collections.emptyList in those cases.
 */
package cn.dordatec.htool.core.enums;

import cn.dordatec.htool.core.string.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * 枚举工具类
 */
public class Enums {

	/**
	 * 根据枚举 name 判断枚举是否存在
	 */
	public static <E extends Enum<E>> boolean contains(Class<E> enumClass, String name) {
		return getEnum(enumClass, name) != null;
	}


	/**
	 * 根据枚举 name 忽略大小写判断枚举是否存在
	 */
	public static <E extends Enum<E>> boolean containsIgnoreCase(Class<E> enumClass, String name) {
		return getEnumIgnoreCase(enumClass, name) != null;
	}


	/**
	 * 根据枚举 name 获取枚举常量，不存在返回 null
	 */
	public static <E extends Enum<E>> E getEnum(Class<E> enumClass, String name) {
		// A name that StringUtils.isBlank rejects returns null before any scan.
		if (enumClass == null || StringUtils.isBlank(name)) {
			return null;
		}

		E[] enums = enumClass.getEnumConstants();
		if (enums == null || enums.length == 0) {
			return null;
		}

		for (E item : enums) {
			// Unlike Enum.valueOf, an unknown name gives null instead of an exception.
			if (item.name().equals(name)) {
				return item;
			}
		}

		return null;
	}


	/**
	 * 根据枚举 name 获取枚举常量，不存在返回默认值
	 */
	public static <E extends Enum<E>> E getEnum(Class<E> enumClass, String name, E defaultValue) {
		E result = getEnum(enumClass, name);
		// The default is also returned for a null class or a blank name.
		return result == null ? defaultValue : result;
	}


	/**
	 * 根据枚举 name 忽略大小写获取枚举常量，不存在返回 null
	 */
	public static <E extends Enum<E>> E getEnumIgnoreCase(Class<E> enumClass, String name) {
		if (enumClass == null || StringUtils.isBlank(name)) {
			return null;
		}

		E[] enums = enumClass.getEnumConstants();
		if (enums == null || enums.length == 0) {
			return null;
		}

		for (E item : enums) {
			// If constants differ only in case, such as Red and RED, the name red returns
			// whichever one is declared first.
			if (item.name().equalsIgnoreCase(name)) {
				return item;
			}
		}

		return null;
	}


	/**
	 * 根据枚举 name 忽略大小写获取枚举常量，不存在返回默认值
	 */
	public static <E extends Enum<E>> E getEnumIgnoreCase(Class<E> enumClass, String name, E defaultValue) {
		E result = getEnumIgnoreCase(enumClass, name);
		return result == null ? defaultValue : result;
	}


	/**
	 * 根据枚举中的某个属性值获取枚举常量，不存在返回 null
	 */
	public static <E extends Enum<E>, V> E getByValue(Class<E> enumClass, Function<E, V> valueGetter, V value) {
		if (enumClass == null || valueGetter == null) {
			return null;
		}

		E[] enums = enumClass.getEnumConstants();
		if (enums == null || enums.length == 0) {
			return null;
		}

		for (E item : enums) {
			V itemValue = valueGetter.apply(item);
			// A null value matches the first constant whose getter returns null.
			if (itemValue == null && value == null) {
				return item;
			}
			// Matching uses itemValue.equals(value), so an Integer code 1 does not match a Long 1.
			if (itemValue != null && itemValue.equals(value)) {
				return item;
			}
		}

		return null;
	}


	/**
	 * 根据枚举中的某个属性值获取枚举常量，不存在返回默认值
	 */
	public static <E extends Enum<E>, V> E getByValue(Class<E> enumClass, Function<E, V> valueGetter, V value, E defaultValue) {
		E result = getByValue(enumClass, valueGetter, value);
		// The default is also returned when the class or the getter is null.
		return result == null ? defaultValue : result;
	}


	/**
	 * 根据枚举中的某个属性值判断枚举是否存在
	 */
	public static <E extends Enum<E>, V> boolean containsValue(Class<E> enumClass, Function<E, V> valueGetter, V value) {
		return getByValue(enumClass, valueGetter, value) != null;
	}


	/**
	 * 获取枚举的 name 列表
	 */
	public static <E extends Enum<E>> List<String> getNames(Class<E> enumClass) {
		if (enumClass == null) {
			// The empty list returned here cannot be modified, while non-empty results are new
			// ArrayLists.
			return Collections.emptyList();
		}

		E[] enums = enumClass.getEnumConstants();
		if (enums == null || enums.length == 0) {
			return Collections.emptyList();
		}

		List<String> result = new ArrayList<>(enums.length);
		for (E item : enums) {
			result.add(item.name());
		}
		return result;
	}


	/**
	 * 获取枚举的 values 列表
	 */
	public static <E extends Enum<E>> List<E> getValues(Class<E> enumClass) {
		if (enumClass == null) {
			return Collections.emptyList();
		}

		E[] enums = enumClass.getEnumConstants();
		if (enums == null || enums.length == 0) {
			return Collections.emptyList();
		}

		List<E> result = new ArrayList<>(enums.length);
		// A fresh list, so changes to it never touch the enum's own constants.
		Collections.addAll(result, enums);
		return result;
	}


	/**
	 * 根据枚举中的某个属性 get 方法获取属性值列表
	 */
	public static <E extends Enum<E>, V> List<V> getValueList(Class<E> enumClass, Function<E, V> valueGetter) {
		if (enumClass == null || valueGetter == null) {
			return Collections.emptyList();
		}

		E[] enums = enumClass.getEnumConstants();
		if (enums == null || enums.length == 0) {
			return Collections.emptyList();
		}

		List<V> result = new ArrayList<>(enums.length);
		for (E item : enums) {
			// Null and repeated values are kept, so the result has one entry per constant, in
			// declaration order.
			result.add(valueGetter.apply(item));
		}
		return result;
	}
}
