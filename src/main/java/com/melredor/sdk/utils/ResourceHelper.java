/*
 * Resolves Android resource ids from dotted names such as "R.drawable.icon", where the second part
 * is the resource type and the third the entry name. getIdentifier asks Resources for the app's
 * own package, while getResource and getResouceArray read the matching static field of the
 * package's R class by reflection, which also reaches int[] arrays. Names without three parts, or
 * matching nothing, give 0 or an empty array.
 */
package com.melredor.sdk.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceHelper {

	public static int getIdentifier(final Context context, final String name) {
		int resId = 0;
		if (name != null) {
			// The limit of 3 keeps further dots in the name: "R.string.a.b" gives type "string"
			// and name "a.b".
			final String[] res = name.split("\\.", 3);
			if (res.length == 3) {
				return context.getResources().getIdentifier(res[2], res[1], context.getPackageName());

			}
		}
		return resId;
	}

	public static int[] getResouceArray(final Context context, final String name) {
		int[] ret = new int[]{};
		// Unlike getIdentifier, name is not null-checked here or in getResource.
		final String[] param = name.split("\\.", 3);
		if (param.length == 3) {
			final Object rs = getResourceId(context, param[2], param[1]);
			ret = rs == null ? new int[]{} : (int[]) rs;
		}
		return ret;
	}

	public static int getResource(final Context context, final String name) {
		int ret = 0;
		final String[] param = name.split("\\.", 3);
		if (param.length == 3) {
			final Object rs = getResourceId(context, param[2], param[1]);
			ret = rs == null ? 0 : (Integer) rs;
		}
		return ret;
	}

	private static Object getResourceId(final Context context, final String name, final String type) {
		Object id = null;
		final String R_classname = context.getPackageName() + ".R";
		try {
			final Class<?> cls = Class.forName(R_classname);

			final Class<?>[] childClass = cls.getClasses();
			for (final Class<?> localClass : childClass) {
				final String className = localClass.getSimpleName();
				if (className.equals(type)) {
					final Field[] f = localClass.getFields();
					for (final Field rf : f) {
						if (rf.getName().equals(name)) {
							id = rf.get(null);
							break;
						}
					}
					// Stops after the first nested class with the matching simple name, whether or
					// not its field was found.
					break;
				}
			}

		} catch (final Exception e) {
			e.printStackTrace();
		}
		return id;
	}
}
