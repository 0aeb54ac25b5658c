/*
 * Copies data between beans and org.json or HashMap values by reflection on public accessors.
 * ToJSONObject turns each no-argument get method into a key, recursing into nested beans and
 * lists. Every ToObj overload wraps its source and key prefix in an IValidate and hands it to
 * _setObjectValue, which feeds matching values to one-argument set methods, converting types and
 * recursing for nested objects and lists. Keys come from accessor names with the first letter
 * after get or set lowercased, so setPack_id and getPack_id both use pack_id.
 */
package com.obsalio.util;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述:
 *	数据转对象工具类
 */
public class DataToObject{
	
	/**
	 * 通过反射把对象转成json
	 * @param inObj 要转的对象
	 * @return 保存数据的JSONObject
	 */
	public static JSONObject ToJSONObject(Object inObj){
		JSONObject obj = new JSONObject();
		// A null object gives an empty JSONObject.
		if(inObj==null)return obj;
		HashMap<String, Method> map = new HashMap<String ,Method>();
		// getMethods returns only public methods, inherited ones included, so public getters of
		// superclasses become keys too.
		Method[] ms = inObj.getClass().getMethods();
		for(Method m : ms) {
			String method = m.getName();
			if(method.startsWith("get") && m.getParameterTypes().length==0) {
				// Skipped so the runtime class is not written as a key.
				if(method.equals("getClass"))continue;
				// For example getFormat_price gives format_price and getPosition gives position.
				method = method.substring(3, 4).toLowerCase()+method.substring(4);
				map.put(method, m);
			}
		}

        for(String key : map.keySet()) {
            Method m = map.get(key);
            // The declared return type picks the branch; list elements are then checked by their
            // runtime class.
            Class<?> _class = m.getReturnType();
            try {
                if (List.class.isAssignableFrom(_class)) {
                    JSONArray array = new JSONArray();
                    List<?> rets = (List<?>) m.invoke(inObj);
                    // A null list leaves the key out. The array is put into obj before it is
                    // filled, which works because obj holds the same JSONArray instance.
                    if (rets != null) {
                        obj.put(key, array);
                        for (Object _obj : rets) {
                            _class = _obj.getClass();
                            if (_class == String.class || _class == int.class || _class == Integer.class || _class == long.class || _class == Long.class
                                    || _class == Double.class || _class == double.class || _class == Float.class || _class == float.class || _class == Boolean.class
                                    || _class == boolean.class || _class == Calendar.class || _class == Date.class) {
                                array.put(_obj);
                            } else {
                                array.put(ToJSONObject(_obj));
                            }
                        }
                    }
                } else {
                    // Simple values are stored directly; org.json's put removes the key when the
                    // value is null, so a null String getter gives no key, while a null bean
                    // getter gives an empty object.
                    if (_class == String.class || _class == int.class || _class == Integer.class || _class == long.class || _class == Long.class
                            || _class == Double.class || _class == double.class || _class == Float.class || _class == float.class || _class == Boolean.class
                            || _class == boolean.class || _class == Calendar.class || _class == Date.class)
                        obj.put(key, m.invoke(inObj));
                    else
                        obj.put(key, ToJSONObject(m.invoke(inObj)));
                }
            } catch (Exception e) {
                // A failure on one key is printed and the loop goes on with the other keys.
                e.printStackTrace();
            }
		}
		return obj;
	}
	
	/**
	 * 通过反射设值
	 * @param map 保存值的hashmap
	 * @param inObj 要设值的对象
	 * @throws IllegalArgumentException 如果对象实例无效或传参时异常
	 * @throws IllegalAccessException 如果对象是不可访问
	 * @throws ParseException 如果日期格式不正确抛出
	 * @throws InvocationTargetException 如果方法调用时抛出的异常
	 */
	public static <T> T ToObj(final HashMap<String, Object> map,final T inObj) throws Exception{
		return ToObj(map, inObj, "");
	}
	
	/**
	 * 通过反射设值
	 * @param map 保存值的hashmap
	 * @param inObj 要设值的对象
	 * @param type hashmap key 的前缀，如data[]
	 * @throws IllegalArgumentException 如果对象实例无效或传参时异常
	 * @throws IllegalAccessException 如果对象是不可访问
	 * @throws ParseException 如果日期格式不正确抛出
	 * @throws InvocationTargetException 如果方法调用时抛出的异常
	 */
	public static <T> T ToObj(final HashMap<String, Object> map,final T inObj,final String type) throws Exception{
		// Every lookup prepends the prefix: with type "item_" the setter key pack_id reads
		// item_pack_id. A key present with a null value is skipped later.
		IValidate validate = new IValidate() {
			@Override
			public boolean containsKey(String key) {
				return map.containsKey(type + key);
			}
			@Override
			public Object getValue(String key) throws Exception {
				return map.get(type + key);
			}
		};
		return _setObjectValue(inObj,validate);
	}
	
