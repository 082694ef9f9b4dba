/*
 * Hands the activity to H5Interface.init in onCreate, after the platform's own setup, so the SDK
 * starts together with the game's screen.
 */
package com.xm.demo.example;

import android.app.Activity;
import android.os.Bundle;

import com.xm.demo.H5Interface;

/**
 * The game's part, as the cocos game does it: its activity starts the SDK.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        H5Interface.init(this);
    }
}
