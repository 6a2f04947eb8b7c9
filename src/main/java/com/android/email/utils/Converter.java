/*
 * Loosely converts arbitrary objects to booleans, numeric wrappers, big numbers and strings. Each
 * result is null, or a supplied default, when the input can't be converted. Almost every numeric
 * conversion goes through toNumber, which accepts Numbers, Booleans as 1 or 0, and strings parsed
 * with the default-locale NumberFormat. It then narrows or widens with the standard Number
 * accessors, so out-of-range values wrap or truncate rather than fail. convert chooses the target
 * type from the runtime class of the default value.
 */
package com.android.email.utils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.NumberFormat;
import java.text.ParseException;

public class Converter {

    /**
     * A null default returns null whatever the value is, and a default of any type not handled
     * here also gives null. For example, convert("12", 0) dispatches on Integer and returns 12.
     */
    public static <R> R convert(Object value, R defaultValue) {
        if (defaultValue == null) {
            return null;
        }
        //boolean类型
        Class clazz = defaultValue.getClass();
        Class<Boolean> aClass = Boolean.class;
        if (aClass.equals(clazz) || boolean.class.equals(clazz)) {
            return (R) toBooleanOrDefault(value, (Boolean) defaultValue);
        }
        //Byte类型
        if (Byte.class.equals(clazz) || byte.class.equals(clazz)) {
            return (R) toByteOrDefault(value, (Byte) defaultValue);
        }
        //Short类型
        if (Short.class.equals(clazz) || short.class.equals(clazz)) {
            return (R) toShortOrDefault(value, (Short) defaultValue);
        }
        //Int类型
        if (Integer.class.equals(clazz) || int.class.equals(clazz)) {
            return (R) toIntegerOrDefault(value, (Integer) defaultValue);
        }
        //Long类型
        if (Long.class.equals(clazz) || long.class.equals(clazz)) {
            return (R) toLongOrDefault(value, (Long) defaultValue);
        }
        //Float类型
        if (Float.class.equals(clazz) || float.class.equals(clazz)) {
            return (R) toFloatOrDefault(value, (Float) defaultValue);
        }
        //Double类型
        if (Double.class.equals(clazz) || double.class.equals(clazz)) {
            return (R) toDoubleOrDefault(value, (Double) defaultValue);
        }
        //BigInteger类型
        if (BigInteger.class.equals(clazz)) {
            return (R) toBigInteger(value, (BigInteger) defaultValue);
        }
        //BigDecimal类型
        if (BigDecimal.class.equals(clazz)) {
            return (R) toBigDecimal(value, (BigDecimal) defaultValue);
        }
        //String类型
        if (String.class.equals(clazz)) {
            return (R) toStringOrDefault(value, (String) defaultValue);
        }
        return null;
    }

    /**
     * Goes through Double, so precision is limited to double: a long above 2^53 loses low digits.
     */
    public static BigDecimal toBigDecimal(Object obj, BigDecimal defaultValue) {
        Double value = toDouble(obj);
        if (value == null) {
            return defaultValue;
        }
        return BigDecimal.valueOf(value.doubleValue());
    }

    /**
     * Goes through Long, so fractions are truncated: "3.7" gives 3.
     */
    public static BigInteger toBigInteger(Object obj, BigInteger defaultValue) {
        Long value = toLong(obj);
        if (value == null) {
            return defaultValue;
        }
        return BigInteger.valueOf(value.longValue());
    }

    /**
     * Types other than Boolean, String and Number give null.
     */
    public static Boolean toBoolean(Object obj) {
        if (obj!=null){
            if (obj instanceof Boolean) {
                return (Boolean) obj;
            }
            if (obj instanceof String) {
                // Any string gives a non-null result: only "true", in any case, is TRUE, and every
                // other string, such as "1", is FALSE.
                return Boolean.valueOf((String) obj);
            }
            if (obj instanceof Number) {
                // Uses intValue, so 0.5 truncates to 0 and gives FALSE.
                return ((Number) obj).intValue() != 0 ? Boolean.TRUE : Boolean.FALSE;
            }
        }
        return null;
    }

    public static Boolean toBooleanOrDefault(Object obj, Boolean defaultValue) {
        Boolean value = toBoolean(obj);
        return value != null ? value : defaultValue;
    }

    public static Byte toByte(Object obj) {
        Number asNumber = toNumber(obj);
        if (asNumber == null) {
            return null;
        }
        if (asNumber instanceof Byte) {
            return (Byte) asNumber;
        }
        // byteValue wraps out-of-range values: 300 becomes 44.
        return Byte.valueOf(asNumber.byteValue());
    }

