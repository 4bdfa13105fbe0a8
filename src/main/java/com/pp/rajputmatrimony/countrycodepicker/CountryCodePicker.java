/*
 * Builds its entries once, in the constructor, from every region libphonenumber supports, pairing
 * each region with its display name and calling code. Entries sort by their displayed text, so the
 * order follows the country names in the device language. selectedCountry tracks the current pick,
 * and a registered OnCountryChangeListener hears only later changes made through the spinner.
 */
package com.pp.rajputmatrimony.countrycodepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

/**
 * A drop-down of the countries libphonenumber knows, with their calling codes; India is selected
 * at start.
 */
public class CountryCodePicker extends AppCompatSpinner {

    public interface OnCountryChangeListener {
        void onCountrySelected(Country country);
    }

    /**
     * Sorted list that also backs the adapter, so a spinner position indexes it directly.
     */
    private final List<Country> countries = new ArrayList<>();
    private Country selectedCountry;
    private OnCountryChangeListener onCountryChangeListener;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each region code becomes one Country, e.g. "IN" with name "India" in an English locale
        // and code "91".
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.createInstance(context);
        for (String region : phoneNumberUtil.getSupportedRegions()) {
            countries.add(new Country(region, new Locale("", region).getDisplayCountry(),
                    String.valueOf(phoneNumberUtil.getCountryCodeForRegion(region))));
        }
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                // toString is "name (+code)", so this orders by display name first.
                return a.toString().compareTo(b.toString());
            }
        });
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, countries));
        for (int i = 0; i < countries.size(); i++) {
            // If "IN" is missing, selectedCountry stays null and the getters return empty strings.
            if (countries.get(i).getNameCode().equals("IN")) {
                selectedCountry = countries.get(i);
                setSelection(i);
            }
        }
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports its initial selection; only a change is a pick.
                if (countries.get(position) != selectedCountry) {
                    selectedCountry = countries.get(position);
                    if (onCountryChangeListener != null) {
                        onCountryChangeListener.onCountrySelected(selectedCountry);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public String getSelectedCountryCode() {
        // Calling code without the plus sign, e.g. "91".
        return selectedCountry == null ? "" : selectedCountry.getPhoneCode();
    }

    public String getSelectedCountryNameCode() {
        return selectedCountry == null ? "" : selectedCountry.getNameCode();
    }

    public void setOnCountryChangeListener(OnCountryChangeListener onCountryChangeListener) {
        // Set after construction, so it never hears the initial selection.
        this.onCountryChangeListener = onCountryChangeListener;
    }
}
