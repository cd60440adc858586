/*
 * Turns parsed JSON into app objects by reflection. parseObject walks a class's fields, passes
 * each present value through convert, and sets the field unless convert returns NO_FIT. parseArray
 * does this for each element or builds maps with toMap, and toList handles arrays bound for List
 * fields.
 */
package com.valbeno.android.valbeno.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 把服务器返回的JSON转成数据对象：JSON的键名就是字段名（Number、PictureUrl、heartrateAvg…），
 * 字段直接按名字赋值，不经过setter。只填本类及其非android.*、java.*父类中声明的字段，
 * 所以User从Application继承的字段不会被碰到。
 */
public class JSONHelper {
    /** 值放不进字段时的标记，字段保持默认值 */
    private static final Object NO_FIT = new Object();

    public static <T> T parseObject(JSONObject json, Class<T> clazz) throws Exception {
        // The class needs a no-argument constructor that this class can reach; otherwise
        // newInstance throws and nothing is parsed.
        T obj = clazz.getDeclaredConstructor().newInstance();
        // Fields are filled from the subclass first, then each superclass, stopping at the first
        // android.* or java.* class. A name declared at two levels is set at both.
        for (Class<?> c = clazz; c != null && !isPlatform(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Static, final and absent fields are left alone and keep whatever value the
                // constructor gave them.
                if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || !json.has(field.getName()))
                    continue;
                Object value = json.get(field.getName());
                // JSON null also leaves the field as it is, so a field initialised in its class,
                // like Labourer's Name, keeps that initial value.
                if (value == JSONObject.NULL)
                    continue;
                Object converted = convert(value, field.getType(), field.getGenericType());
                if (converted != NO_FIT) {
                    // Private fields need this before set() can write them.
                    field.setAccessible(true);
                    field.set(obj, converted);
                }
            }
        }
        return obj;
    }

    /**
     * 返回的数组运行时类型就是clazz[]，调用方可以直接强转成Doctor[]、Map[]等。
     * clazz为Map时，每个元素是键到原始JSON值的HashMap，值的toString()就是JSON文本。
     */
    public static Object[] parseArray(JSONArray array, Class<?> clazz) throws Exception {
        // Slots whose item is neither a JSONObject nor an instance of clazz, JSON null included,
        // stay null.
        Object[] result = (Object[]) Array.newInstance(clazz, array.length());
        for (int i = 0; i < array.length(); i++) {
            Object item = array.get(i);
            if (item instanceof JSONObject) {
                if (Map.class.isAssignableFrom(clazz))
                    result[i] = toMap((JSONObject) item);
                else
                    result[i] = parseObject((JSONObject) item, clazz);
            } else if (clazz.isInstance(item)) {
                result[i] = item;
            }
        }
        return result;
    }

    private static boolean isPlatform(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }

    private static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }

    private static Object convert(Object value, Class<?> type, Type genericType) {
        try {
            if (type == String.class)
                return value.toString();
            if (type == int.class || type == Integer.class)
                return toNumber(value).intValue();
            if (type == long.class || type == Long.class)
                return toNumber(value).longValue();
            if (type == double.class || type == Double.class)
                return toNumber(value).doubleValue();
            if (type == float.class || type == Float.class)
                return toNumber(value).floatValue();
            if (type == boolean.class || type == Boolean.class) {
                if (value instanceof Boolean)
                    return value;
                // Text booleans match regardless of case; any other text, such as "yes", does not
                // fit and leaves the default.
                if ("true".equalsIgnoreCase(value.toString()))
                    return true;
                if ("false".equalsIgnoreCase(value.toString()))
                    return false;
                return NO_FIT;
            }
            // Applies only to fields an ArrayList can be assigned to, such as List or ArrayList,
            // and only when the value is a JSONArray.
            if (List.class.isAssignableFrom(type) && type.isAssignableFrom(ArrayList.class) && value instanceof JSONArray)
                return toList((JSONArray) value, genericType);
            // Covers JSONObject, JSONArray and Object fields, which take the raw value as it is.
            if (type.isInstance(value))
                return value;
        } catch (NumberFormatException e) {
            // 例如把"2015-10-30T00:00:00+08:00"放进long字段：保持默认值
        }
        return NO_FIT;
    }

    private static BigDecimal toNumber(Object value) {
        if (value instanceof Number)
            return new BigDecimal(value.toString());
        if (value instanceof String)
            return new BigDecimal(((String) value).trim());
        // Booleans and other non-numeric values end here, and convert turns the exception into
        // NO_FIT.
        throw new NumberFormatException(String.valueOf(value));
    }

    /** List<String>的元素取文本，其他列表的对象元素转成Map */
    private static List<Object> toList(JSONArray array, Type genericType) {
        boolean ofString = genericType instanceof ParameterizedType
                && ((ParameterizedType) genericType).getActualTypeArguments()[0] == String.class;
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object item = array.opt(i);
            if (item == JSONObject.NULL)
                list.add(null);
            else if (ofString)
                list.add(item.toString());
            else if (item instanceof JSONObject)
                list.add(toMap((JSONObject) item));
            else
                list.add(item);
        }
        return list;
    }
}