	/**
	 * 通过反射赋值
	 * @param obj JSONObject
	 * @param inObj 要设值的对象
	 * @throws IllegalArgumentException 如果对象实例无效或传参时异常
	 * @throws IllegalAccessException 如果对象是不可访问
	 * @throws ParseException 如果日期格式不正确抛出
	 * @throws InvocationTargetException 如果方法调用时抛出的异常
	 * @throws JSONException 
	 * @throws InstantiationException 
	 */
	public static <T> T ToObj(final JSONObject obj, final T inObj ) throws Exception{
		return ToObj(obj, inObj, "");
	}
	
	/**
	 * 通过反射赋值
	 * @param obj JSONObject
	 * @param inObj 要设值的对象
	 * @param type JSONObject instinct 的前缀，如data[]
	 * @throws IllegalArgumentException 如果对象实例无效或传参时异常
	 * @throws IllegalAccessException 如果对象是不可访问
	 * @throws ParseException 如果日期格式不正确抛出
	 * @throws InvocationTargetException 如果方法调用时抛出的异常
	 * @throws JSONException 
	 * @throws InstantiationException 
	 */
	public static <T> T ToObj(final JSONObject obj, final T inObj, final String type ) throws Exception{
		IValidate validate = new IValidate() {
			@Override
			public boolean containsKey(String key) {
				return obj.has(type + key);
			}
			@Override
			public Object getValue(String key) throws Exception {
				// A JSON null comes back as JSONObject.NULL rather than Java null; it matches no
				// branch in _setObjectValue, so the setter is not called.
				return obj.get(type + key);
			}
		};
		return _setObjectValue(inObj, validate);
	}

	/**
	 * 通过反射赋值
	 * @param obj JSONArray
	 * @param _class 元素类型
	 * @throws JSONException 
	 * @throws IllegalAccessException
	 * @throws ParseException 
	 * @throws InstantiationException
	 */
	public static <T> ArrayList<T> ToObj(JSONArray obj,Class<T> _class) throws Exception{
		return ToObj(obj, _class, "");
	}
	
	/**
	 * 通过反射赋值
	 * @param obj JSONArray
	 * @param _class 元素类型
	 * @param type JSONArray instinct 的前缀，如data[]
	 * @throws JSONException 
	 * @throws IllegalAccessException
	 * @throws ParseException 
	 * @throws InstantiationException
	 */
	public static <T> ArrayList<T> ToObj(JSONArray obj,Class<T> _class,String type) throws Exception{
		ArrayList<T> list = new ArrayList<T>();
		for(int i=0;i<obj.length();i++)
			list.add(ToObj(obj.getJSONObject(i),_class.newInstance(),type));
		return list;
	}
	
	/**
	 * Lets _setObjectValue read a HashMap and a JSONObject alike, with the key prefix already
	 * applied.
	 */
	private static interface IValidate {
		boolean containsKey(String key);
		Object getValue(String key) throws Exception;
	}
	
