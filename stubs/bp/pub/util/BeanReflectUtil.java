/*
 * A small stand-in for the maker's bp.pub.util.BeanReflectUtil, which no registry serves. It holds
 * only the members that bp-jdbc calls and is written from those callers.
 */
package bp.pub.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reflection helpers. Reflection errors are rethrown as unchecked RuntimeException.
 * <p>
 * Field lookups take the instance fields of the class and then of its superclasses, skipping
 * static and synthetic fields; the fields returned are already made accessible.
 */
public class BeanReflectUtil {

    /** A new instance through the no-arg constructor; a null class gives null. */
    public static <T> T createObject(Class<T> clazz) {
        if (clazz == null) {
            return null;
        }
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static Object createObject(String className) {
        Class<?> clazz = createClass(className);
        return createObject(clazz);
    }

    /** Loads the class through the context class loader, else through this class's loader. */
    public static Class createClass(String className) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            return Class.forName(className, true, loader != null ? loader : BeanReflectUtil.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static Object[] createArray(Class<?> componentType, int length) {
        return (Object[]) Array.newInstance(componentType, length);
    }

    /** The first type argument of the generic superclass, see {@link #getSuperTClass(Class, int)}. */
    public static Class getSuperTClass(Class<?> clazz) {
        return getSuperTClass(clazz, 0);
    }

    /**
     * The type argument at {@code index} (0-based) of the generic superclass, its raw class if the
     * argument is itself parameterized. Null when the superclass is not parameterized or the
     * argument is no class, e.g. a type variable.
     */
    public static Class getSuperTClass(Class<?> clazz, int index) {
        Type superType = clazz.getGenericSuperclass();
        if (!(superType instanceof ParameterizedType)) {
            return null;
        }
        Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
        if (index >= args.length) {
            return null;
        }
        Type arg = args[index];
        if (arg instanceof ParameterizedType) {
            arg = ((ParameterizedType) arg).getRawType();
        }
        return arg instanceof Class ? (Class) arg : null;
    }

    public static <A extends Annotation> A getTypeAnnotation(Class<?> clazz, Class<A> annotationClass) {
        return clazz.getAnnotation(annotationClass);
    }

    public static boolean hasTypeAnnotation(Class<?> clazz, Class<? extends Annotation> annotationClass) {
        return clazz.isAnnotationPresent(annotationClass);
    }

    /** The annotation on the first field that carries it, or null. */
    public static <A extends Annotation> A getFieldAnnotation(Class<?> clazz, Class<A> annotationClass) {
        Field field = getFieldByAnnotation(clazz, annotationClass);
        return field == null ? null : field.getAnnotation(annotationClass);
    }

    /** The first field that carries the annotation, or null. */
    public static Field getFieldByAnnotation(Class<?> clazz, Class<? extends Annotation> annotationClass) {
        for (Field field : getFields(clazz)) {
            if (field.isAnnotationPresent(annotationClass)) {
                return field;
            }
        }
        return null;
    }

    public static boolean hasFieldAnnotation(Class<?> clazz, Class<? extends Annotation> annotationClass) {
        return getFieldByAnnotation(clazz, annotationClass) != null;
    }

    /** A new mutable list of the fields that carry the annotation. */
    public static List<Field> getFieldsByAnnotation(Class<?> clazz, Class<? extends Annotation> annotationClass) {
        List<Field> result = new ArrayList<>();
        for (Field field : getFields(clazz)) {
            if (field.isAnnotationPresent(annotationClass)) {
                result.add(field);
            }
        }
        return result;
    }

    /** The instance fields in declaration order, the class's own first, then its superclasses'. */
    public static List<Field> getFields(Class<?> clazz) {
        List<Field> result = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.trySetAccessible();
                result.add(field);
            }
        }
        return result;
    }

    public static List<String> getFieldNames(Class<?> clazz) {
        List<String> names = new ArrayList<>();
        for (Field field : getFields(clazz)) {
            names.add(field.getName());
        }
        return names;
    }

    /** Upper-cased field name (Locale.ROOT) to the field name. */
    public static Map<String, String> getFieldNamesMap(Class<?> clazz) {
        Map<String, String> map = new HashMap<>();
        for (Field field : getFields(clazz)) {
            map.put(field.getName().toUpperCase(Locale.ROOT), field.getName());
        }
        return map;
    }

    /** The field of that name, or null. */
    public static Field getFieldByName(Class<?> clazz, String name) {
        for (Field field : getFields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    /** The name of the field that equals {@code upperField} ignoring case, or null. */
    public static String getFieldByUpperField(Class<?> clazz, String upperField) {
        for (Field field : getFields(clazz)) {
            if (field.getName().equalsIgnoreCase(upperField)) {
                return field.getName();
            }
        }
        return null;
    }

    public static boolean hasField(String name, Class<?> clazz) {
        return getFieldByName(clazz, name) != null;
    }

    /** A public no-arg getX method. */
    public static boolean hasGetMethod(String name, Class<?> clazz) {
        return getGetMethod(name, clazz) != null;
    }

    /** A public one-arg setX method, whatever it returns. */
    public static boolean hasSetMethod(String name, Class<?> clazz) {
        String setter = "set" + capitalize(name);
        for (Method method : clazz.getMethods()) {
            if (method.getName().equals(setter) && method.getParameterCount() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the field, else the public getter. A null name or an unknown property gives null.
     */
    public static Object getValue(String name, Object bean) {
        if (name == null) {
            return null;
        }
        try {
            Field field = getFieldByName(bean.getClass(), name);
            if (field != null) {
                return field.get(bean);
            }
            Method getter = getGetMethod(name, bean.getClass());
            return getter == null ? null : getter.invoke(bean);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets the field, converting the value to the field type with {@link PubUtil#cast}. An unknown
     * name does nothing, and so does a null value for a primitive field.
     */
    public static void setValue(String name, Object value, Object bean) {
        Field field = getFieldByName(bean.getClass(), name);
        if (field == null) {
            return;
        }
        Class<?> type = field.getType();
        Object fieldValue = (value == null || type.isInstance(value)) ? value : PubUtil.cast(value, type);
        if (fieldValue == null && type.isPrimitive()) {
            return;
        }
        try {
            field.set(bean, fieldValue);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Calls the public no-arg method {@code methodName} of {@code className}: a static method when
     * {@code isStatic}, else on a new instance.
     */
    public static Object invoke(boolean isStatic, String className, String methodName) {
        Class<?> clazz = createClass(className);
        try {
            return clazz.getMethod(methodName).invoke(isStatic ? null : createObject(clazz));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Calls the public method {@code methodName(types)} on {@code target}. */
    public static Object invokeInstance(Object target, String methodName, Class<?>[] types, Object[] args) {
        try {
            return target.getClass().getMethod(methodName, types).invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** True when the method is declared by {@code itf}, one of its super-interfaces, or Object. */
    public static boolean isInterfaceMethod(Method method, Class<?> itf) {
        return method.getDeclaringClass().isAssignableFrom(itf);
    }

    /** The interfaces directly implemented by {@code clazz} that are {@code superClass} or extend it. */
    public static Class<?>[] getInterfacesExtendingOf(Class<?> clazz, Class<?> superClass) {
        return Arrays.stream(clazz.getInterfaces())
                .filter(superClass::isAssignableFrom)
                .toArray(Class<?>[]::new);
    }

    private static Method getGetMethod(String name, Class<?> clazz) {
        try {
            return clazz.getMethod("get" + capitalize(name));
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static String capitalize(String name) {
        return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
