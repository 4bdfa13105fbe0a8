package com.pp.rajputmatrimony.data_modules;

/**
 * One row of a checkable option dialog: a non-blank title marks a header row, a subtitle an
 * option that can be checked.
 */
public class DialogCheckableOptionItem {

    private final String option_id;
    private final String option_title;
    private final String option_subtitle;
    private boolean option_checked;

    public DialogCheckableOptionItem(String option_id, String option_title, String option_subtitle,
                                     boolean option_checked) {
        this.option_id = option_id;
        this.option_title = option_title;
        this.option_subtitle = option_subtitle;
        this.option_checked = option_checked;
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

    public boolean isOption_checked() {
        return option_checked;
    }

    public void setOption_checked(boolean option_checked) {
        this.option_checked = option_checked;
    }
}
