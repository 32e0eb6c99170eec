/*
 * Resolves Android resource ids from strings such as "R.layout.name", split at the first two dots
 * into kind and name. getIdentifier asks Resources.getIdentifier in the app's package. getResource
 * and getResouceArray instead reflect over the generated packageName.R class, find the nested
 * class whose simple name matches the kind and read the named static field. Lookups that find
 * nothing yield 0 or an empty array.
 */
package com.solnomex.utils;

import android.content.Context;

import java.lang.reflect.Field;

@SuppressWarnings("rawtypes")
public class ResourceHelper {
	private static Object getResourceValue(Context context, String field, String resourceKind) {
		String packageName = context.getPackageName();
		Class r = null;
		Object valueObject = null;
		try {
			//获得关心的R.java里所有的class
			r = Class.forName(packageName + ".R");
			Class[] classes = r.getClasses();
			Class desireClass = null;
			//遍历r.class中所有的内部类 
			for (int i = 0; i < classes.length; ++i) {
				//匹配资源类型对应的内部类
				if (classes[i].getSimpleName().equals(resourceKind)) {
					desireClass = classes[i];
					break;
				}
			}
			if (desireClass != null) {
				Field[] fs = desireClass.getFields();
				for(int j = 0; j < fs.length; ++j)
				{
					if(fs[j].getName().equals(field)){
						valueObject = fs[j].get(null);
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return valueObject;
	}
	public static int getIdentifier(Context context, String resourceStr) {
		int ret = 0;
		if(resourceStr != null){
			// The limit of 3 keeps later dots in the name; "R.id.btn" splits into R, id and btn,
			// and the first part is never checked.
			String[] temp_split = resourceStr.split("\\.", 3);
			if(temp_split.length == 3){
				// Resources.getIdentifier returns 0 when no resource of that kind and name exists.
				ret = context.getResources().getIdentifier(temp_split[2], temp_split[1], context.getPackageName());
			}
		}
		return ret;
	}
	public static int[] getResouceArray(Context context, String val) {
		String[] temp = val.split("\\.", 3);
		int[] retValue;
		if(temp.length == 3){
			// The field must hold an int[], as styleable arrays do; any other type fails this
			// cast.
			retValue = (int[]) getResourceValue(context, temp[2], temp[1]);
			if(retValue == null){
				retValue = new int[0];
			}
		}else{
			retValue = new int[0];
		}
		
		return retValue;
	}
	/**
	 * @param val 查找资源id，格式如 R.drawable.icon
	 */
	public static int getResource(Context context, String val) {
		String[] temp = val.split("\\.", 3);
		int retValue = 0;
		if(temp.length == 3){
			Object valueObject = getResourceValue(context, temp[2], temp[1]);
			if(valueObject == null){
				retValue = 0;
			}else{
				retValue = (Integer) valueObject;
			}
		}
		return retValue;
	}
}
