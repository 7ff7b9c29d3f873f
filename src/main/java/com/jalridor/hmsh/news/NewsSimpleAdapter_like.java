/*
 * Binds GetChatForumCommentResult.Comment items to rows of newslist_simple_item1, reusing rows
 * through a ViewHolder kept in each row's tag. Only the first row shows the ll_abc section. Each
 * row sets the avatar, name, time and message, and tapping the avatar opens BodyInfoActivity for
 * the user id stored on the avatar's tag.
 */
package com.jalridor.hmsh.news;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.bodyinfo.BodyInfoActivity;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.model.GetChatForumCommentResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊坛适配
 */
public class NewsSimpleAdapter_like extends BaseAdapter {

    private Animation mAnimationRight;
    private ViewFlipper flipper;
    private Context mycontext;
    ArrayList<GetChatForumCommentResult.Comment> al;

    public NewsSimpleAdapter_like(Context applicationContext, List<GetChatForumCommentResult.Comment> al) {
        mycontext = applicationContext;
        // The list must be an ArrayList or the cast throws ClassCastException; the caller's list
        // object itself is kept and read on every bind.
        this.al = (ArrayList<GetChatForumCommentResult.Comment>) al;
    }

    @Override
    public int getCount() {
        return al.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the Comment.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("static-access")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View convertView1;
        ViewHolder holder;
        // A fresh row gets its holder stored as its tag, so a reused row can skip the findViewById
        // lookups.
        if (convertView == null) {
            convertView1 = View.inflate(mycontext,
                    R.layout.newslist_simple_item1, null);
            holder = new ViewHolder(convertView1);
            convertView1.setTag(holder);
        } else {
            convertView1 = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        // The header must be hidden explicitly on other rows, because a reused row may have been
        // row 0 with it still visible.
        if(position==0){
            holder.ll_abc.setVisibility(View.VISIBLE);
        }else{
            holder.ll_abc.setVisibility(View.GONE);
        }

        AndroidMethod.setPicToImageView(mycontext, holder.roundImage_head, al.get(position).userIcon); // 显示图像
        // The user id is kept on the avatar so the listener reads the id of whichever row the view
        // now shows.
        holder.roundImage_head.setTag(al.get(position).userid); // 设置tag
        holder.roundImage_head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String id_user = v.getTag().toString(); // 获取先前存储的userid
                // A blank or empty id opens nothing.
                if (id_user != null && id_user.trim().length() > 0) {
                    goBodyInfo(id_user);
                }
            }
        });

        // Every text field is set on each bind, so a reused row shows no text from its earlier
        // item.
        holder.textView_title.setText(al.get(position).username);
        holder.textView_time.setText(al.get(position).dateTime);
        holder.textView_content.setText(al.get(position).message);

        return convertView1;
    }

    private void goBodyInfo(String id_user) {
        // Opens BodyInfoActivity with the user id under the "id_user" extra.
        Intent intent = new Intent(mycontext, BodyInfoActivity.class);
        intent.putExtra("id_user", id_user);
        mycontext.startActivity(intent);
    }

    class ViewHolder {
        /**
         * Caches the row's views; textView_abc is looked up here but not set by getView.
         */
        LinearLayout ll_abc;
        TextView textView_abc;
        TextView textView_title;
        TextView textView_time;
        TextView textView_content;
        ImageView roundImage_head;

        public ViewHolder(View view) {
            ll_abc=(LinearLayout) view.findViewById(R.id.ll_abc);
            textView_abc=(TextView) view.findViewById(R.id.textView_abc);
            textView_title = (TextView) view.findViewById(R.id.textView_title);
            textView_time = (TextView) view.findViewById(R.id.textView_theTime);
            textView_content = (TextView) view.findViewById(R.id.textView_content);
            roundImage_head = (ImageView) view.findViewById(R.id.roundImage_head);
        }
    }


}
