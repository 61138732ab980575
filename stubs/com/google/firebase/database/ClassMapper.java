/*
 * Part of the stand-in for the Firebase Realtime Database (Google server SDK, not served here):
 * turns written objects into tree values and tree values back into the classes readers ask for.
 * Tree values are String, Boolean, Long, Double or a Map of child names to tree values.
 */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

class ClassMapper {

    /**
     * Maps keep their entries, POJOs give their getters and public fields; null children are
     * left out, and an empty map becomes null (nothing stored).
     */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> properties = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                properties.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        } else {
            try {
                for (Method method : value.getClass().getMethods()) {
                    String name = method.getName();
                    if (method.getParameterTypes().length != 0 || Modifier.isStatic(method.getModifiers())
                            || method.getDeclaringClass() == Object.class) {
                        continue;
                    }
                    if (name.startsWith("get") && name.length() > 3) {
                        properties.put(decapitalize(name.substring(3)), method.invoke(value));
                    } else if (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class) {
                        properties.put(decapitalize(name.substring(2)), method.invoke(value));
                    }
                }
                for (Field field : value.getClass().getFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        properties.put(field.getName(), field.get(value));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Cannot serialize " + value.getClass().getName(), e);
            }
        }
        Map<String, Object> tree = new HashMap<>();
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            Object child = toTree(entry.getValue());
            if (child != null) {
                tree.put(entry.getKey(), child);
            }
        }
        return tree.isEmpty() ? null : tree;
    }

    /**
     * Numbers convert between widths, a map fills a POJO through its setters or, lacking one, the
     * field of the same name; children the class has no place for are skipped.
     */
    static Object fromTree(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        if (type == Object.class || (type.isInstance(value) && !(value instanceof Number))) {
            return value;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            } else if (type == long.class || type == Long.class) {
                return number.longValue();
            } else if (type == double.class || type == Double.class) {
                return number.doubleValue();
            } else if (type == float.class || type == Float.class) {
                return number.floatValue();
            }
        } else if (value instanceof Boolean && type == boolean.class) {
            return value;
        } else if (value instanceof Map && !type.isPrimitive() && !type.getName().startsWith("java.")) {
            return toPojo((Map<?, ?>) value, type);
        }
        throw new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + type.getName());
    }

    private static Object toPojo(Map<?, ?> values, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object pojo = constructor.newInstance();
            for (Map.Entry<?, ?> entry : values.entrySet()) {
                String name = (String) entry.getKey();
                Method setter = findSetter(type, "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
                if (setter != null) {
                    setter.invoke(pojo, fromTree(entry.getValue(), setter.getParameterTypes()[0]));
                    continue;
                }
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    field.set(pojo, fromTree(entry.getValue(), field.getType()));
                } catch (NoSuchFieldException e) {
                    // Firebase also ignores stored children the class does not declare.
                }
            }
            return pojo;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Cannot deserialize to " + type.getName(), e);
        }
    }

    private static Method findSetter(Class<?> type, String name) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == 1) {
                return method;
            }
        }
        return null;
    }

    private static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }
}
