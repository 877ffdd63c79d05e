/*
 * Opens units and sends commands to an Activity by reflection, through one shared instance from
 * getInstance. openUnit builds a class name from a package prefix and the unit key, then calls
 * that class's open(String, Activity). goBack, closeUnit and openWidget look up back, closeUnit or
 * openWidget taking (Activity, String, String) on the context's own class. invokeActivityMethod
 * calls a named one-argument method there. Every lookup except invokeActivityMethod goes through
 * findMethod, which walks up the superclass chain. A lookup that finds nothing does nothing, and
 * failures are printed or logged rather than reported to the caller.
 */
package cn.net.dratelix.pdu.unit;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.net.dratelix.pdu.Config;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UnitController {
    /**
     * Created lazily by getInstance and then reused for every later call.
     */
    private static UnitController sUnitController;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private UnitController() {

    }

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static UnitController getInstance() {
        // The unlocked check skips synchronization once the instance exists. The second check
        // under the lock stops two threads that both saw null from each creating an instance.
        if (sUnitController == null) {
            synchronized (UnitController.class) {
                if (sUnitController == null) {
                    sUnitController = new UnitController();
                }
            }
        }
        return sUnitController;
    }

    /**
     * 打开单元
     *
     * @param context Activity
     * @param unitKey 单元名称
     * @param options json 单元配置Json
     */
    public void openUnit(Context context, String unitKey, String options) {
        try {
            String unitKeyFirstLetterToUpperCase = capitalize(unitKey);
            // For unitKey "video" and unitPackage "a.b", this loads a.b.video.Video: the key names
            // the subpackage as given and, capitalized, the class.
            Class clazz = Class.forName(Config.unitPackage + "." + unitKey + "." +
                    unitKeyFirstLetterToUpperCase);
            // The target must declare exactly (String, Activity). A method taking Context or any
            // other types does not match, and then nothing runs.
            Method method = findMethod(clazz, "open", new Class[]{String.class, Activity.class});
            if (method != null) {
                method.setAccessible(true);
                // Calls open on a new object made by the class's no-argument constructor, passing
                // options first and the context second.
                method.invoke(clazz.newInstance(), options, context);
            }
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the method with this exact name and parameter types, or null if no class up to the
     * root has it. getDeclaredMethod first finds a method of any access declared directly in the
     * class. Failing that, getMethod finds public ones, inherited ones included. Failing that, the
     * search repeats on the superclass until getSuperclass returns null.
     */
    private Method findMethod(Class<?> instance, String methodName, Class[] params) {
        Method method = null;

        try {
            method = instance.getDeclaredMethod(methodName, params);
        } catch (NoSuchMethodException e) {     // 在instance类中未找到，去公共方法及它的继承类中查找
            try {
                method = instance.getMethod(methodName, params);
            } catch (NoSuchMethodException e1) {
                if (instance.getSuperclass() != null) {
                    method = findMethod(instance.getSuperclass(), methodName, params);
                }
            }
        }

        return method;
    }

    // 首字母大写
    private String capitalize(String key) {
        // Only the first character changes: "video" gives "Video", and a key that already starts
        // upper case is returned as is. An empty key throws StringIndexOutOfBoundsException here.
        if (!Character.isUpperCase(key.charAt(0))) {
            return Character.toUpperCase(key.charAt(0)) + key.substring(1);
        }
        return key;
    }

    /**
     * 关键字返回
     *
     * @param context Activity 执行Back命令
     * @param action  命令
     * @param options 配置
     */
    public void goBack(Context context, String action, String options) {
        try {
            Class clazz = context.getClass();
            // Searches the runtime class of the context, so an Activity subclass that declares or
            // inherits back(Activity, String, String) is matched.
            Method method = findMethod(clazz, "back", new Class[]{Activity.class, String.class, String.class});
            if (method != null) {
                method.setAccessible(true);
                // The method runs on a new instance built by the class's no-argument constructor,
                // with the passed context as its first argument. The call is skipped when
                // findMethod returns null.
                method.invoke(clazz.newInstance(), context, action, options);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 关键字关闭单元
     *
     * @param context Activity 执行Close命令
     * @param action  命令
     * @param options 配置
     */
    public void closeUnit(Context context, String action, String options) {
        try {
            Class clazz = context.getClass();
            // Same lookup and call as goBack, but for a method named closeUnit.
            Method method = findMethod(clazz, "closeUnit", new Class[]{Activity.class, String.class, String.class});
            if (method != null) {
                method.setAccessible(true);
                method.invoke(clazz.newInstance(), context, action, options);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 控制Activity执行特定命令
     *
     * @param context    Activity 执行特殊命令
     * @param methodName 命令
     */
    public void invokeActivityMethod(Context context, String methodName) {
        try {
            Class clazz = context.getClass();
            // Uses getDeclaredMethod directly instead of findMethod, so it finds only a method
            // declared in the context's own class with one Activity parameter, not one inherited
            // from a superclass.
            Method method = clazz.getDeclaredMethod(methodName, Activity.class);
            method.setAccessible(true);
            method.invoke(clazz.newInstance(), context);
        } catch (NoSuchMethodException e) {
            // Each failure is logged under the tag pdu_lh with its type and also printed.
            // Unchecked exceptions, such as from a null context, are not caught and reach the
            // caller.
            Log.e("pdu_lh", "NoSuchMethodException:" + e.toString());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e("pdu_lh", "IllegalAccessException:" + e.toString());
            e.printStackTrace();
        } catch (InstantiationException e) {
            Log.e("pdu_lh", "InstantiationException:" + e.toString());
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.e("pdu_lh", "InvocationTargetException:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 关键字打开小部件
     *
     * @param context Activity 执行Widget命令
     * @param action  命令
     * @param options 配置
     */
    public void openWidget(Context context, String action, String options) {
        try {
            Class clazz = context.getClass();
            // Same pattern as goBack, for a method named openWidget. Nothing happens when the
            // context's class chain has no such method.
            Method method = findMethod(clazz, "openWidget", new Class[]{Activity.class, String.class, String.class});
            if (method != null) {
                method.setAccessible(true);
                method.invoke(clazz.newInstance(), context, action, options);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
