/*
 * Relays ad lifecycle events to one PlayableEventListener. The events arrive as local broadcasts
 * with the action "com.beldedor.playableads.event" and an "eventAction" extra that names the
 * event. The engine registers this receiver and sets or clears the listener. Each recognised event
 * is logged whether or not a listener is set.
 */
package com.beldedor.playableads.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.beldedor.playableads.app.PlayableEventListener;
import com.beldedor.playableads.tracking.Logger;

/**
 * Forwards the SDK's local ad event broadcasts to the registered listener.
 */
public class ADEventSubscription extends BroadcastReceiver {
    /**
     * Holds a single listener: setting a new one replaces the previous one, and null means events
     * are only logged.
     */
    private PlayableEventListener eventListener;

    public void setEventListener(PlayableEventListener listener) {
        eventListener = listener;
    }

    public void clearEventListener(){
        eventListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions are ignored, because the kind of event is carried in the extra rather than
        // in the action itself.
        if (TextUtils.equals(action, "com.beldedor.playableads.event")) {
            String eventAction = intent.getStringExtra("eventAction");
            // An unrecognised event name falls through with no log and no callback.
            switch (eventAction){
                case "com.beldedor.playableads.reward":
                    Logger.print("达到发放奖励标准.");
                    if (eventListener != null) eventListener.onAdReward();
                    break;
                case "com.beldedor.playableads.noReward":
                    Logger.print("未达到奖励标准.");
                    if (eventListener != null) {
                        // The reason extra is read only when a listener is there to receive it.
                        String reason = intent.getStringExtra("reason");
                        eventListener.onAdDontReward(reason);
                    }
                    break;
                case "com.beldedor.playableads.played":
                    Logger.print("开始播放试玩广告.");
                    if (eventListener != null) eventListener.onAdDisplayed();
                    break;
                case "com.beldedor.playableads.close":
                    Logger.print("关闭试玩窗口.");
                    if (eventListener != null) eventListener.onAdClosed();
                    break;
                case "com.beldedor.playableads.clicked":
                    Logger.print("点击跳转GP商店.");
                    if (eventListener != null) eventListener.onAdClicked();
                    break;
            }

        }
    }
}
