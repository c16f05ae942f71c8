/*
 * Wraps Java reflection to create objects, read annotation values, call methods and set fields,
 * with nested groups for static members and for messages sent to the Unity player. Most methods
 * catch the checked reflection exceptions, print them, and then return null or do nothing, so
 * callers must read null as failure. Unity routes every message through Static.invokeMethod. The
 * Static invoke-with-return calls find their target with getMethod, which matches by the runtime
 * types of the arguments rather than by declared parameter types.
 */
package com.android.sns.sdk.ref;

import com.android.sns.sdk.constant.Constants;
import com.android.sns.sdk.entry.BaseStringEntry;
import com.android.sns.sdk.task.callback.IResultCallback;
import com.android.sns.sdk.util.SDKLog;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 反射帮助类
 */
public final class ReflectHelper {

    /**
     * Throwing here stops instances being made even through reflection.
     */
    private ReflectHelper() {
        throw new RuntimeException("class don't need new instance");
    }

    /**
     * 根据传入的回调类，获取T的范型
     */
    public static <T extends BaseStringEntry> T getEntryInstance(IResultCallback callback, String forName) {
        // Only the interfaces declared directly on the callback's own class are examined, and only
        // the first of them, so an interface inherited from a superclass or listed second is never
        // seen and the result is null.
        Type[] types = callback.getClass().getGenericInterfaces();
        if (types != null && types.length > 0 && types[0] instanceof ParameterizedType) {
            ParameterizedType interfaceThis = (ParameterizedType) types[0];
            Type[] genericParameter = interfaceThis.getActualTypeArguments();
            // The first type argument must be a concrete class with a constructor taking one
            // String; for a callback implementing IResultCallback<SomeEntry>, this builds new
            // SomeEntry(forName).
            return (T) createInstanceByClass((Class<?>) genericParameter[0], new Class[]{String.class}, new String[]{forName});
        }
        return null;
    }