	// 设置对象的值，根据key值和对象的setter名称相匹配
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static <T> T  _setObjectValue(T inObj,IValidate validate) throws Exception{
		HashMap<String, Method> map = new HashMap<String ,Method>();
		Method[] ms = inObj.getClass().getMethods();
		// The list keeps the setters in getMethods order, and that order decides which setter is
		// called first.
		ArrayList<String> methods = new ArrayList<String>();
		for(Method m : ms) {
			String method = m.getName();
			if(method.startsWith("set") && m.getParameterTypes().length==1) {
				method = method.substring(3, 4).toLowerCase()+method.substring(4);
				map.put(method, m);
				methods.add(method);
			}
		}
					
		for(String key : methods) {
			if(validate.containsKey(key) ){
				Object value = validate.getValue(key);
				// Absent keys and null values leave the field as it was.
				if(value!=null){
					Method nowMethod = map.get(key);
					try {
						Class<?> paramClass = nowMethod.getParameterTypes()[0]; // 参数类型
						// Integer and Long values are widened to int, long or Long, booleans set
						// boolean, and numbers are converted to double or float; any other value
						// must match the parameter class exactly or is not set.
						if(value.getClass() == paramClass)
							nowMethod.invoke(inObj, value);
						else if(value.getClass() == Integer.class && paramClass == int.class)
							nowMethod.invoke(inObj, value);
						else if(paramClass == Integer.class && value.getClass() == int.class)
							nowMethod.invoke(inObj, value);
						else if((value.getClass() == Long.class || value.getClass()==Integer.class || value.getClass()==int.class) && paramClass == long.class)
							nowMethod.invoke(inObj, value);
						else if(paramClass == Long.class && (value.getClass() == long.class || value.getClass()==Integer.class || value.getClass() == int.class))
							nowMethod.invoke(inObj, ((Number) value).longValue());
						else if(value.getClass() == Boolean.class && paramClass == boolean.class)
							nowMethod.invoke(inObj, value);
						else if(value instanceof Number && paramClass == double.class)
							nowMethod.invoke(inObj, ((Number) value).doubleValue());
						else if(value instanceof Number && paramClass == float.class)
							nowMethod.invoke(inObj, ((Number) value).floatValue());
						else if(value.getClass() == String.class){
							String valueStr = (String) value;
							// Strings are parsed for the parameter type; for example "12" sets 12
							// for an int, while "12.5" throws NumberFormatException, caught below,
							// and the setter is skipped. Boolean.valueOf gives true only for
							// "true", ignoring case.
							if(paramClass == String.class)
								nowMethod.invoke(inObj, valueStr);
							else if(paramClass == Integer.class || paramClass == int.class)
								nowMethod.invoke(inObj, Integer.parseInt(valueStr));
							else if(paramClass == Calendar.class)
								nowMethod.invoke(inObj, _getStringToCalendar(valueStr));
							else if(paramClass == Date.class)
								nowMethod.invoke(inObj, _getStringToCalendar(valueStr).getTime());
							else if(paramClass == Long.class || paramClass == long.class)
								nowMethod.invoke(inObj, Long.valueOf(valueStr));
							else if(paramClass == Float.class || paramClass == float.class)
								nowMethod.invoke(inObj, Float.valueOf(valueStr));
							else if(paramClass == Double.class || paramClass == double.class)
								nowMethod.invoke(inObj, Double.valueOf(valueStr));
							else if(paramClass == Boolean.class || paramClass == boolean.class)
								nowMethod.invoke(inObj, Boolean.valueOf(valueStr));
						}else if(value.getClass()==JSONObject.class){
							// The nested bean needs a public no-argument constructor, and it is
							// filled with no prefix, since the outer type is not passed down.
							Object obj = paramClass.newInstance();
							ToObj((JSONObject) value, obj);
							nowMethod.invoke(inObj, obj);
						}else if(List.class.isAssignableFrom(paramClass)){
							if(value.getClass()==JSONArray.class || List.class.isAssignableFrom(value.getClass())){
								//获取子类; a setter taking the List interface gets an ArrayList
								Object obj = paramClass.isInterface() ? new ArrayList() : paramClass.newInstance();
								// The list is handed to the setter while still empty; the bean
								// sees the elements only if its setter keeps that same list.
								nowMethod.invoke(inObj, obj);
								Method addMethod=null;
								// 获取List下的add方法
								for(Method _m : obj.getClass().getMethods()){
									if(_m.getName().equals("add") && _m.getParameterTypes().length==1){
										addMethod = _m;
										break;
									}
								}
								Class<?> addMethodClass;
								// The element type comes from the setter's generic signature, e.g.
								// ArrayList<com.obsalio.model.Specification>; without one it is
								// the erased add parameter. The loops below run either way.
								String str = nowMethod.toGenericString();
								if(str.indexOf("<")!=-1 && str.indexOf(">")!=-1){
									// 如果获取到类
									addMethodClass = Class.forName(str.split("<")[1].split(">")[0]);
								}else 
									addMethodClass = addMethod.getParameterTypes()[0];
									if(value.getClass() == JSONArray.class){
										JSONArray array = (JSONArray) value;
										for (int i = 0;i<array.length();i++) {
											Object _o = array.get(i);
											// Elements whose class equals the element type are
											// added as they are, JSON objects become new element
											// beans, and anything else is dropped; for example an
											// Integer in a list of Long is left out.
											if (_o.getClass() == addMethodClass)
												addMethod.invoke(obj, _o);
											else if (_o.getClass() == JSONObject.class){
												Object _obj = addMethodClass.newInstance();
												ToObj((JSONObject) _o, _obj);
												addMethod.invoke(obj, _obj);
											}
										}
									}else{
										// Same rules for a value that is already a List.
										for(Object _o : (List<?>) value){
											if(_o.getClass() == addMethodClass)
												addMethod.invoke(obj, _o);
											else if(_o.getClass() == JSONObject.class){
												Object _obj = addMethodClass.newInstance();
												ToObj((JSONObject) _o, _obj);
											    addMethod.invoke(obj, _obj);
											}
										}
									}
							}
						}
					} catch (Exception e) {
						// Any conversion failure is only printed, so the field keeps its value and
						// the remaining keys are still set; a list setter may already have
						// received its list.
						e.printStackTrace();
					}
				}
			}
		}
		// The same instance passed in is returned, now filled.
		return inObj;
	}

	private static Calendar _getStringToCalendar(String date) throws Exception{
		Calendar time = Calendar.getInstance();
		String s;
		// Values of at most ten characters, like a yyyy-MM-dd date, are trimmed and given "
		// 00:00:00"; longer ones must already match the full pattern, or parse throws
		// ParseException to the caller.
		if(date.length()<=10)
			s = date.trim() + " 00:00:00";
		else
			s = date;
		// A new formatter per call, so no SimpleDateFormat instance is shared between threads; it
		// uses the default time zone.
		SimpleDateFormat sDateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		time.setTime(sDateFormat.parse(s));
		return time;
	}

}
