/*
 * Renders one chat message per row, as a right-hand bubble when the signed-in member sent it and a
 * left-hand bubble otherwise. getView reuses rows through ChatViewHolder. It resets gravity,
 * background, margins and padding on every bind, so a recycled row never keeps the other side's
 * styling.
 */
package com.pp.rajputmatrimony.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pp.rajputmatrimony.R;
import com.pp.rajputmatrimony.data_modules.ChatItem;
import com.pp.rajputmatrimony.utilities.DBHelper;
import com.pp.rajputmatrimony.utilities.ImageLoader;

import java.util.List;

public class ChatAdapter extends ArrayAdapter<ChatItem> {

    Context context;
    ImageLoader imageLoader;
    DBHelper dbHelper;

    public ChatAdapter(@NonNull Context context, @NonNull List<ChatItem> objects) {
        super(context, 0, objects);
        this.context = context;
        imageLoader = new ImageLoader(context);
        dbHelper = new DBHelper(context);
    }

    @Override
    public @NonNull View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        final ChatItem item = getItem(position);

        ChatViewHolder holder;
        // Views are looked up once, when a row is first inflated, and cached in the view's tag.
        // Reused rows read them back from the tag.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_item_layout,parent,false);

            holder = new ChatViewHolder();
            holder.chatBox = convertView.findViewById(R.id.llChatBox);
            holder.chatContainer = convertView.findViewById(R.id.llChatContainer);
            holder.messageView = convertView.findViewById(R.id.tvChatMessage);
            holder.dateView = convertView.findViewById(R.id.tvChatDate);

            convertView.setTag(holder);
        }else {
            holder = (ChatViewHolder) convertView.getTag();
        }


        // Checking and displaying sent and received message
        if(dbHelper.getId().equals(item.getMember_id())){

            holder.chatBox.setGravity(Gravity.RIGHT);
            holder.chatContainer.setBackgroundResource(R.drawable.chat_box_background_right);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels. 100 on the left and 5 on the right push the member's own
            // messages toward the right edge; the other branch mirrors the two values.
            params.setMargins(100,0,5,0);
            holder.chatContainer.setLayoutParams(params);
            holder.chatContainer.setPadding(10,10,10,10);

        }else {
            holder.chatBox.setGravity(Gravity.LEFT);
            holder.chatContainer.setBackgroundResource(R.drawable.chat_box_background_left);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5,0,100,0);
            holder.chatContainer.setLayoutParams(params);
            holder.chatContainer.setPadding(10,10,10,10);

        }

        // Concatenating with an empty string turns a null message or date into the text "null"
        // rather than throwing.
        holder.messageView.setText(""+item.getChat_message());
        holder.dateView.setText(""+item.getMessage_date());


        return convertView;
    }



    /** --------- ViewHolder ------------ */
    class ChatViewHolder {

        LinearLayout chatBox;
        LinearLayout chatContainer;
        TextView messageView;
        TextView dateView;

    }
}
