package com.pp.rajputmatrimony.countrycodepicker;

/**
 * A country the picker offers: its region code (e.g. "IN"), name and calling code (e.g. "91").
 */
public class Country {

    private final String nameCode;
    private final String name;
    private final String phoneCode;

    public Country(String nameCode, String name, String phoneCode) {
        this.nameCode = nameCode;
        this.name = name;
        this.phoneCode = phoneCode;
    }

    public String getNameCode() {
        return nameCode;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    @Override
    public String toString() {
        // The spinner's text and its sort key, e.g. "India (+91)".
        return name + " (+" + phoneCode + ")";
    }
}
