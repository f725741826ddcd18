/*
 * Holds one order's id, serial number, millisecond timestamp, status code and item count, readable
 * through getters; nothing here assigns them.
 */
package com.valdaro.commercial.entity;

import java.io.Serializable;

public class OrderInfo implements Serializable {

    private int id;
    private String serial_number;
    private long date_time;
    private int status;
    private int group_num;

    public int getId() {
        return id;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public long getDate_time() {
        return date_time;
    }

    public int getStatus() {
        return status;
    }

    public int getGroup_num() {
        return group_num;
    }


}
