/*
 * Counts debug events by location and tag, then logs each count as a rate per minute of the game
 * activity's run time. initCalculate clears the counts and subscribes to that activity's
 * lifecycle. The create and stop timestamps give avg in whole minutes, calculate bumps counters,
 * and logResult prints them. calculate and logResult do nothing unless SDKLog is in debug mode.
 */
package com.android.sns.sdk.util;

import android.app.Activity;
import android.os.Bundle;

import com.android.sns.sdk.base.GameLifecycleSubscriber;
import com.android.sns.sdk.base.SnsApplicationCtrl;
import com.android.sns.sdk.constant.Constants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DebugCalculate {
    /**
     * Two-level counter: location, then tag, then number of calls.
     */
    private Map<String, Map<String, Integer>> allMap = new HashMap<>();

    private BigDecimal avg;

    private long create;
    private long finished;

    private GameLifecycleSubscriber subscriber = new GameLifecycleSubscriber(){
        @Override
        protected void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            super.onActivityCreated(activity, savedInstanceState);
            create = System.currentTimeMillis();
        }

        @Override
        protected void onActivityStopped(Activity activity) {
            super.onActivityStopped(activity);
            finished = System.currentTimeMillis();
            // Long division truncates to whole minutes before wrapping: 150000 ms gives 150 s,
            // then 2. A run under one minute gives 0, and logResult then prints no rates. avg
            // stays null until the activity has stopped.
            avg = BigDecimal.valueOf((finished - create) / 1000 / 60);
        }
    };

    private DebugCalculate(){
        // Throws once the holder's instance exists, so only the holder's initializer can build
        // one.
        if(DebugCalculateHolder.DEBUG_CALCULATE != null){
            throw new RuntimeException("class not allow new instance");
        }
    }

    public static DebugCalculate getInstance(){
        return DebugCalculateHolder.DEBUG_CALCULATE;
    }

    public void initCalculate(){
        allMap.clear();
        // The subscriber only records timestamps for the activity registered under
        // Constants.UNITY_ACTIVITY_NAME.
        SnsApplicationCtrl.getInstance().subscribeGameLifecycle(Constants.UNITY_ACTIVITY_NAME, subscriber);
    }

    public void calculate(String where, String tag){
        if(!SDKLog.isDebug()){
            return;
        }

        if(allMap != null){
            Map<String, Integer> countMap;
            // A missing location gets a new map, which is stored back by the put below. The first
            // calculate("a","b") leaves {a={b=1}} and a second leaves {a={b=2}}.
            if(allMap.containsKey(where)) {
                countMap = allMap.get(where);
            }else{
                countMap = new HashMap<>();
            }

            int value = 0;
            if(countMap.containsKey(tag)){
                value = countMap.get(tag);
            }

            countMap.put(tag, ++value);
            allMap.put(where, countMap);
        }
    }

    public void logResult(){
        if(!SDKLog.isDebug()){
            return;
        }
        SDKLog.i("mikoto", "---------------start--------------");
        Set<String> sets = allMap.keySet();
        if(sets != null && sets.size() > 0){
            for(String where : sets){
                Map<String, Integer> counts = allMap.get(where);
                if(counts != null && counts.size() > 0){
                    Set<String> countSet = counts.keySet();
                    if(countSet != null && countSet.size() > 0){
                        for(String name : countSet){
                            int value = counts.get(name);
                            // A tag whose rate cannot be computed is skipped entirely, so before a
                            // stop, or after a run under one minute, only the start and end
                            // markers are logged.
                            if(avg != null && avg.intValue() != 0) {
                                // Rounds half up, and the result keeps the count's
                                // scale of zero: 7 events over 2 minutes logs 4.
                                BigDecimal result = BigDecimal.valueOf(value).divide(avg, RoundingMode.HALF_UP);
                                SDKLog.i("mikoto", String.format("%s 位置 %s 事件 %s 次, 平均每分钟 %s", where, name, "" + value, "" + result));
                            }
                        }
                    }
                }
            }
        }
        SDKLog.i("mikoto", "--------------end--------------");
    }

    /**
     * The holder class is only initialized on the first getInstance, which creates the single
     * instance then.
     */
    private static class DebugCalculateHolder{
        private static volatile DebugCalculate DEBUG_CALCULATE = new DebugCalculate();
    }
}
