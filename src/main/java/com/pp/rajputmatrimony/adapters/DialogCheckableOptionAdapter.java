/*
 * Lists dialog options in which each row is either a plain heading or a checkable entry. A row
 * whose item has a title shows it as text, and a row with a subtitle shows a checkbox labelled
 * with that subtitle. Ticking a box writes the new state back into the item, so callers read the
 * selections from the list they passed in.
 */
package com.pp.rajputmatrimony.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pp.rajputmatrimony.R;
import com.pp.rajputmatrimony.data_modules.DialogCheckableOptionItem;

import java.util.List;

public class DialogCheckableOptionAdapter extends ArrayAdapter<DialogCheckableOptionItem> {

    Context context;

    public DialogCheckableOptionAdapter(Context context,List<DialogCheckableOptionItem> objects){
        super(context,0,objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final DialogCheckableOptionItem item = getItem(position);

        DialogCheckableOptionViewHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.dialog_option_checkable_item_layout,parent,false);
            holder = new DialogCheckableOptionViewHolder();
            holder.titleView = convertView.findViewById(R.id.tvOptionTitle);
            holder.checkBox = convertView.findViewById(R.id.cbOptionSubtitle);

            convertView.setTag(holder);

        }else {
            holder = (DialogCheckableOptionViewHolder) convertView.getTag();
        }

        holder.titleView.setText(""+item.getOption_title());
        holder.checkBox.setText(""+item.getOption_subtitle());

        // If both title and subtitle are non-blank, the second check runs last and the checkbox
        // wins. If both are blank, neither check runs and the row keeps whatever visibility its
        // reused view had.
        if(item.getOption_title() != null && item.getOption_title().trim().length() > 0){
            holder.titleView.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
        }
        if(item.getOption_subtitle() != null && item.getOption_subtitle().trim().length() > 0){
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.titleView.setVisibility(View.GONE);
        }

        // The checked state is restored from the item on every bind, so a reused row doesn't carry
        // over another item's tick.
        holder.checkBox.setChecked(item.isOption_checked());

        // A click listener is used, not a checked-change listener, so the setChecked call above
        // doesn't write back into the item. The listener is replaced on each bind so it points at
        // the current item.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setOption_checked(holder.checkBox.isChecked());
            }
        });

        return convertView;
    }

    class DialogCheckableOptionViewHolder{
        TextView titleView;
        CheckBox checkBox;
    }
}
