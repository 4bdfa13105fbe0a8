package com.paytm.intentupi.callbacks;

import android.view.View;

/**
 * Told which row of the app list was tapped.
 */
public interface SetOnItemClickListener {

    /**
     * position is the index of the tapped row in the app list.
     */
    void onClick(View view, int position);
}
