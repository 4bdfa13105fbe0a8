/*
 * Lists read-only dialog options, with each row showing either its title or its subtitle in a
 * TextView. Views are cached per row in a DialogOptionViewHolder kept in the view tag.
 */
package com.pp.rajputmatrimony.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pp.rajputmatrimony.R;
import com.pp.rajputmatrimony.data_modules.DialogOptionItem;

import java.util.List;

public class DialogOptionAdapter extends ArrayAdapter<DialogOptionItem> {

    Context context;

    public DialogOptionAdapter(Context context,List<DialogOptionItem> objects){
        super(context,0,objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DialogOptionItem item = getItem(position);

        DialogOptionViewHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.dialog_option_item_layout,parent,false);
            holder = new DialogOptionViewHolder();
            holder.titleView = convertView.findViewById(R.id.tvOptionTitle);
            holder.subtitleView = convertView.findViewById(R.id.tvOptionSubtitle);

            convertView.setTag(holder);

        }else {
            holder = (DialogOptionViewHolder) convertView.getTag();
        }

        // Both texts are set on every bind. A null field becomes the text "null", but it is then
        // hidden when the other field is non-blank.
        holder.titleView.setText(""+item.getOption_title());
        holder.subtitleView.setText(""+item.getOption_subtitle());

        // A non-blank subtitle overrides a non-blank title because it is checked second. If both
        // are blank, the visibility left by the reused row stays.
        if(item.getOption_title() != null && item.getOption_title().trim().length() > 0){
            holder.titleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setVisibility(View.GONE);
        }
        if(item.getOption_subtitle() != null && item.getOption_subtitle().trim().length() > 0){
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.titleView.setVisibility(View.GONE);
        }

        return convertView;
    }

    class DialogOptionViewHolder{
        TextView titleView;
        TextView subtitleView;
    }
}
