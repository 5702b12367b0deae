/*
 * A mutable country record with id, name, flag int and a selection flag.
 */
package com.app.custom_classes;

public class CountryEntity {

    public String countryId;
    public String countryName;
    public int countryFlag;
    public boolean isSelected = false;
}
