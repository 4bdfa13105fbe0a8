/*
 * Immutable record of one message, with every field a string as received; getters expose only
 * sender, text and date.
 */
package com.pp.rajputmatrimony.data_modules;

/**
 * One chat message; member_id is its sender.
 */
public class ChatItem {

    private final String chat_id;
    private final String member_id;
    private final String member_chatting_with;
    private final String chat_message;
    private final String message_date;

    /**
     * Arguments go in field order; all five are stored without checks.
     */
    public ChatItem(String chat_id, String member_id, String member_chatting_with, String chat_message,
                    String message_date) {
        this.chat_id = chat_id;
        this.member_id = member_id;
        this.member_chatting_with = member_chatting_with;
        this.chat_message = chat_message;
        this.message_date = message_date;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getChat_message() {
        return chat_message;
    }

    public String getMessage_date() {
        return message_date;
    }
}
