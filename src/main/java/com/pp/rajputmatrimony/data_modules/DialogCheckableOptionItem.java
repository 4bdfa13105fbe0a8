package com.pp.rajputmatrimony.data_modules;

/**
 * One row of a checkable option dialog: a non-blank title marks a header row, a subtitle an
 * option that can be checked.
 */
public class DialogCheckableOptionItem extends DialogOptionItem {

    /**
     * The only field that can change after construction. Header rows carry it too.
     */
    private boolean option_checked;

    public DialogCheckableOptionItem(String option_id, String option_title, String option_subtitle,
                                     boolean option_checked) {
        super(option_id, option_title, option_subtitle);
        this.option_checked = option_checked;
    }

    public boolean isOption_checked() {
        return option_checked;
    }

    public void setOption_checked(boolean option_checked) {
        this.option_checked = option_checked;
    }
}
