/*
 * Builds a Gson Type for CheckRecordingData, sets up a BroadcastReceiver whose onReceive does
 * nothing, runs loops over an empty list and a fixed range, and creates a two-element String
 * array.
 */
package com.example.dryicedevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.example.dryicedevice.jsondata.CheckRecordingData;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class test {
    public test(Class<? extends JSONObject> JSONObject) {

        // The anonymous TypeToken subclass captures the type argument; for this non-generic class
        // getType() equals CheckRecordingData.class.
        Type type = new TypeToken<CheckRecordingData>() {
        }.getType();

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        ((Context)null).registerReceiver(receiver,new IntentFilter(""));

        final List<String> list = new ArrayList<String>();

        for(int i=list.size()-1;i>=0;i--){
        }

        for(int i=0; i<list.size(); i++){
        }

        for (int i = 0; i < 10; i++) {

        }

        String[] strings = new String[]{"",""};

    }
}
