/*
 * Moves values between objects, ContentValues and database cursors by matching declared field
 * names to getX/setX methods found through reflection. reflectionAttr copies field values between
 * two objects, refContentValuesAttr turns an object into column/string pairs, and refToObjectAttr
 * builds an object from the current cursor row. Only fields declared on the runtime class itself
 * are seen, not inherited ones. Getter and setter failures are printed and skipped rather than
 * thrown.
 */
package com.quasafen.earwornsnoring.util;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;

public class ClassReflection{

	/**
	 * 反射操作属性
	 * @param from 来源
	 * @param to	目标
	 * @throws Exception 
	 */
	public static void reflectionAttr(Object from, Object to) throws Exception{
		
		Class<?> fClass = Class.forName(from.getClass().getName());
		Class<?> tClass = Class.forName(to.getClass().getName());

		Field[] fField = fClass.getDeclaredFields();
		Field[] tField = tClass.getDeclaredFields();
		ClassReflection cr = new ClassReflection();
		for (Field f : fField) {
			
			// The id field is never copied, so the target keeps its own id.
			if (!f.getName().equals("id")) {
				
				// A field with no matching get method yields null here, and that null is then
				// passed to the setter.
				Object ov = cr.invokeGetMethod(from, f.getName(), null);
				//对象名称相同则复制
				for (Field t : tField) {
					
					// Only names present in both classes are copied; the setter must take exactly
					// the target field's declared type.
					if (f.getName().equals(t.getName())) {
						
						Object[] obj = {ov};
						invokeSetMethod(to, t.getName(), obj);
					}
				}
			}
		}
	}
	
	/**
	 * 获取ContentValues
	 * @param obj
	 * @throws Exception 
	 */
	public static ContentValues refContentValuesAttr(Object obj) throws Exception{
	
		ContentValues cv = new ContentValues();
		Class<?> o = Class.forName(obj.getClass().getName());
		Field[] fields = o.getDeclaredFields();
		
		ClassReflection cr = new ClassReflection();
		for (Field field : fields) {
			
			if (!field.getName().equals("id")) {
				
		    	Object ov = cr.invokeGetMethod(obj, field.getName(), null);
		    	
		    	if (ov != null) {
		    		
		    		// Every value is stored as its toString text, e.g. Integer 5 becomes "5"; null
		    		// values and id are left out.
		    		cv.put(field.getName(), ov.toString());
				}
			}
		}
		
		return cv;
	}
	

	/**
	 * 获取对象
	 * @param cursor
	 * @param o
	 * @return
	 * @throws Exception
	 */
	public static Object refToObjectAttr(Cursor cursor, Class o) throws Exception{
		
		Field[] fields = o.getDeclaredFields();
		ClassReflection cr = new ClassReflection();
		// This needs an accessible no-argument constructor; unlike the methods above, id is filled
		// too.
		Object result =  o.newInstance();
		
		for (Field field : fields) {
			
			String fieldName = field.getName();
	        String methodName;
	        // For field "title" this gives "setTitle", and the value is read from the column named
	        // "title".
	        methodName = "set" + (fieldName.substring(0, 1)).toUpperCase()+fieldName.substring(1);
	        Class c = field.getType();
	        
	        Object[] os = new Object[1];
	        // Date fields are not read, so their setter is called with null.
	        if (!c.equals(Date.class)) {
				
	        	if (Integer.class.equals(c)||int.class.equals(c)) {
		        	
		        	os[0] = cursor.getInt(cursor.getColumnIndex(field.getName()));
				}
		        else if (Long.class.equals(c)||long.class.equals(c)) {
		        	
		        	os[0] = cursor.getLong(cursor.getColumnIndex(field.getName()));
				}
		        else if (Float.class.equals(c)||float.class.equals(c)) {
		        	
		        	os[0] = cursor.getFloat(cursor.getColumnIndex(field.getName()));
				}
		        else if (double.class.equals(c)||Double.class.equals(c)) {
		        	
		        	os[0] = cursor.getDouble(cursor.getColumnIndex(field.getName()));
				}
		        else {
					
		        	os[0] = cursor.getString(cursor.getColumnIndex(field.getName()));
				}
			}
	        
			Class []parameterTypes = {field.getType()};
			Method method;
			try {
				
				// A missing setter or a failed call skips just that field.
				method = o.getDeclaredMethod(methodName,parameterTypes);
				method.invoke(result, os);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	
	
	/**
	 * 动态调用get方法
	 * @param o 目标对象
	 * @param str 属性名
	 * @return
	 */
	private Object invokeGetMethod(Object o,String str, Object[] args){
		
		Object respon = null;
        // Only the first letter is capitalized, e.g. "phone" becomes "getPhone"; "is" getters are
        // not tried.
        String methodName = str.substring(0, 1).toUpperCase()+str.substring(1);
		try {

			Method method;
			Class c = Class.forName(o.getClass().getName());
			Class []parameterTypes={};
			method=c.getDeclaredMethod("get"+methodName,parameterTypes);
			respon = method.invoke(o,args);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return respon;
	}
	
	/**
	 * 动态调用set方法
	 * @param o 目标对象
	 * @param fieldName 属性名
	 * @return
	 */
	private static Object invokeSetMethod(Object o,String fieldName, Object[] args){
		
		Object respon = null;
        String methodName = fieldName.substring(0, 1).toUpperCase()+fieldName.substring(1);
		try {
			
			Method method;
			Class c = Class.forName(o.getClass().getName());
			// The field's declared type picks the setter overload; the setter's return value, null
			// for void, is returned.
			Field field = c.getDeclaredField(fieldName);
			Class []parameterTypes = {field.getType()};
			method = c.getDeclaredMethod("set"+methodName,parameterTypes);
			respon=method.invoke(o,args);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return respon;
	}
}
