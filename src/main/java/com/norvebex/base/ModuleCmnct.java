/*
 * A process-wide registry that lets modules call each other through integer keys: a module
 * registers an Execute under a key with addExecute, and any caller runs it with execute, passing a
 * weak Context reference and an untyped params object. get lazily creates the single instance
 * under a class lock. ExecuteKey lists the agreed keys as source-only constants; a key with
 * nothing registered, or one removed, makes execute do nothing.
 */
package com.norvebex.base;

import android.content.Context;
import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

/**
 * 组建通信
 */
public class ModuleCmnct {

    private static ModuleCmnct mModuleCmnct;

    /**
     * Putting a second Execute under an existing key replaces the first, so each key has at most
     * one handler.
     */
    private SparseArray<Execute> mExecutes = new SparseArray<>();

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized ModuleCmnct get() {
        if (mModuleCmnct == null) {
            mModuleCmnct = new ModuleCmnct();
        }
        return mModuleCmnct;
    }

    private ModuleCmnct() {
    }

    public void addExecute(int key, Execute execute) {
        mExecutes.put(key, execute);
    }

    public void remove(int key) {
        mExecutes.remove(key);
    }

    /**
     * A missing key returns silently; callers get no signal whether anything ran.
     */
    public void execute(int key, WeakReference<Context> context, Object params) {
        Execute execute = mExecutes.get(key);
        if (execute == null) return;
        execute.execute(context, params);
    }

    /**
     * Source retention only: at run time the keys are plain int constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ExecuteKey {

        /**
         * 微信红包支付
         */
        int IM_RED_PG_WECHAT_PAY = 1;

        /**
         * 微信红包支付结果
         */
        int IM_RED_PG_WECHAT_PAY_RESULT = 2;

        /**
         * 红包支付方式选择
         */
        int PAY_TYPE_DIALOG = 3;

        /**
         * 红包支付方式选择结果
         */
        int PAY_TYPE_DIALOG_RESULT = 4;

        /**
         * 支付宝支付
         */
        int IM_RED_PG_ALIPAY_PAY = 5;

        /**
         * 支付宝支付结果
         */
        int IM_RED_PG_ALIPAY_PAY_RESULT = 6;

        /**
         * 打开其他人主页
         */
        int OPEN_HOMEPAGE = 7;

        /**
         * 打开推送设置
         */
        int OPEN_PUSH_SETTING = 8;

        /**
         * 查看签约图片
         */
        int LOOK_SIGN_UP_IMAGE = 9;

        /**
         * 打开赚钱页面
         */
        int OPEN_MONEY = 10;

        /**
         * 打开节目详情页
         */
        int OPEN_PROGRAM_DETAIL = 11;

        /**
         * 打开动态详情页
         */
        int OPEN_DYNAMIC_DETAIL = 12;

        /**
         * 退出登录
         */
        int LOGOUT = 13;

        /**
         * 打开钱包充值支付页
         */
        int OPEN_MONEY_PAKAG_RECHARGE = 14;

        /**
         * 打开VIP页面
         */
        int OPEN_VIP = 15;

        /**
         * 打开实名认证页面
         */
        int OPEN_REAL_AUTH_PAGE = 16;

        /**
         * 打开主页面
         */
        int OPEN_MAIN = 17;

        /**
         * 保存登录信息
         */
        int SAVE_TOKEN = 18;
    }

    /**
     * The type of params is agreed between the registering module and the caller; nothing here
     * checks it.
     */
    public interface Execute {
        void execute(WeakReference<Context> context, Object params);
    }
}
