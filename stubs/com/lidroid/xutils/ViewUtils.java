/*
 * Stand-in for xUtils 2 ViewUtils: sets the @ViewInject(id) fields of an object to the views of those ids
 * and makes each @OnClick(id) method "public void x(View)" the click listener of that view. Fields and
 * methods may be private and their class a private inner class. The target's own class and its
 * superclasses outside android.* and java.* are scanned.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	private interface ViewFinder {
		View find(int id);
	}

	public static void inject(final Activity activity) {
		inject(activity, new ViewFinder() {
			@Override
			public View find(int id) {
				return activity.findViewById(id);
			}
		});
	}

	public static void inject(Object handler, final View view) {
		inject(handler, new ViewFinder() {
			@Override
			public View find(int id) {
				return view.findViewById(id);
			}
		});
	}

	private static void inject(final Object target, ViewFinder finder) {
		for (Class<?> cls = target.getClass(); cls != null && !isFramework(cls); cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View v = finder.find(inject.value());
				if (v != null) {
					try {
						field.setAccessible(true);
						field.set(target, v);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			for (final Method method : cls.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick == null) {
					continue;
				}
				View v = finder.find(onClick.value());
				if (v == null) {
					continue;
				}
				method.setAccessible(true);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clicked) {
						try {
							method.invoke(target, clicked);
						} catch (IllegalAccessException e) {
							throw new IllegalStateException(e);
						} catch (InvocationTargetException e) {
							Throwable cause = e.getCause();
							if (cause instanceof RuntimeException) {
								throw (RuntimeException) cause;
							}
							if (cause instanceof Error) {
								throw (Error) cause;
							}
							throw new IllegalStateException(cause);
						}
					}
				});
			}
		}
	}

	private static boolean isFramework(Class<?> cls) {
		String name = cls.getName();
		return name.startsWith("android.") || name.startsWith("java.");
	}
}
