package com.telleria.circlehome.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telleria.circlehome.utils.AppLog;

import java.util.ArrayList;

public abstract class BaseHwActivity extends AppCompatActivity {
    
    private static final String CLASS_TAG = "com.telleria.circlehome.ui.i";
    
    /**
     * Replaced with a new empty list on every onCreate() and onResume(), so anything added before
     * resuming is dropped.
     */
    protected ArrayList<ActivityAware> components; // Pluggable components that extend ActivityAware

    protected void initComponents() {
        components = new ArrayList<>();
    }

    /*
    Activities can override this method and do any settings related to the UX here, such as
    populating menu options or tweaking text
     */
    public void customizeUX() {
        AppLog.logDebug(CLASS_TAG, "customizeUX default");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initComponents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // customizeUX() always runs after the component list has been reset, on every resume.
        initComponents(); // restore any components when needed
        this.customizeUX();
    }

}
