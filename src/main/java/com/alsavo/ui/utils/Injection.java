/*
 * Binds each annotated field declared on the target's own class to the view under a root, looking
 * up the field name as an id resource in the root context's package. init(Activity) roots the
 * search at the window's decor view.
 */
package com.alsavo.ui.utils;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Binds each @InjectByName field to the view whose id name equals the field name.
 */
public class Injection {
	public static void init(Activity activity) {
		init(activity, activity.getWindow().getDecorView());
	}

	public static void init(Object target, View root) {
		bind(target, target.getClass(), root);
	}

	private static void bind(Object target, Class<?> clazz, View root) {
		String pkg = root.getContext().getPackageName();
		for (Field field : clazz.getDeclaredFields()) {
			if (!field.isAnnotationPresent(InjectByName.class)) {
				continue;
			}
			// Zero means no id resource has this name, so the field keeps its value; superclass
			// fields are never scanned.
			int id = root.getResources().getIdentifier(field.getName(), "id", pkg);
			if (id == 0) {
				continue;
			}
			try {
				field.setAccessible(true);
				field.set(target, root.findViewById(id));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(field.getName(), e);
			}
		}
	}
}
