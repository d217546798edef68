package com.lantanix.md3;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lantanix.wrapper.Wrapper;

/** The launcher: a blank stand-in for the game, with the Wrapper over it. */
public class MainActivity extends Activity {
    public Wrapper wrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View screen = new View(this);
        setContentView(screen);
        wrapper = new Wrapper(this, screen);
    }
}
