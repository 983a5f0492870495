/*
 * Relays login-module callbacks to every subscribed observer. A lazily created shared instance
 * holds a map from each observer to a device serial. subscribe and unSubscribe change that map,
 * and each callback walks it under the same lock, forwarding its arguments unchanged. The stored
 * serial is never read, so every observer receives the events of every device, in HashMap order
 * rather than subscription order.
 */
package com.lorreno.opensdk.login;

import com.lorreno.common.log.Logger;
import com.lorreno.common.login.ILoginListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * login 模块全局消息的deliver类：单例
 */
public class LoginListener implements ILoginListener {
    private final String TAG = "LoginListener";

    //全局观察者
    //value为deviceSn
    private final Map<ILoginObserver, String> mObserverMap = new HashMap<ILoginObserver, String>();

    /**
     * 单例输出
     */
    private static class SingletonHolder {
        private static LoginListener sInstance = new LoginListener();
    }

    /**
     * 对外获取单例
     *
     * @return 单例LoginListener对象
     */
    public static LoginListener getInstance() {
        return LoginListener.SingletonHolder.sInstance;
    }

    /**
     * 在进程需要结束的时候，可以手动回收此实例
     * 注意：请不要在生命周期中主动调用此方法
     */
    public static void clearInstance() {
        // Nulling the holder field lasts for the life of the class, because the holder is
        // initialized only once; every later getInstance call returns null.
        LoginListener.SingletonHolder.sInstance = null;
    }

    private LoginListener() {
    }

    /**
     * 订阅接口
     * @param observer
     * @param deviceSn
     */
    public void subscribe(ILoginObserver observer, String deviceSn) {
        synchronized (mObserverMap) {
            mObserverMap.put(observer, deviceSn);
        }
    }

    /**
     * 解除订阅接口
     * @param observer
     */
    public void unSubscribe(ILoginObserver observer) {
        synchronized (mObserverMap) {
            mObserverMap.remove(observer);
        }
    }

    @Override
    public void onDeviceState(String deviceSn, int state, String info) {
        Logger.d(TAG, "onDeviceState:");
        // Delivery runs inside the lock, so a subscribe or unSubscribe from another thread waits
        // until every observer has returned. One made from inside a callback on the same thread
        // re-enters the lock and changes the map mid-iteration, which makes the HashMap iterator
        // throw ConcurrentModificationException.
        synchronized (mObserverMap) {
            Iterator<Map.Entry<ILoginObserver, String>> iterator = mObserverMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<ILoginObserver, String> entry = iterator.next();
                ILoginObserver observer = entry.getKey();
                observer.onDeviceState(deviceSn, state, info);
            }
        }
    }

    @Override
    public int onLoginResult(int requestId, String deviceSn, int result, int errno, String deviceUrl) {
        Logger.d(TAG, "onLoginResult type:"+requestId+",deviceSn:"+deviceSn+",code:"+result+",devType:"+errno);
        int ret = 0;
        synchronized (mObserverMap) {
            Iterator<Map.Entry<ILoginObserver, String>> iterator = mObserverMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<ILoginObserver, String> entry = iterator.next();
                ILoginObserver observer = entry.getKey();
                // Every observer is called. The value of the last one called is returned, and 0
                // with no observers.
                ret = observer.onLoginResult(requestId, deviceSn, result, errno, deviceUrl);
            }
        }

        return ret;
    }

    @Override
    public void onNetSDKDisconnect(String deviceSn, int obj) {
        Logger.d(TAG, "onNetSDKDisconnect deviceSn:"+deviceSn+",devType:"+obj);
        synchronized (mObserverMap) {
            Iterator<Map.Entry<ILoginObserver, String>> iterator = mObserverMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<ILoginObserver, String> entry = iterator.next();
                ILoginObserver observer = entry.getKey();
                observer.onNetSDKDisconnect(deviceSn, obj);
            }
        }
    }

    @Override
    public void onP2PLogInfo(String logInfo) {
        Logger.d(TAG, "onP2PLogInfo:");
        synchronized (mObserverMap) {
            Iterator<Map.Entry<ILoginObserver, String>> iterator = mObserverMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<ILoginObserver, String> entry = iterator.next();
                ILoginObserver observer = entry.getKey();
                observer.onP2PLogInfo(logInfo);
            }
        }
    }
}
