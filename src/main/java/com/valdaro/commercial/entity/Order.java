/*
 * Serializable holder that groups an order's OrderInfo, its ObejctInfo and a VipAddress, each with
 * a getter and setter. Java serialization of an Order succeeds only when the three nested types
 * are serializable as well.
 */
package com.valdaro.commercial.entity;

import java.io.Serializable;

public class Order implements Serializable {

    private OrderInfo orderInfo;
    private ObejctInfo Obejct;
    private VipAddress VipAddress;

    /**
     * The accessor is named getObejctInfo while the field is Obejct.
     */
    public ObejctInfo getObejctInfo() {
        return Obejct;
    }

    public void setObejctInfo(ObejctInfo obejct) {
        this.Obejct = obejct;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public VipAddress getVipAddress() {
        return VipAddress;
    }

    public void setVipAddress(VipAddress VipAddress) {
        this.VipAddress = VipAddress;
    }


}
