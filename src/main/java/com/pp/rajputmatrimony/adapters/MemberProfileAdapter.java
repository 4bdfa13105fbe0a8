/*
 * Renders member profile rows with name, age, a details summary and photo, and wires up each row's
 * shortlist, chat and photo actions. getView binds the row from its MemberProfileItem and attaches
 * new listeners that capture that item, so each action works on the member the row currently
 * shows. The shortlist action sends a GET request off the main thread and writes the returned
 * status back into the item. The chat action opens ChatActivity only when the item's chat status
 * is "true". ImageLoader, ConnectionDetector, DBHelper and JSONParser are created once per adapter
 * and shared by all rows.
 */
package com.pp.rajputmatrimony.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pp.rajputmatrimony.ChatActivity;
import com.pp.rajputmatrimony.MemberProfilePhotosActivity;
import com.pp.rajputmatrimony.R;
import com.pp.rajputmatrimony.data_modules.MemberProfileItem;
import com.pp.rajputmatrimony.utilities.Config;
import com.pp.rajputmatrimony.utilities.ConnectionDetector;
import com.pp.rajputmatrimony.utilities.DBHelper;
import com.pp.rajputmatrimony.utilities.ImageLoader;
import com.pp.rajputmatrimony.utilities.JSONParser;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberProfileAdapter extends ArrayAdapter<MemberProfileItem> {

    Context context;
    ImageLoader imageLoader;
    /**
     * One parser shared by every shortlist request this adapter sends.
     */
    JSONParser jsonParser = new JSONParser();
    ConnectionDetector connectionDetector;
    DBHelper dbHelper;

    public MemberProfileAdapter(Context context, List<MemberProfileItem> objects) {
        super(context, 0, objects);
        this.context = context;
        imageLoader = new ImageLoader(context);
        connectionDetector = new ConnectionDetector(context);
        dbHelper = new DBHelper(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final MemberProfileItem item = getItem(position);

        MemberProfileViewHolder holder;
        // Nine views are looked up once per inflated row and cached in the tag; reused rows read
        // them back from the tag.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.member_profile_item_layout,parent,false);

            holder = new MemberProfileViewHolder();
            holder.profileImage = convertView.findViewById(R.id.ivMemberProfile);
            holder.nameView = convertView.findViewById(R.id.tvMemberName);
            holder.detailsView = convertView.findViewById(R.id.tvMemberDetails);
            holder.shortlistIcon = convertView.findViewById(R.id.ivShortlist);
            holder.chatIcon = convertView.findViewById(R.id.ivChatNow);
            holder.notLikedIcon = convertView.findViewById(R.id.ivNotLiked);
            holder.likedIcon = convertView.findViewById(R.id.ivLiked);

            holder.shortlistLayout = convertView.findViewById(R.id.llShortlist);
            holder.chatLayout = convertView.findViewById(R.id.llChatNow);

            convertView.setTag(holder);
        }else {
            holder = (MemberProfileViewHolder) convertView.getTag();
        }

        holder.nameView.setText(""+item.getMember_name());

        // calculating date of birth
        long dob_ms = Long.parseLong(item.getMember_dob());
        // The line above needs member_dob to be a whole number of milliseconds since the epoch.
        // Long.parseLong throws NumberFormatException for anything else, such as a formatted date
        // string.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dob_ms);
        // Only the first element of the array from Config.calculateAge is shown, followed by "
        // Yrs". The details text then reads as three lines: age and height; education, occupation,
        // religion: caste, subcaste; and city, state, country.
        String age = Config.calculateAge(new Date(calendar.getTimeInMillis()))[0]+"";

        // displaying member profile within this MemberProfile Item
        holder.detailsView.setText(age+" Yrs, "
                +item.getMember_height()+",\n"+ item.getMember_education()+", "+item.getMember_occupation() +", "+item.getMember_religion()+": "
                +item.getMember_caste()+", "+item.getMember_subcaste()+"\n"+item.getMember_city()
                +", "+item.getMember_state()+", "+item.getMember_country());


        // The photo is requested on every bind. The shortlist and chat icons below are set in both
        // branches, so a recycled row never keeps another member's icon. Both status fields must
        // be non-null for equalsIgnoreCase.
        imageLoader.DisplayImage(Config.media_url+item.getMember_profile_photo(),holder.profileImage);

        // setting up member active status in shortlist and chat

        // if member is already shortlisted
        if(item.getMember_shortlist_status().equalsIgnoreCase("true")){
            holder.shortlistIcon.setImageResource(R.drawable.ic_shortlisted);
        }else holder.shortlistIcon.setImageResource(R.drawable.ic_shortlist);

        // If member chat is not blocked
        if(item.getMember_chat_status().equalsIgnoreCase("true")){
            holder.chatIcon.setImageResource(R.drawable.ic_chat);
        }else holder.chatIcon.setImageResource(R.drawable.ic_chat_blocked);

        /** listeners */

        // shortlisting members
        holder.shortlistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Connectivity is checked at click time; without a connection the user gets a
                // short toast and no request is sent.
                if(connectionDetector.isConnectingToInternet()) {

                    //processing shortlist request
                    String url = Config.get_url + "action=update_shortlist_status&member_id=" + item.getMember_id()
                            + "&my_id=" + dbHelper.getId();

                    // The answer is kept in the item and every shown row is bound again, so a row
                    // recycled before the response arrives shows its own member's state.
                    class ShortlistTask extends AsyncTask<String, Void, String> {

                        @Override
                        protected String doInBackground(String... strings) {
                            // Runs on a background thread. The URL carries the clicked member's id
                            // and the signed-in member's id.
                            return jsonParser.doGetRequest(strings[0]);
                        }

                        @Override
                        protected void onPostExecute(String response) {
                            super.onPostExecute(response);

                            if (response != null && response.trim().length() > 0) {

                                try {
                                    JSONObject jsonObject = new JSONObject(response);

                                    String result = jsonObject.getString("result");

                                    // The item takes whatever status the server returns. "true",
                                    // in any case, gives the shortlisted toast and icon; anything
                                    // else gives the unlisted ones.
                                    if (result.equals("true")) {

                                        String member_shortlist_status = jsonObject.getString("member_shortlist_status");
                                        item.setMember_shortlist_status(member_shortlist_status);
                                        notifyDataSetChanged();

                                        if(member_shortlist_status.equalsIgnoreCase("true")){
                                            Toast.makeText(context,"You shortlisted member",Toast.LENGTH_SHORT).show();
                                            holder.shortlistIcon.setImageResource(R.drawable.ic_shortlisted);
                                        }else {
                                            Toast.makeText(context,"You unlisted member",Toast.LENGTH_SHORT).show();
                                            holder.shortlistIcon.setImageResource(R.drawable.ic_shortlist);
                                        }


                                    }


                                } catch (JSONException e) {
                                    // Malformed JSON or a missing key leaves the item unchanged
                                    // and shows the user nothing.
                                    e.printStackTrace();
                                }

                            } else {
                                Toast.makeText(context, "No response from server, please check your internet connection", Toast.LENGTH_LONG).show();
                            }

                        }
                    }

                    // A new task is made for each click, because an AsyncTask instance runs only
                    // once; each tap sends its own request.
                    new ShortlistTask().execute(url);


                }else {
                    Toast.makeText(context,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        });


        // opening chat activity with this member
        holder.chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(connectionDetector.isConnectingToInternet()){

                    // A status other than "true" makes the click do nothing and shows no message.
                    // The blocked icon set during binding is the only cue.
                    if(item.getMember_chat_status().equalsIgnoreCase("true")){ //if chat is not blocked, then open chat activity
                        Intent intent = new Intent(context,ChatActivity.class);
                        // Id and name are passed as they are, not concatenated with an empty
                        // string, so a null value reaches ChatActivity as null.
                        intent.putExtra("member_id",item.getMember_id());
                        intent.putExtra("member_name",item.getMember_name());
                        context.startActivity(intent);
                    }

                }else {
                    Toast.makeText(context,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        });


        holder.notLikedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        holder.likedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        // opening member photos
        holder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the photo screen for the member this row is bound to, passing the same id
                // and name extras as the chat action.
                Intent intent = new Intent(context, MemberProfilePhotosActivity.class);
                intent.putExtra("member_id", item.getMember_id());
                intent.putExtra("member_name", item.getMember_name());
                context.startActivity(intent);
            }
        });

        return convertView;
    }


    /** --------- ViewHolder ------------ */
    class MemberProfileViewHolder {

        ImageView profileImage;
        TextView nameView;
        TextView detailsView;
        ImageView shortlistIcon;
        ImageView chatIcon;
        ImageView notLikedIcon;
        ImageView likedIcon;

        LinearLayout shortlistLayout;
        LinearLayout chatLayout;

    }
}
