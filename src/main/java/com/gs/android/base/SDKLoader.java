/*
 * Reaches the payment module by reflection. init stores the context and starts a ProductProcessor
 * looked up by class name, and the exchange-product methods look the class up again on each call.
 * Every call builds a new instance through the public no-argument constructor, so no processor
 * state survives between calls. Reflection failures are logged under an operation-specific tag and
 * swallowed, so callers get no signal when the class is absent. AFHelper.afInit sets
 * revenueListener; firebaseRevenueListener is a separate slot of the same type.
 */
package com.gs.android.base;

import android.content.Context;

import com.gs.android.base.model.IProductProcessor;
import com.gs.android.base.model.RevenueListener;
import com.gs.android.base.utils.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * 利用反射加载SDK
 *
 */
public class SDKLoader {

    /**
     * 上下文
     */
    public static Context applicationContext;

    /**
     * 收益监听
     */
    public static RevenueListener firebaseRevenueListener;
    /**
     * Stays null until AFHelper.afInit finds an AppsFlyer key.
     */
    public static RevenueListener revenueListener;

    /**
     * 初始化SDK
     * @param ctx 当前上下文
     */
    public static void init(Context ctx){
        // Stored as given. Nothing here converts it to the application context, so the field holds
        // whatever Context the caller passed.
        applicationContext = ctx;
        loadPay(ctx);
    }

    /**
     * 加载支付模块进行初始化
     * @param ctx 上下文
     */
    private static void loadPay(Context ctx){
        try {
            // Loading by name keeps this class free of a compile-time dependency on the payment
            // code. If the class is not packaged, ClassNotFoundException is logged and payment is
            // not started.
            Class clazz = Class.forName("com.gs.android.anonymous.ProductProcessor");
            Constructor constructor = clazz.getConstructor();
            IProductProcessor productProcessor =(IProductProcessor) constructor.newInstance();
            // An exception from the constructor arrives wrapped in InvocationTargetException.
            // start is a direct call, so anything it throws propagates unwrapped.
            productProcessor.start(ctx);
        } catch (ClassNotFoundException e) {
            LogUtils.e("SDKLoader", "ClassNotFoundException");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            LogUtils.e("SDKLoader", "NoSuchMethodException");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            LogUtils.e("SDKLoader", "IllegalAccessException");
            e.printStackTrace();
        } catch (InstantiationException e) {
            LogUtils.e("SDKLoader", "InstantiationException");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            LogUtils.e("SDKLoader", "InvocationTargetException");
            e.printStackTrace();
        }
    }

    /**
     * 查询积分列表
     * @param ctx 上下文
     */
    public static void queryExchangeProducts(Context ctx){
        try {
            Class clazz = Class.forName("com.gs.android.anonymous.ProductProcessor");
            Constructor constructor = clazz.getConstructor();
            IProductProcessor productProcessor =(IProductProcessor) constructor.newInstance();
            // A fresh processor is built for each query. This method returns nothing, so no result
            // is passed back through SDKLoader.
            productProcessor.queryExchangeProducts(ctx);
        } catch (ClassNotFoundException e) {
            // The queryPointsProducts_ prefix here, and confirmExchange_ below, show in the log
            // which operation failed.
            LogUtils.e("SDKLoader", "queryPointsProducts_ClassNotFoundException");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            LogUtils.e("SDKLoader", "queryPointsProducts_NoSuchMethodException");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            LogUtils.e("SDKLoader", "queryPointsProducts_IllegalAccessException");
            e.printStackTrace();
        } catch (InstantiationException e) {
            LogUtils.e("SDKLoader", "queryPointsProducts_InstantiationException");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            LogUtils.e("SDKLoader", "queryPointsProducts_InvocationTargetException");
            e.printStackTrace();
        }

    }

    /**
     * 领取兑换商品
     * @param ctx 上下文
     */
    public static void receiveExchangeProduct(Context ctx, String cp_server_id, String cp_server_name, String out_trade_no, String product_id, String notify_url, String extension_info){
        try {
            Class clazz = Class.forName("com.gs.android.anonymous.ProductProcessor");
            Constructor constructor = clazz.getConstructor();
            IProductProcessor productProcessor =(IProductProcessor) constructor.newInstance();
            // All six strings go to the processor unchecked, so null or empty values are left to
            // the processor to handle.
            productProcessor.receiveExchangeProduct(ctx, cp_server_id, cp_server_name, out_trade_no, product_id, notify_url, extension_info);
        } catch (ClassNotFoundException e) {
            LogUtils.e("SDKLoader", "confirmExchange_ClassNotFoundException");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            LogUtils.e("SDKLoader", "confirmExchange_NoSuchMethodException");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            LogUtils.e("SDKLoader", "confirmExchange_IllegalAccessException");
            e.printStackTrace();
        } catch (InstantiationException e) {
            LogUtils.e("SDKLoader", "confirmExchange_InstantiationException");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            LogUtils.e("SDKLoader", "confirmExchange_InvocationTargetException");
            e.printStackTrace();
        }
    }
}
