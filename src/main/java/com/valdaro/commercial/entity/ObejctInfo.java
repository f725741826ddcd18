/*
 * Holds a product's name, group price, picture path and admin id, readable through getters;
 * nothing in this class assigns the fields.
 */
package com.valdaro.commercial.entity;

import java.io.Serializable;

public class ObejctInfo implements Serializable {

    private String name;
    private double group_price;
    private String app_pic;
    private int admin_id;

    public String getName() {
        return name;
    }

    public double getGroup_price() {
        return group_price;
    }

    public String getApp_pic() {
        return app_pic;
    }

    public int getAdmin_id() {
        return admin_id;
    }


}
