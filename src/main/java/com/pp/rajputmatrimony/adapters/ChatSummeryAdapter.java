/*
 * Renders the chat summary list. Each conversation gets one row with the member's name, a message
 * text, its date and a profile photo. Views are cached per row in a ChatSummeryViewHolder kept in
 * the view tag. The photo is requested through ImageLoader with Config.media_url followed by the
 * item's photo value.
 */
package com.pp.rajputmatrimony.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pp.rajputmatrimony.R;
import com.pp.rajputmatrimony.data_modules.ChatSummeryItem;
import com.pp.rajputmatrimony.utilities.Config;
import com.pp.rajputmatrimony.utilities.ImageLoader;

import java.util.List;

public class ChatSummeryAdapter extends ArrayAdapter<ChatSummeryItem> {

    Context context;
    ImageLoader imageLoader;

    public ChatSummeryAdapter(@NonNull Context context, @NonNull List<ChatSummeryItem> objects) {
        super(context, 0, objects);
        this.context = context;
        imageLoader = new ImageLoader(context);
    }

    @Override
    public @NonNull View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        final ChatSummeryItem item = getItem(position);

        ChatSummeryViewHolder holder;
        // Only newly inflated rows look up their views; reused rows read the holder back from the
        // tag.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_summery_item_layout,parent,false);

            holder = new ChatSummeryViewHolder();
            holder.profileImage = convertView.findViewById(R.id.ivMemberProfile);
            holder.nameView = convertView.findViewById(R.id.tvMemberName);
            holder.messageView = convertView.findViewById(R.id.tvChatMessage);
            holder.dateView = convertView.findViewById(R.id.tvChatDate);

            convertView.setTag(holder);
        }else {
            holder = (ChatSummeryViewHolder) convertView.getTag();
        }

        // Empty-string concatenation shows a null name, message or date as "null" instead of
        // throwing.
        holder.nameView.setText(""+item.getMember_name());
        holder.messageView.setText(""+item.getChat_message());
        holder.dateView.setText(""+item.getMessage_date());

        // Requested on every bind, reused rows included, so each row asks ImageLoader for its own
        // member's photo.
        imageLoader.DisplayImage(Config.media_url+item.getMember_profile_photos(),holder.profileImage);


        return convertView;
    }


    /** --------- ViewHolder ------------ */
    class ChatSummeryViewHolder {

        ImageView profileImage;
        TextView nameView;
        TextView messageView;
        TextView dateView;

    }
}
