/*
 * Reflection helpers: walks the declared fields up a class hierarchy through a callback that can
 * stop the walk, and classifies classes as simple value types.
 */
package cn.obdebex.framework.common.util;

import java.lang.reflect.Field;

/**
 * 反射工具
 */
public class ReflectUtils {

	/**
	 * 字段处理回调, 返回 false 停止遍历
	 */
	public interface LoopClassFieldDeal {
		boolean deal(Field field);
	}

	/**
	 * 从 clazz 起向上遍历到 Object 之前的所有声明字段
	 */
	public static void loopClassField(Class<?> clazz, LoopClassFieldDeal deal) {
		// Subclass fields come first, then each superclass's fields; Object is never visited, and
		// a false from the callback ends the whole walk, not just the current class.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!deal.deal(field)) {
					return;
				}
			}
		}
	}

	/**
	 * 基本类型: 原始类型及其包装类、数字、字符串
	 */
	public static boolean isBaseType(Class<?> clazz) {
		return clazz.isPrimitive() || CharSequence.class.isAssignableFrom(clazz)
				|| Number.class.isAssignableFrom(clazz) || clazz == Boolean.class
				|| clazz == Character.class;
	}

	public static boolean isBaseType(Object obj) {
		return obj != null && isBaseType(obj.getClass());
	}

	/**
	 * parent 是否为 clazz 自身或其父类/接口
	 */
	public static boolean isParent(Class<?> clazz, Class<?> parent) {
		return parent.isAssignableFrom(clazz);
	}
}
