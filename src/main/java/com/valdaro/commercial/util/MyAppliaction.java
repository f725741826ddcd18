/*
 * Stores the running Application in a static field during onCreate, so getInstance returns it
 * anywhere; before onCreate it returns null.
 */
package com.valdaro.commercial.util;

import android.app.Application;

public class MyAppliaction  extends Application{

    private  static MyAppliaction appliaction;

    public static MyAppliaction getInstance() {
        return appliaction;
    }

    @Override
    public void onCreate() {
        appliaction=this;
        super.onCreate();
    }


}
