// Stand-in for the Baidu location SDK (com.baidu.location), not the real library.
// Street address of a fix; every field is "" when unknown.
package com.baidu.location;

public class Address {
    public final String province;
    public final String city;
    public final String district;
    public final String street;
    public final String streetNumber;

    Address(String province, String city, String district, String street, String streetNumber) {
        this.province = orEmpty(province);
        this.city = orEmpty(city);
        this.district = orEmpty(district);
        this.street = orEmpty(street);
        this.streetNumber = orEmpty(streetNumber);
    }

    static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
