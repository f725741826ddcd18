/*
 * Holds a delivery address as name, province and city, detail line and phone, exposed through
 * getters only.
 */
package com.valdaro.commercial.entity;

import java.io.Serializable;

public class VipAddress implements Serializable {

    private String name;
    private String provinceCity;
    private String addressDetaile;
    private String phone;

    public String getName() {
        return name;
    }

    public String getProvinceCity() {
        return provinceCity;
    }

    public String getAddressDetaile() {
        return addressDetaile;
    }

    public String getPhone() {
        return phone;
    }


}
