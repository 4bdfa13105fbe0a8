package com.pp.rajputmatrimony.data_modules;

/**
 * One row of an option dialog: a non-blank title marks a header row, a subtitle an option.
 */
public class DialogOptionItem {

    private final String option_id;
    private final String option_title;
    private final String option_subtitle;

    /**
     * All three fields are final, so a row's id and kind never change once it is built.
     */
    public DialogOptionItem(String option_id, String option_title, String option_subtitle) {
        this.option_id = option_id;
        this.option_title = option_title;
        this.option_subtitle = option_subtitle;
    }

    public String getOption_id() {
        return option_id;
    }

    public String getOption_title() {
        return option_title;
    }

    public String getOption_subtitle() {
        return option_subtitle;
    }
}