    /**
     * Loads the class by name and delegates; a class that cannot be found yields null.
     */
    public static Object createInstanceByName(String className, Class[] params, Object[] objsIn) {
        try {
            return createInstanceByClass(Class.forName(className), params, objsIn);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据类创建实例
     *
     * @param clz 类
     * @param params  params
     * @param objsIn  传入的参数
     * @return 实例或者null
     */
    public static Object createInstanceByClass(Class<?> clz, Class[] params, Object[] objsIn) {
        if (clz == null) {
            return null;
        }
        try {
            // getDeclaredConstructor finds constructors of any visibility declared on clz itself,
            // and setAccessible lets private ones run; params must match exactly, e.g.
            // {String.class}.
            Constructor<?> constructor = clz.getDeclaredConstructor(params);
            if (constructor == null) {
                constructor = clz.getConstructor(params);
            }
            constructor.setAccessible(true);
            // An exception thrown inside the constructor arrives as InvocationTargetException and
            // also yields null.
            return constructor.newInstance(objsIn);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 翻译获取的注解内容, 调用注解对象的某个方法获取内容
     *
     * @param field 被注解的属性
     * @param claz  注解对象的annotation class
     * @param method 调用的方法
     * @return 获取传入方法的值
     */
    public static String getAnnotationValue(Field field, Class claz, String method) {
        // The field must carry the annotation and the annotation must have the named no-argument
        // method, e.g. "value", because toString is called on whatever the call returns.
        Object annotation = field.getAnnotation(claz);
        return invokeMethodWithReturn(annotation, method, new Class[]{}, new Object[]{}).toString();
    }

    /**
     * 是否是注解
     */
    public static boolean isAnnotation(Field field, Class claz) {
        // A null field returns false instead of throwing.
        return field != null && field.getAnnotation(claz) != null;
    }

    /**
     * 执行无返回值的方法
     *
     * @param obj         对象
     * @param methodName  方法名称
     * @param args 方法类型
     * @param params  输入参数
     */
    public static void invokeMethod(Object obj, String methodName, Class<?>[] args, Object... params) {
        try {
            // getMethod sees only public methods, including inherited ones, matched by exact
            // parameter types; setAccessible lets a public method of a non-public class be called.
            Method method = obj.getClass().getMethod(methodName, args);
            method.setAccessible(true);
            method.invoke(obj, params);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行有返回值的方法
     *
     * @param obj         对象
     * @param methodName  方法名称
     * @param args 方法类型
     * @param params  输入参数
     */
    public static Object invokeMethodWithReturn(Object obj, String methodName, Class[] args, Object[] params) {
        // obj must not be null, since getClass runs before the try; the result is the method's
        // return value, null for a void method or after any caught failure.
        Class<?> aClass = obj.getClass();
        try {
            Method method = aClass.getMethod(methodName, args);
            method.setAccessible(true);
            return method.invoke(obj, params);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 设置属性值
     *
     * @param obj      对象
     * @param field    属性或成员变量
     * @param newValue 新的值，与成员变量类型要相同
     */
    public static void setField(Object obj, Field field, Object newValue) {
        try {
            // obj may be null only for a static field; a newValue of the wrong type raises
            // IllegalArgumentException, which is not caught here.
            field.setAccessible(true);
            field.set(obj, newValue);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each overload fills defaults from Constants and ends in the three-String form, which calls a
     * static three-String method on the Unity player class.
     */
    public final static class Unity {
        private Unity() {
            throw new RuntimeException("class don't need new instance");
        }

        public static void sendMessageToUnity(String msg) {
            sendMessageToUnity(Constants.UNITY_DEAL_CLASS_NAME, Constants.UNITY_DEAL_METHOD_NAME, msg);
        }

        /**
         * 发送消息给unity3D,新的自定义方法(平台_SDK_商品ID)
         */
        public static void sendMessageToUnityNew(String sdkName, String msg, String mSkuId) {
            // The message is joined with underscores, e.g. sdkName "mi", msg "success", mSkuId
            // "sku1" becomes "mi_success_sku1".
            sendMessageToUnity(Constants.UNITY_DEAL_CLASS_NAME, Constants.UNITY_DEAL_METHOD_NAME_NEW, String.format("%s_%s_%s", sdkName, msg, mSkuId));
        }

        public static void sentCompanyToUnity(String msg) {
            sendMessageToUnity(Constants.UNITY_DEAL_CLASS_NAME, Constants.UNITY_DEAL_METHOD_NAME_COMPANY, msg);
        }

        /**
         * In the two-String form the first argument is the method name; the game object is still
         * the default from Constants.
         */
        public static void sendMessageToUnity(String unityMethod, String msg) {
            sendMessageToUnity(Constants.UNITY_DEAL_CLASS_NAME, unityMethod, msg);
        }

        public static void sendMessageToUnity(String unityGameObject, String unityMethod, String msg) {
            SDKLog.i("Unity3d", "send to unity " + unityMethod + "(" + msg + ")");
            // Failures such as a missing player class are only printed, so the message is dropped
            // without any signal to the caller.
            Static.invokeMethod(Constants.UNITY_PLAYER_CLASS, Constants.UNITY_PLAYER_METHOD_NAME,
                    new Class[]{String.class, String.class, String.class}, unityGameObject, unityMethod, msg);
        }
    }

    /**
     * 静态相关方法，只用于 Field 属性为 Public static 的
     * 如果是static 与 非public的请使用 ReflectHelper的 标准方法进行操作
     */
    public static final class Static {
        private Static() {
            throw new RuntimeException("class don't need new instance");
        }

        /**
         * 获取类静态变量的值
         */
        public static Object getFieldObject(String className, String fieldName) {
            // getDeclaredField finds a field of any visibility declared on the class itself, not
            // an inherited one; get(null) works only for a static field, and for an instance field
            // it throws NullPointerException, which is not caught.
            try {
                Class<?> clz = Class.forName(className);
                Field field = clz.getDeclaredField(fieldName);
                if (field != null) {
                    field.setAccessible(true);
                    return field.get(null);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * 设置 类的静态属性值  (注：只能设置 Static 属性)
         *
         * @param className   类名
         * @param fieldName     属性名
         * @param newValue 新的值，与成员变量类型要相同
         */
        public static void setField(String className, String fieldName, Object newValue) {
            try {
                // Loads the class and delegates; a missing class is printed and nothing is set.
                setField(Class.forName(className), fieldName, newValue);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        /**
         * 设置 类的静态属性值  (注：只能设置 Static 属性)
         *
         * @param clzz      类
         * @param fieldName 属性名
         * @param newValue  新的值，与成员变量类型要相同
         */
        public static void setField(Class clzz, String fieldName, Object newValue) {
            try {
                // getField finds only public fields, inherited ones included, so a non-public
                // field ends in NoSuchFieldException.
                Field field = clzz.getField(fieldName);
                setField(field, newValue);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }

        /**
         * 设置 类的静态属性值  (注：只能设置 Static 属性)
         *
         * @param field    属性
         * @param newValue 新的值，与成员变量类型要相同
         */
        public static void setField(Field field, Object newValue) {
            try {
                field.setAccessible(true);
                // Passing null as the target is why only static fields can be set this way.
                field.set(null, newValue);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        /**
         * 调用类的静态方法 （无返回值）
         *
         * @param className      类名
         * @param methodName     方法名
         * @param methodParams 参数列表
         * @param objsIn        方法参数
         */
        public static void invokeMethod(String className, String methodName, Class[] methodParams, Object... objsIn) {
            try {
                // Loads the class and delegates; a missing class is printed and the call is
                // skipped.
                invokeMethod(Class.forName(className), methodName, methodParams, objsIn);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        /**
         * 调用类的静态方法 （无返回值）
         *
         * @param clzz           类
         * @param methodName     方法名
         * @param methodParams 参数列表
         * @param objsIn        方法参数
         */
        public static void invokeMethod(Class clzz, String methodName, Class[] methodParams, Object... objsIn) {
            try {
                // Parameter types must match exactly, so an int parameter needs int.class, not
                // Integer.class.
                Method method = clzz.getMethod(methodName, methodParams);
                method.setAccessible(true);
                method.invoke(null, objsIn);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        /**
         * 调用类的静态方法 （有返回值）
         *
         * @param className  类名
         * @param methodName 方法名
         * @param objIns     方法参数
         */
        public static Object invokeMethodWithReturn(String className, String methodName, Object... objIns) {
            try {
                Class<?> clz = Class.forName(className);
                // Finds the public method whose parameters take objIns, e.g. ("a", 1) matches
                // (String, int).
                Method method = getMethod(clz, methodName, objIns);
                method.setAccessible(true);
                // The null target limits this to static methods; the ClassNotFoundException branch
                // below covers a bad class name.
                return method.invoke(null, objIns);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * 调用类的静态方法 （有返回值）
         *
         * @param clzz       类
         * @param methodName 方法名
         * @param objIns     方法参数
         */
        public static Object invokeMethodWithReturn(Class clzz, String methodName, Object... objIns) {
            try {
                // Same lookup and call as the name-based overload, without loading a class by
                // name.
                Method method = getMethod(clzz, methodName, objIns);
                method.setAccessible(true);
                return method.invoke(null, objIns);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * 查找参数与 objIns 相符的 public 方法
         */
        private static Method getMethod(Class<?> clzz, String methodName, Object[] objIns) throws NoSuchMethodException {
            // The first public method, inherited ones included, whose name and arity match and
            // whose parameters all accept the arguments wins. The order of getMethods is not
            // fixed, so when f(Object) and f(String) both accept "a", either may be picked.
            for (Method method : clzz.getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                // Checking the argument count first also keeps the index loop inside objIns.
                boolean match = method.getName().equals(methodName) && types.length == objIns.length;
                // The wrapper comes from boxing the default element of a one-element array, e.g.
                // an int array yields 0 boxed as Integer. There is no widening, so an Integer
                // argument does not match a long parameter.
                for (int i = 0; match && i < types.length; i++) {
                    // A primitive parameter takes its wrapper, e.g. int takes Integer.
                    Class<?> type = types[i].isPrimitive() ? Array.get(Array.newInstance(types[i], 1), 0).getClass() : types[i];
                    // A null argument fits any reference parameter but never a primitive one.
                    match = objIns[i] == null ? !types[i].isPrimitive() : type.isInstance(objIns[i]);
                }
                if (match) {
                    return method;
                }
            }
            // Callers catch this, print it and return null.
            throw new NoSuchMethodException(clzz.getName() + "." + methodName);
        }
    }
}
