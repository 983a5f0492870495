/*
 * Provides a DialogFragment base that registers itself with a BaseFragmentActivity host while
 * attached, commits its own show transactions (by default allowing state loss), and skips
 * dismissal when the FragmentManager is missing or destroyed. Every show overload funnels into the
 * three-argument form, which stores the commit result in mBackStackId. The resource-id toast
 * funnels into the string toast, and that one reuses a single Toast per fragment. A nested class
 * holds integer business error codes grouped by domain into numeric ranges.
 */
package com.talberel.base;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.dhcommonlib.log.LogHelper;

public class BaseDialogFragment extends DialogFragment {


    /**
     * Created on the first toast and kept afterwards, so later calls update its text and duration
     * instead of building a new Toast each time.
     */
    private Toast mToast;
    /**
     * Package-visible; holds the value returned by the last commit in show, which
     * FragmentTransaction gives as the back stack entry id, or a negative number when the
     * transaction was not added to the back stack.
     */
    int mBackStackId;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only hosts that are BaseFragmentActivity keep track of their dialogs; other activities
        // are skipped here and in onDetach, so each registration has a matching removal.
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).addBaseDialogFragment(this);
        }
    }


    @Override
    public void onDetach() {
        // Runs before super.onDetach() and checks the same host type as onAttach, removing the
        // entry that onAttach added.
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).removeBaseDialogFragment(this);
        }
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // The inherited two-argument form is routed to commit allowing state loss; callers who
        // want a strict commit must use the three-argument overload with false.
        return show(transaction, tag, true);
    }

    public int show(FragmentTransaction transaction, String tag,
                    boolean allowStateLoss) {
        // Adding a fragment that is already added throws in FragmentManager, so an already-shown
        // dialog is first removed in the same transaction and then added again under the given
        // tag.
        if (isAdded()) {
            transaction.remove(this);
        }
        transaction.add(this, tag);
        // commitAllowingStateLoss may run after the host has saved its state, where commit() would
        // throw IllegalStateException; the cost is that the change can be lost if the activity is
        // later restored.
        if (allowStateLoss) {
            mBackStackId = transaction.commitAllowingStateLoss();
        } else {
            mBackStackId = transaction.commit();
        }
        return mBackStackId;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Unlike DialogFragment's own show, this commits allowing state loss; the commit id still
        // lands in mBackStackId even though nothing is returned here.
        final FragmentTransaction ft = manager.beginTransaction();
        show(ft, tag, true);
    }


    protected void toast(int resId) {
        // A toast needs a live activity context, so a detached or finishing fragment shows
        // nothing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Starts empty so an unknown resource id is only logged and still reaches toast(String),
        // which then shows an empty toast instead of throwing.
        String msg = "";
        try {
            msg = getActivity().getString(resId);
        } catch (Resources.NotFoundException e) {
            LogHelper.d("toast", "resource id not found!!!");
        }
        toast(msg);
    }

    protected void toast(String msg) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The first call creates the Toast; later calls reuse it and reset its duration to
        // LENGTH_SHORT along with the new text.
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Returns silently when there is no host, no manager, or a destroyed manager; otherwise it
        // dismisses without the state-saved check.
        if (getActivity() == null || getFragmentManager() == null
                || getFragmentManager().isDestroyed()) {
            return;
        }
        super.dismissAllowingStateLoss();
    }

    @Override

    public void dismiss() {
        // Same guard as dismissAllowingStateLoss, and it also calls
        // super.dismissAllowingStateLoss(), so dismiss() here never does a state-checked commit.
        if (getActivity() == null || getFragmentManager() == null
                || getFragmentManager().isDestroyed()) {
            return;
        }
        super.dismissAllowingStateLoss();
    }

    /**
     * Codes sit in thousand-wide ranges by domain, each marked by a private *_BASE constant. The
     * public constants are plain values to compare against a result code, not offsets added to the
     * bases.
     */
    static public class BusinessErrorCode {

        // 公共错误 0-999
        private static final int BEC_COMMON_BASE = 0;
        /**
         * Sits below the common range at -1, while 0 is the success value.
         */
        public static final int BEC_COMMON_NULL_DATE = -1;
        public static final int BEC_COMMON_OK = 0;
        public static final int BEC_COMMON_UNKNOWN = 1;
        public static final int BEC_COMMON_BAD_REQUEST = 2;
        public static final int BEC_COMMON_UNAUTHORIZED = 3;
        public static final int BEC_COMMON_FORBIDDEN = 4;
        public static final int BEC_COMMON_NOT_FOUND = 5;
        public static final int BEC_COMMON_PRECONDITION_FAILED = 6;
        public static final int BEC_COMMON_SERVER_ERROR = 7;// 服务器错误（如超时，服务异常，上游服务错误）
        public static final int BEC_COMMON_SERVICE_UNAVAILABLE = 8;// 服务不可用
        public static final int BEC_COMMON_NULL_POINT = 9;// 网关下发的空指针异常
        public static final int BEC_COMMON_BROADCAST_ERROR = 10;// 广播搜索错误
        public static final int BEC_COMMON_TIME_OUT = 11;// 超时
        public static final int BEC_COMMON_CONNECT_UNUSUAL = 12;// 设备连接异常
        public static final int BEC_COMMON_EXPIRE = 13;// 弹框证书过期

        // 用户错误 2000-2999
        private static final int BEC_USER_BASE = 2000;
        public static final int BEC_USER_NAME_EXIST = 2001;
        public static final int BEC_USER_PHONE_EXIST = 2002;
        public static final int BEC_USER_VALID_ERROR = 2003;
        public static final int BEC_USER_VALID_SEND_FAILED = 2004;
        public static final int BEC_USER_SAVE_ICON_FAILED = 2005;
        public static final int BEC_USER_THIRD_ACCOUNT_VALID_FAILED = 2006;
        public static final int BEC_USER_THIRD_ACCOUNT_BIND_OTHERS = 2007;// 第三方账号已被其他用户绑定
        public static final int BEC_USER_FREEZE = 2008;// 用户已被冻结
        public static final int BEC_USER_THIRD_ACCOUNT_NOT_BIND = 2009;
        public static final int BEC_USER_PASSWORD_ERROR = 2010; // 用户名或密码错误
        public static final int BEC_USER_GET_VALIDCODE_TOO_MANY = 2011; // 获取验证码次数过多
        public static final int BEC_USER_NOT_SHAREINFO = 2012; // 没有分享信息
        public static final int BEC_USER_NO_MORE = 2013;
        public static final int BEC_USER_LOCAL_PSW_ERROR = 2014; // APP 功能密码不正确
        public static final int BEC_USER_AUTH_ERROR = 2015; // 校验失败
        public static final int BEC_USER_LONGTIME_LOGOUT_ERROR = 2016; // 需重新登陆
        public static final int BEC_USER_UPLOAD_RECORD_NOT_FIND = 2017; // APP 消息未找到
        public static final int BEC_USER_NOT_EXIST = 2018; // 用户不存在
        public static final int BEC_SEND_VALIDATION_OVER_TEN_TIMES = 2019;// 每天发送验证码不能超过十次
        public static final int BEC_USER_IN_BOUND_BY_THE_OTHER = 2020;// 被其他用户绑定
        public static final int BEC_USER_INVALID_ACCOUNT = 2021; // 账号输入错误,不符合规范
        public static final int BEC_USER_INVALID_VALID_CODE = 2022; // 验证码错误,请重新输入
        public static final int BEC_USER_UNBINDE_THIRD_ACCOUNT_NOT_THE_SAME = 2023;// 不是同一个第三方绑定，不能解除绑定
        public static final int BEC_VALID_CODE_ILLEGAL_INPIT_TIMES_IS_LIMIT = 2024;// 非法输入超过上限，验证码冻结
        public static final int BEC_VALID_CODE_EXPIRED = 2025; // 验证码过期

        public static final int BEC_USER_IP_LOCKED = 2026; // IP已被锁定,无法登录
        public static final int BEC_USER_SINGLE_SIGN_ERROR = 2027;// 用户被顶号
        public static final int BEC_USER_PUSH_ID_IS_NULL = 2028;// pushId为空
        public static final int BEC_REQUEST_FREQUENCY_LIMIT_OF_IP = 2029;// IP访问次数太多
        public static final int BEC_REQUEST_FREQUENCY_LIMIT_OF_USER = 2030; // 用户访问次数太多

        // 设备管理错误 3000-3999
        private static final int BEC_DEVICE_BASE = 3000;
        public static final int BEC_DEVICE_NOT_EXIST = 3001;
        public static final int BEC_DEVICE_REGCODE_ERROR = 3002;
        public static final int BEC_DEVICE_ADDBYYOURSELF = 3003; // 设备已经被用户添加
        public static final int BEC_DEVICE_PROJECT_NOT_MATCH = 3004; // 设备厂商信息不正确
        public static final int BEC_DEVICE_NOT_ADDED = 3005;// 用户与设备无映射关系
        public static final int BEC_DEVICE_ADDBYOTHER = 3006; // 设备已经被他人添加
        public static final int BEC_DEVICE_SHARE_INFO_ERROR = 3007;
        public static final int BEC_DEVICE_UPDATE_CHANNEL_FAIL = 3008;
        public static final int BEC_DEVICE_OFFLINE = 3009;
        public static final int BEC_DEVICE_NOT_PTZ_CHANNEL = 3010;// 进入全景场景，通道号不是PTZ类型
        public static final int BEC_DEVICE_WIFI_NOT_ENABLE = 3011; // 设备WiFi未开启
        /**
         * Shares 3012 with BEC_DEVICE_SHARE_USER_NOT_EXIST, so a code equal to 3012 matches both
         * constants.
         */
        public static final int BEC_DEVICE_FITTING_NOT_EXISTS = 3012;
        public static final int BEC_DEVICE_SHARE_USER_NOT_EXIST = 3012; // 设备共享用户不存在
        public static final int BEC_DEVICE_START_PANOSCAN_TOO_MUCH = 3013; // 开启全景扫描时，该操作过于频繁
        public static final int BEC_DEVICE_NOT_SUPPORT = 3014;
        public static final int BEC_DEVICE_GETPUBLICLIVE_INVALID = 3015;// 获取公开直播地址失败
        public static final int BEC_DEVICE_DELETED = 3016; // 设备被删除
        public static final int BEC_DEVICE_SHARE_MORE_THAN_LIMIT = 3017;// 设备共享到好友已经超过了设备限制同享人数
        public static final int BEC_ADD_DEVICE_RC_CODE_ERROR = 3018; // 设备注册码已使用或有误
        public static final int BEC_ADD_DEVICE_SN_CODE_CONFLICT = 3019; // 序列号对应设备已添加
        /**
         * Shares 3020 with BEC_DEVICE_CLOUD_STORAGE_CARD_NOT_EXIST, so a comparison against either
         * matches both.
         */
        public static final int BEC_DEVICE_PANORAMA_KEY_ERROR = 3020; // 云全景秘钥获取失败
        public static final int BEC_DEVICE_CLOUD_STORAGE_CARD_NOT_EXIST = 3020; // 云存储卡密不存在
        public static final int BEC_DEVICE_CLOUD_STORAGE_CARD_CHARGE_ALREADY = 3021;// 云存储卡密已充值
        public static final int BEC_DEVICE_CLOUD_STORAGE_CARD_EXPIRED = 3022; // 云存储卡密过期
        public static final int BEC_DEVICE_UPGRADE_ADDRESS_ERROR = 3023; // 获取升级地址失败
        public static final int BEC_DEVICE_UPGRADE_NOT = 3024; // 不需要升级
        public static final int BEC_DEVICE_AP_LINKAGE_LIMIT = 3025; // AP联动数量超过限制
        public static final int BEC_DEVICE_DEVICE_LINKAGE_LIMIT = 3026;// 设备联动数量超过限制
        public static final int BEC_DEVICE_PUBLIC_LIVE_EXPIRE_TIME_INVALID = 3027; // 设置公开直播过期时间无效
        public static final int BEC_DEVICE_NO_LINKAGE = 3028; // 设备不存在联动
        public static final int BEC_DEVICE_CLOUD_STORAGE_NO_DEFAULT = 3029;//当前无默认云存储
        // 发现后添加设备
        public static final int BEC_ADD_DEVICE_IP_ERROR = 3030; // ip不合法
        public static final int BEC_ADD_DEVICE_BIND_MROE_THAN_TEN = 3031;// 账号绑定设备已经超过十台
        public static final int BEC_ADD_DEVICE_BIND_MROE_THAN_TEN_TWICE = 3032; // 共享设备给用户时，设备中的用户已经达到10个

        //锁相关
        public static final int BEC_DEVICE_MANAGER_UNLOCK_NO_MORE = 3033; // 锁私钥新增已达到最大
        public static final int BEC_DEVICE_MANAGER_SNAPKEY_NO_MORE = 3034; // 锁快照新增已达到最大
        public static final int BEC_DEVICE_MANAGER_SNAPKEY_TIMES_OVER_LIMIT = 3035; // 快照次数超出限制

        public static final int BEC_DEVICE_RTSP_AUTH_FAILED = 3036; // rtsp认证失败，账号密码错误


        // 事件服务错误 4000-4999
        private static final int BEC_MESSAGE_BASE = 4000;
        public static final int BEC_MESSAGE_PAGE_SIZE_TOO_BIG = 4001;
        public static final int BEC_MESSAGE_UNINIT_ERROR = 4002;
        public static final int BEC_MESSAGE_NOT_MESSAGEINFO = 4003; // 未知消息
        /**
         * Shares 4003 with BEC_MESSAGE_NOT_MESSAGEINFO; a switch cannot hold both as separate
         * cases.
         */
        public static final int BEC_MESSAGE_NO_MORE = 4003;

        // 录像相关错误 5000-5999
        private static final int BEC_RECORD_BASE = 5000;
        public static final int BEC_RECORD_CLOUD_STORAGE_NOT_FOUND = 5001;
        public static final int BEC_RECORD_NOT_MASK = 5002;// 云录像无对应的遮罩关系
        public static final int BEC_RECORD_SHARE_LIMIT = 5003;// 录像分享次数已经超过限制

        // 场景模式相关 6000-6999
        private static final int BEC_SCENEMODE_BASE = 6000;
        public static final int BEC_SCENE_DEF_NOT_FIND = 6001; // 场景未设定

        // 统计 7000-7999
        private static final int BEC_STATISTICS_BASE = 7000;
        // 配件 8000-8999
        public static final int BEC_FITTING_NOT_FIND = 8001; // 未找到设备
        public static final int BEC_FITTING_NO_ABILITY = 8002; // 设备不支持
        public static final int BEC_FITTING_OFFLINE = 8003; // 设备离线

        /**
         * The fitting codes 8001 to 8003 lie in this base's range even though they are declared
         * above it; the environment base that follows at 1000 has no codes of its own.
         */
        private static final int BEC_FITTING_BASE = 8000;
        // 环境因子
        private static final int BEC_ENVIRONMENT_BASE = 1000;

        // 好友错误码 9000-9999
        private static final int BEC_CHAT_BASE = 9000;
        public static final int BEC_CHAT_FRIEND_NOT_FIND = 9001; // 好友不存在
        public static final int BEC_CHAT_MY_FRIEND_NUMBERLIMIT = 9002; // 自己添加好友总数超过限制
        public static final int BEC_CHAT_FRIEND_NUMBERLIMIT = 9003; // 对方好友总数超过限制
        public static final int BEC_CHAT_SAVE_FRIEND_FAIL = 9004; // 保存好友失败
        public static final int BEC_CHAT_FRIEND_ALREADY_ADDED = 9005; // 好友已存在
        public static final int BEC_CHAT_FRIEND_HAS_NO_BOX = 9006; // 好友没有摄像机
        public static final int BEC_CHAT_ADDFRIEND_REQUEST_HAD_HANDLE = 9007;
        // 请求为已处理状态
        public static final int BEC_CHAT_ADDFRIEND_REQUEST_NOT_EXIST = 9008;
        // 请求不存在
        public static final int BEC_CHAT_ADDFRIEND_REQUEST_INVALIDATE_ADD = 9009;
        // 同意加好友失败
        public static final int BEC_CHAT_ADDFRIEND_REQUEST_INVALIDATE_REFUSE = 9010;
        // 拒绝添加好友

        // 直播活动 10000-10999
        private static final int BEC_LIVE_BASE = 10000;
        public static final int BEC_LIVE_UNINIT_ERROR = 10001; // 直播未初始化

        public static final int BEC_LIVE_ACTIVITY_NOT_EXIST = 10002; // 活动不存在
        public static final int BEC_LIVE_NO_MORE = 10003;
        public static final int BEC_COMMENT_NOT_COMMENTINFO = 10004;
        public static final int BEC_COMMENT_NO_MORE = 10005; // 直播评论未找到
        public static final int BEC_LIVE_ACTIVITY_SOURCE_NOT_EXIST = 10006; // 直播活动的摄像源不存在或设备离线

        /**
         * Lies outside every range marked above, at 100001.
         */
        public static final int BEC_USER_FREEZE_LOGIN = 100001;


    }
}
