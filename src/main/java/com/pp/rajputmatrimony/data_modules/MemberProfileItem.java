/*
 * Holds one member's profile fields for a list card, all as strings and all set once through the
 * constructor. Only the shortlist status can change after construction, through its setter, so a
 * card can follow a shortlist toggle without rebuilding the item. Every other field is final and
 * read back unchanged through its getter.
 */
package com.pp.rajputmatrimony.data_modules;

/**
 * One member card of the member lists.
 */
public class MemberProfileItem {

    /**
     * Each field keeps the String exactly as passed in, with no parsing, trimming or null check,
     * so a null argument comes back as null from its getter.
     */
    private final String member_id;
    private final String member_name;
    private final String member_dob;
    private final String member_height;
    private final String member_education;
    private final String member_occupation;
    private final String member_religion;
    private final String member_caste;
    private final String member_subcaste;
    private final String member_city;
    private final String member_state;
    private final String member_country;
    private final String member_profile_photo;
    /**
     * This is the one field that is not final, because setMember_shortlist_status replaces it in
     * place.
     */
    private String member_shortlist_status;
    private final String member_chat_status;

    /**
     * All fifteen parameters are positional Strings, so swapping two of them still compiles; each
     * caller's argument order must match this one.
     */
    public MemberProfileItem(String member_id, String member_name, String member_dob, String member_height,
                             String member_education, String member_occupation, String member_religion,
                             String member_caste, String member_subcaste, String member_city, String member_state,
                             String member_country, String member_profile_photo, String member_shortlist_status,
                             String member_chat_status) {
        this.member_id = member_id;
        this.member_name = member_name;
        this.member_dob = member_dob;
        this.member_height = member_height;
        this.member_education = member_education;
        this.member_occupation = member_occupation;
        this.member_religion = member_religion;
        this.member_caste = member_caste;
        this.member_subcaste = member_subcaste;
        this.member_city = member_city;
        this.member_state = member_state;
        this.member_country = member_country;
        this.member_profile_photo = member_profile_photo;
        this.member_shortlist_status = member_shortlist_status;
        this.member_chat_status = member_chat_status;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getMember_name() {
        return member_name;
    }

    public String getMember_dob() {
        return member_dob;
    }

    public String getMember_height() {
        return member_height;
    }

    public String getMember_education() {
        return member_education;
    }

    public String getMember_occupation() {
        return member_occupation;
    }

    public String getMember_religion() {
        return member_religion;
    }

    public String getMember_caste() {
        return member_caste;
    }

    public String getMember_subcaste() {
        return member_subcaste;
    }

    public String getMember_city() {
        return member_city;
    }

    public String getMember_state() {
        return member_state;
    }

    public String getMember_country() {
        return member_country;
    }

    public String getMember_profile_photo() {
        return member_profile_photo;
    }

    public String getMember_shortlist_status() {
        return member_shortlist_status;
    }

    /**
     * Changes this item in place rather than building a new one, so every holder of this reference
     * sees the new status.
     */
    public void setMember_shortlist_status(String member_shortlist_status) {
        this.member_shortlist_status = member_shortlist_status;
    }

    public String getMember_chat_status() {
        return member_chat_status;
    }
}
