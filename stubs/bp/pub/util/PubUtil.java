/*
 * Small stand-in for the maker's class of the same name, which no registry serves. It holds only
 * the members bp-jdbc calls and was written from those callers.
 */
package bp.pub.util;

import bp.pub.lang.BPBoolean;
import bp.pub.lang.BPDate;
import bp.pub.lang.BPDateObject;
import bp.pub.lang.BPDateTime;
import bp.pub.lang.BPDouble;
import bp.pub.lang.BPTime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.invoke.MethodType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * General helpers: emptiness tests, joining, deep copy, and value conversion between JDBC values,
 * Java scalar types and the bp.pub.lang types.
 */
public class PubUtil {

    public PubUtil() {
    }

    /**
     * Empty means null, a CharSequence that is blank after trimming, an empty Collection or Map,
     * or an array of length 0. Any other value is not empty.
     */
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            return o.toString().trim().isEmpty();
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        if (o.getClass().isArray()) {
            return java.lang.reflect.Array.getLength(o) == 0;
        }
        return false;
    }

    public static boolean isNotEmpty(Object o) {
        return !isEmpty(o);
    }

    /**
     * null counts as false.
     */
    public static boolean isTrue(Boolean b) {
        return Boolean.TRUE.equals(b);
    }

    /**
     * Joins the elements' text with sep, e.g. ["a","b"] and "," give "a,b".
     */
    public static String join(Object[] array, String sep) {
        return Arrays.stream(array).map(String::valueOf).collect(Collectors.joining(sep));
    }

    public static String join(Collection<?> collection, String sep) {
        return collection.stream().map(String::valueOf).collect(Collectors.joining(sep));
    }

    /**
     * Joins with a comma and no spaces, e.g. "a,b".
     */
    public static String getStringFromArrays(Object[] array) {
        return join(array, ",");
    }

    /**
     * Copies an object by a serialization round trip; each class is read back as the very class
     * that was written, whatever loader holds it. null gives null.
     */
    public static Object deepCopy(Object obj) throws IOException, ClassNotFoundException {
        if (obj == null) {
            return null;
        }
        Map<String, Class<?>> written = new HashMap<>();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(bos) {
            @Override
            protected void annotateClass(Class<?> cl) {
                written.put(cl.getName(), cl);
            }
        }) {
            oos.writeObject(obj);
        }
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                Class<?> cl = written.get(desc.getName());
                return cl != null ? cl : super.resolveClass(desc);
            }
        }) {
            return ois.readObject();
        }
    }

    /**
     * True for an array of objects, which the caller may cast to Object[].
     */
    public static boolean isArray(Object o) {
        return o instanceof Object[];
    }

    /**
     * True for scalar types: primitives, wrappers, String, Number types, java.util.Date and its
     * java.sql subclasses, and the bp.pub.lang types.
     */
    public static boolean isBasicType(Class<?> c) {
        return c.isPrimitive()
                || c == String.class
                || c == Boolean.class
                || c == Character.class
                || Number.class.isAssignableFrom(c)
                || Date.class.isAssignableFrom(c)
                || BPDateObject.class.isAssignableFrom(c)
                || BPBoolean.class.isAssignableFrom(c)
                || BPDouble.class.isAssignableFrom(c);
    }

    /**
     * True for an array whose component type is basic and not primitive.
     */
    public static boolean isBasicArrayType(Class<?> c) {
        return c.isArray() && !c.getComponentType().isPrimitive() && isBasicType(c.getComponentType());
    }

    /**
     * group(group) of every match of regex in input; an empty array when nothing matches.
     */
    public static String[] getMatchers(String regex, String input, int group) {
        List<String> list = new ArrayList<>();
        Matcher matcher = Pattern.compile(regex).matcher(input);
        while (matcher.find()) {
            list.add(matcher.group(group));
        }
        return list.toArray(new String[0]);
    }

    /**
     * Converts value to type (a primitive type converts to its wrapper). null gives null. A value
     * that is already of the type is returned as it is.
     *
     * @throws IllegalArgumentException if the value cannot be converted to the type
     */
    public static Object cast(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        Class<?> t = type.isPrimitive() ? MethodType.methodType(type).wrap().returnType() : type;
        if (t.isInstance(value)) {
            return value;
        }
        if (t == String.class) {
            return getValueString(value);
        }
        if (t == Integer.class) {
            return getValueInteger(value);
        }
        if (t == Long.class) {
            return getValueLong(value);
        }
        if (t == Short.class) {
            BigDecimal d = getValueBigDecimal(value);
            return d == null ? null : d.shortValue();
        }
        if (t == Byte.class) {
            BigDecimal d = getValueBigDecimal(value);
            return d == null ? null : d.byteValue();
        }
        if (t == Float.class) {
            return getValueFloat(value);
        }
        if (t == Double.class) {
            return getValueDouble(value);
        }
        if (t == BigDecimal.class) {
            return getValueBigDecimal(value);
        }
        if (t == BigInteger.class) {
            BigDecimal d = getValueBigDecimal(value);
            return d == null ? null : d.toBigInteger();
        }
        if (t == Boolean.class) {
            return getValueBoolean(value);
        }
        if (t == Character.class) {
            String s = getValueString(value);
            return s.isEmpty() ? null : s.charAt(0);
        }
        if (t == java.sql.Date.class) {
            return getValueSqlDate(value);
        }
        if (t == Timestamp.class || t == Time.class || t == Date.class) {
            Date d = toDate(value);
            if (d == null || t.isInstance(d)) {
                return d;
            }
            return t == Timestamp.class ? new Timestamp(d.getTime()) : new Time(d.getTime());
        }
        if (t == BPDate.class) {
            return getValueBPDate(value);
        }
        if (t == BPDateTime.class) {
            return getValueBPDateTime(value);
        }
        if (t == BPTime.class) {
            return getValueBPTime(value);
        }
        if (t == BPBoolean.class) {
            return getValueBPBoolean(value);
        }
        if (t == BPDouble.class) {
            return getValueBPDouble(value);
        }
        throw new IllegalArgumentException("Cannot cast " + value.getClass().getName() + " to " + type.getName());
    }

    public static String getValueString(Object o) {
        return o == null ? null : o.toString();
    }

    /**
     * null or blank gives "", anything else its toString(); never null.
     */
    public static String getValueStringBlankAsStrNull(Object o) {
        String s = o == null ? "" : o.toString();
        return s.trim().isEmpty() ? "" : s;
    }

    /**
     * Numbers and numeric text as a BigDecimal; null or blank text gives null.
     *
     * @throws NumberFormatException if the text is not a number
     */
    public static BigDecimal getValueBigDecimal(Object o) {
        if (o == null || o instanceof BigDecimal) {
            return (BigDecimal) o;
        }
        if (o instanceof BigInteger) {
            return new BigDecimal((BigInteger) o);
        }
        if (o instanceof BPDouble) {
            return ((BPDouble) o).getValue();
        }
        String s = o.toString().trim();
        return s.isEmpty() ? null : new BigDecimal(s);
    }

    public static Integer getValueInteger(Object o) {
        if (o instanceof Integer) {
            return (Integer) o;
        }
        BigDecimal d = getValueBigDecimal(o);
        return d == null ? null : d.intValue();
    }

    /**
     * Like getValueInteger, but null or blank gives 0.
     */
    public static int getValueIntegerBlankAsZero(Object o) {
        Integer i = getValueInteger(o);
        return i == null ? 0 : i;
    }

    public static Long getValueLong(Object o) {
        if (o instanceof Long) {
            return (Long) o;
        }
        BigDecimal d = getValueBigDecimal(o);
        return d == null ? null : d.longValue();
    }

    public static Float getValueFloat(Object o) {
        if (o instanceof Float) {
            return (Float) o;
        }
        BigDecimal d = getValueBigDecimal(o);
        return d == null ? null : d.floatValue();
    }

    public static Double getValueDouble(Object o) {
        if (o instanceof Double) {
            return (Double) o;
        }
        BigDecimal d = getValueBigDecimal(o);
        return d == null ? null : d.doubleValue();
    }

    /**
     * Boolean as it is; a BPBoolean by its value; a number is true when not zero; the text
     * Y/true and N/false, ignoring case. null or blank text gives null.
     *
     * @throws IllegalArgumentException for any other text
     */
    public static Boolean getValueBoolean(Object o) {
        if (o == null || o instanceof Boolean) {
            return (Boolean) o;
        }
        if (o instanceof BPBoolean) {
            return ((BPBoolean) o).booleanValue();
        }
        if (o instanceof Number) {
            return getValueBigDecimal(o).signum() != 0;
        }
        String s = o.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        if ("Y".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s)) {
            return Boolean.TRUE;
        }
        if ("N".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s)) {
            return Boolean.FALSE;
        }
        throw new IllegalArgumentException("Not a boolean value: " + s);
    }

    public static java.sql.Date getValueSqlDate(Object o) {
        if (o instanceof java.sql.Date) {
            return (java.sql.Date) o;
        }
        Date d = toDate(o);
        return d == null ? null : new java.sql.Date(d.getTime());
    }

    public static BPBoolean getValueBPBoolean(Object o) {
        if (o instanceof BPBoolean) {
            return (BPBoolean) o;
        }
        Boolean b = getValueBoolean(o);
        return b == null ? null : new BPBoolean(b);
    }

    /**
     * Like getValueBPBoolean, but null or blank gives false.
     */
    public static BPBoolean getValueBPBooleanBlankAsFalse(Object o) {
        BPBoolean b = getValueBPBoolean(o);
        return b == null ? new BPBoolean(false) : b;
    }

    public static BPDate getValueBPDate(Object o) {
        if (o instanceof BPDate) {
            return (BPDate) o;
        }
        Date d = toDate(o);
        return d == null ? null : new BPDate(d);
    }

    public static BPDateTime getValueBPDateTime(Object o) {
        if (o instanceof BPDateTime) {
            return (BPDateTime) o;
        }
        Date d = toDate(o);
        return d == null ? null : new BPDateTime(d);
    }

    public static BPTime getValueBPTime(Object o) {
        if (o instanceof BPTime) {
            return (BPTime) o;
        }
        Date d = toDate(o);
        return d == null ? null : new BPTime(d);
    }

    public static BPDouble getValueBPDouble(Object o) {
        if (o instanceof BPDouble) {
            return (BPDouble) o;
        }
        BigDecimal d = getValueBigDecimal(o);
        return d == null ? null : new BPDouble(d);
    }

    /**
     * A java.util.Date (or subclass) as it is, a BPDateObject or LocalDateTime by its point in
     * time, and text in JDBC escape form: "yyyy-[m]m-[d]d hh:mm:ss[.f...]" (Timestamp.valueOf),
     * "hh:mm:ss" (Time.valueOf) or "yyyy-[m]m-[d]d" (java.sql.Date.valueOf). null or blank text
     * gives null.
     */
    private static Date toDate(Object o) {
        if (o == null || o instanceof Date) {
            return (Date) o;
        }
        if (o instanceof BPDateObject) {
            return ((BPDateObject) o).toDate();
        }
        if (o instanceof LocalDateTime) {
            return Timestamp.valueOf((LocalDateTime) o);
        }
        if (o instanceof String) {
            String s = ((String) o).trim();
            if (s.isEmpty()) {
                return null;
            }
            if (s.contains(" ")) {
                return Timestamp.valueOf(s);
            }
            return s.contains(":") ? Time.valueOf(s) : java.sql.Date.valueOf(s);
        }
        throw new IllegalArgumentException("Not a date value: " + o.getClass().getName());
    }
}