    public static Byte toByteOrDefault(Object obj, Byte defaultValue) {
        Byte value = toByte(obj);
        return value != null ? value : defaultValue;
    }

    public static Double toDouble(Object obj) {
        Number asNumber = toNumber(obj);
        if (asNumber == null) {
            return null;
        }
        if (asNumber instanceof Double) {
            return (Double) asNumber;
        }
        return Double.valueOf(asNumber.doubleValue());
    }

    public static Double toDoubleOrDefault(Object obj, Double defaultValue) {
        Double value = toDouble(obj);
        return value != null ? value : defaultValue;
    }

    public static Float toFloat(Object obj) {
        Number asNumber = toNumber(obj);
        if (asNumber == null) {
            return null;
        }
        if (asNumber instanceof Float) {
            return (Float) asNumber;
        }
        return Float.valueOf(asNumber.floatValue());
    }

    public static Float toFloatOrDefault(Object obj, Float defaultValue) {
        Float value = toFloat(obj);
        return value != null ? value : defaultValue;
    }

    /**
     * Falls back to 0 when the value can't be converted, so a failed conversion can't be told
     * apart from a real 0.
     */
    public static int toPrimitiveInt(Object obj) {
        Integer integer = toInteger(obj);
        return integer == null ? 0 : integer.intValue();
    }

    public static int toPrimitiveIntOrDefault(Object obj, int defaultValue) {
        Integer value = toInteger(obj);
        return value == null ? defaultValue : value.intValue();
    }

    public static Integer toInteger(Object obj) {
        Number asNumber = toNumber(obj);
        if (asNumber == null) {
            return null;
        }
        if (asNumber instanceof Integer) {
            return (Integer) asNumber;
        }
        // intValue truncates fractions and wraps longs that are out of range.
        return Integer.valueOf(asNumber.intValue());
    }

    public static Integer toIntegerOrDefault(Object obj, Integer defaultValue) {
        Integer value = toInteger(obj);
        return value != null ? value : defaultValue;
    }

    public static Long toLong(Object obj) {
        Number asNumber = toNumber(obj);
        if (asNumber == null) {
            return null;
        }
        if (asNumber instanceof Long) {
            return (Long) asNumber;
        }
        return Long.valueOf(asNumber.longValue());
    }

    public static Long toLongOrDefault(Object obj, Long defaultValue) {
        Long value = toLong(obj);
        return value != null ? value : defaultValue;
    }

    /**
     * Unboxes the Long, or uses 0 for anything that can't be converted.
     */
    public static long toPrimitiveLong(Object obj) {
        Long aLong = toLong(obj);
        if (aLong == null) {
            return 0;
        }
        return aLong;
    }

    public static long toPrimitiveLongOrDefault(Object obj, long defaultValue) {
        Long value = toLong(obj);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Input that is null or of an unsupported type gives null.
     */
    public static Number toNumber(Object obj) {
        if (obj != null) {
            if (obj instanceof Number) {
                return (Number) obj;
            }
            if (obj instanceof Boolean) {
                // Booleans become Integer 1 or 0, so toBoolean(toNumber(x)) round-trips them.
                return ((Boolean) obj).booleanValue() ? 1 : 0;
            }
            if (obj instanceof String) {
                try {
                    String str = (String) obj;
                    // Parsing follows the default locale's separators and reads only a leading
                    // numeric prefix, so "12abc" gives 12. The result is a Long when the value is
                    // whole and a Double otherwise.
                    return NumberFormat.getInstance().parse(str);
                } catch (ParseException e) {
                    // A string with no numeric prefix, such as "abc", gives null.
                    return null;
                } catch (NullPointerException e) {
                    LogUtils.error("Converter", "getAsNumber failed e: %s", e.getMessage());
                    return null;
                }
            }
        }
        return null;
    }

    public static Short toShort(Object obj) {
        Number asNumber = toNumber(obj);
        if (asNumber == null) {
            return null;
        }
        if (asNumber instanceof Short) {
            return (Short) asNumber;
        }
        return Short.valueOf(asNumber.shortValue());
    }

    public static Short toShortOrDefault(Object obj, Short defaultValue) {
        Short value = toShort(obj);
        return value != null ? value : defaultValue;
    }

    /**
     * Null stays null; any other object goes through its own toString.
     */
    public static String toStringValue(Object obj) {
        if (obj != null) {
            return obj.toString();
        }
        return null;
    }

    /**
     * The default is used only for a null input; an empty string is returned as is.
     */
    public static String toStringOrDefault(Object obj, String defaultValue) {
        String value = toStringValue(obj);
        return value != null ? value : defaultValue;
    }
}
