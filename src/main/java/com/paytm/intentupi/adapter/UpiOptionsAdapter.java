/*
 * Binds each UpiOptionsModel to a row inflated from single_app_layout, showing its label and icon,
 * and forwards taps to the SetOnItemClickListener given at construction. The callback receives the
 * row view and the row's index. The list is kept by reference, so the caller and adapter see the
 * same rows.
 */
package com.paytm.intentupi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.paytm.intentupi.R;
import com.paytm.intentupi.callbacks.SetOnItemClickListener;
import com.paytm.intentupi.models.UpiOptionsModel;

import java.util.ArrayList;

public class UpiOptionsAdapter extends RecyclerView.Adapter<UpiOptionsAdapter.ViewHolder> {

    /**
     * The caller's list object itself, not a copy; changes to it show here after a notify call.
     */
    private ArrayList<UpiOptionsModel> models;
    private SetOnItemClickListener clickListener;

    public UpiOptionsAdapter(ArrayList<UpiOptionsModel> modelList, SetOnItemClickListener listener){
        this.models = modelList;
        this.clickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.single_app_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        final UpiOptionsModel model = models.get(position);
        holder.txtAppName.setText(model.getAppName());
        holder.appIcon.setImageDrawable(model.getDrawable());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this holder was bound; the callback treats it as
                // an index into the caller's list.
                clickListener.onClick(holder.itemView, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return models.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView txtAppName;
        public ImageView appIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Child views are looked up once per holder and reused each time the holder is
            // rebound.
            txtAppName = itemView.findViewById(R.id.txtAppName);
            appIcon = itemView.findViewById(R.id.imgAppIcon);
        }
    }
}
