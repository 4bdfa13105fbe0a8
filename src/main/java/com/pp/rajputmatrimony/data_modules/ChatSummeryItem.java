/*
 * Immutable row data for the chat summary list, built by ChatSummeryFragment from one entry of the
 * server's "data" array, with each field taken from the JSON key of the same name.
 */
package com.pp.rajputmatrimony.data_modules;

/**
 * One conversation of the signed-in member: the other member and the last message.
 */
public class ChatSummeryItem {

    private final String member_id;
    private final String member_name;
    private final String chat_message;
    private final String message_date;
    /**
     * Passed on tap to ChatActivity under the singular key "member_profile_photo".
     */
    private final String member_profile_photos;

    /**
     * Arguments go in field order, all strings as received.
     */
    public ChatSummeryItem(String member_id, String member_name, String chat_message, String message_date,
                           String member_profile_photos) {
        this.member_id = member_id;
        this.member_name = member_name;
        this.chat_message = chat_message;
        this.message_date = message_date;
        this.member_profile_photos = member_profile_photos;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getMember_name() {
        return member_name;
    }

    public String getChat_message() {
        return chat_message;
    }

    public String getMessage_date() {
        return message_date;
    }

    public String getMember_profile_photos() {
        return member_profile_photos;
    }
}
