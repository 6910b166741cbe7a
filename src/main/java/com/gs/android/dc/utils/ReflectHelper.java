/*
 * Uses reflection over an object's own declared fields to validate required fields, copy bean
 * properties between objects and build request-parameter maps. The NeedField and
 * RequestParamsField annotations are read through their isNeed and isParams methods. Values are
 * read through public getters named "get" plus the capitalized field name. Inherited fields are
 * not visited, and per-field reflection failures are logged and skipped rather than thrown.
 */
package com.gs.android.dc.utils;

import android.text.TextUtils;

import com.gs.android.dc.domain.interfaces.NeedField;
import com.gs.android.dc.domain.interfaces.RequestParamsField;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 反射工具
 */
public class ReflectHelper {

    /**
     * Volatile so the double-checked lazy initialization in getInstance publishes a fully
     * constructed instance.
     */
    private volatile static ReflectHelper instance;

    private ReflectHelper() {

    }

    public static ReflectHelper getInstance() {
        if (instance == null) {
            synchronized (ReflectHelper.class) {
                if (instance == null) {
                    instance = new ReflectHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 检测对象非空字段
     *
     * @param value 实体对象
     */
    public String checkNeededFields(Object value) {
        if (value == null) {
            throw new NullPointerException("");
        }

        String message = "";

        // getDeclaredFields covers only the runtime class, not its superclasses.
        Field[] fields = value.getClass().getDeclaredFields();

        for (Field field : fields) {
            field.setAccessible(true);
            if (field.isAnnotationPresent(NeedField.class)) {
                Annotation annotation = field.getAnnotation(NeedField.class);
                try {
                    Method method = NeedField.class.getMethod("isNeed");
                    // isNeed 1 requires a non-null value, and 2 also requires a non-empty
                    // toString; any other value imposes no check.
                    int isNeed = (int) method.invoke(annotation);

                    if (isNeed == 1) {// 不能为空
                        if (field.get(value) == null) {// 字段值为null
                            message = field.getName() + "字段不能為空";
                            // Stops at the first failing field, so the message names only that
                            // one, and an empty result means every checked field passed. For
                            // example, a field title with isNeed 2 holding "" produces
                            // "title字段不能為空字符".
                            break;
                        }
                    } else if (isNeed == 2) {// 不能为空字符串
                        if (field.get(value) == null) {// 字段值为null
                            message = field.getName() + "字段不能為空";
                            break;
                        } else if (TextUtils.isEmpty(field.get(value).toString())) {// 字符串为空
                            message = field.getName() + "字段不能為空字符";
                            break;
                        }
                        // 其他情况不做处理
                    }
                    // 其他情况不做处理
                } catch (Exception e) {
                    ExceptionLogger.log(e);
                }
            }
        }

        return message;
    }

    /**
     * 反射复制属性
     *
     * @param dest 目标
     * @param orig 原对象
     */
    public void copyProperties(Object dest, Object orig) {
        if (dest == null || orig == null) {
            throw new NullPointerException("參數不能為空");
        }

        Field[] origFields = orig.getClass().getDeclaredFields();

        for (Field origField : origFields) {
            // Synthetic fields have no matching accessors, so they are passed over.
            if (origField.isSynthetic()) {
                continue;
            }
            String origName = origField.getName();

            String first = origName.substring(0, 1).toUpperCase(Locale.getDefault());

            // For a field userId this builds getUserId and setUserId.
            String gName = "get" + first + origName.substring(1);

            String sName = "set" + first + origName.substring(1);
            try {
                Method gMethod = orig.getClass().getMethod(gName);
                Object value = gMethod.invoke(orig);

                // The setter must be public and take exactly the field's declared type; a missing
                // getter or setter only skips this field after logging.
                Method sMethod = dest.getClass().getMethod(sName, origField.getType());
                sMethod.invoke(dest, value);

            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
        }
    }

    /**
     * 基于{@link RequestParamsField}标注生成请求参数
     *
     * @param object 反射字段
     */
    public Map toRequestParams(Object object) {
        if (object == null) {
            throw new NullPointerException("");
        }

        // Raw map keyed by field name; a getter that returns null is stored as a null value.
        Map mapParams = new HashMap<>();

        for (Field f : object.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            if (f.isAnnotationPresent(RequestParamsField.class)) {// 有RequestParamsField標注
                Annotation annotation = f.getAnnotation(RequestParamsField.class);
                try {
                    Method method = RequestParamsField.class.getMethod("isParams");
                    boolean isParams = (boolean) method.invoke(annotation);
                    if (isParams) {
                        String fieldName = f.getName();
                        String m = "get" + fieldName.substring(0, 1).toUpperCase(Locale.getDefault()) + fieldName.substring(1);
                        // getMethod finds only public getters, even though setAccessible was
                        // called on the field.
                        Method getMethod = object.getClass().getMethod(m);

                        Object value = getMethod.invoke(object);

                        mapParams.put(fieldName, value);
                    }

                } catch (Exception e) {
                    ExceptionLogger.log(e);
                }
            }
        }

        return mapParams;
    }
}
