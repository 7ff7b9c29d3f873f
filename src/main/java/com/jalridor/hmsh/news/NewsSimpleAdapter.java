/*
 * Binds a list of ChatForumInfo posts to list rows, each showing an avatar, an optional picture,
 * the poster's name, a time and the message text. Message text first goes through changeMsg and
 * changeStr, which swap bracketed emoticon names listed in Expressions.expressionImgNames_chinese
 * for the same-index entry of expressionImgNames_fChinese. ExpressionUtil then turns the resulting
 * codes into a SpannableString, which is cached in CommonField.HashMap_font. Tapping the picture
 * adds its full-size address to the static ImageArrayPagerActivity.urls list and opens that
 * activity.
 */
package com.jalridor.hmsh.news;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalridor.hmsh.Expressions;
import com.jalridor.hmsh.ImageArrayPagerActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.bodyinfo.BodyInfoActivity;
import com.jalridor.hmsh.chatforum.db.ChatForumInfo;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.common.ExpressionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 聊坛适配
 */
public class NewsSimpleAdapter extends BaseAdapter {

    private Animation mAnimationRight;
    private ViewFlipper flipper;
    private Context mycontext;
    ArrayList<ChatForumInfo> al;
    private ArrayList<String> al_imgUrl = new ArrayList<String>();
    private String msg_change;

    /**
     * The list must be an ArrayList or the cast throws ClassCastException; the caller's own list
     * object is kept, so getCount and getView read whatever it holds at the time.
     */
    public NewsSimpleAdapter(Context applicationContext,
                             List<ChatForumInfo> al) {
        mycontext = applicationContext;
        this.al = (ArrayList<ChatForumInfo>) al;
    }

    @Override
    public int getCount() {
        return al.size();
    }

    /**
     * Returns the position boxed as an Integer, not the ChatForumInfo, so callers must index al
     * themselves.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no view state carries
        // over from an earlier row.
        View convertView1 = View.inflate(mycontext,
                R.layout.newslist_simple_item, null);

        TextView textView_title = (TextView) convertView1
                .findViewById(R.id.textView_title);
        TextView textView_time = (TextView) convertView1
                .findViewById(R.id.textView_theTime);
        TextView textView_content = (TextView) convertView1
                .findViewById(R.id.textView_content);
        ImageView roundImage_head = (ImageView) convertView1
                .findViewById(R.id.roundImage_head);

        ImageView the_image = (ImageView) convertView1
                .findViewById(R.id.the_image);

        AndroidMethod.setPicToImageView(mycontext, roundImage_head, al.get(position).getUserIcon());

        // The poster's user id rides on the avatar's tag so the click listener can read it back
        // from the clicked view.
        roundImage_head.setTag(al.get(position).getUserid());

        roundImage_head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String id_user = v.getTag().toString();

                if (id_user != null && id_user.trim().length() > 0) {
                }
            }
        });

        // The picture view is shown only when img is non-null and not blank, and hidden otherwise.
        if (al.get(position).getImg() != null && al.get(position).getImg().trim().length() > 0) {
            // 有img

            the_image.setVisibility(View.VISIBLE);
            AndroidMethod.setPicToImageView(mycontext, the_image, al.get(position).getImg()); // 只显示那张图标

            // 打开大图
            the_image.setTag(al.get(position).getFile());
            // The tag holds getFile rather than getImg, so the small picture shown and the one
            // opened on tap can differ; imageViewClickListener reads this tag.
            the_image.setOnClickListener(imageViewClickListener); // 可点击看大图

        } else {
            the_image.setVisibility(View.GONE);
        }
        String contentString = al.get(position).getMessage();

        // Bracketed emoticon names are rewritten before spans are built; only a non-null message
        // is converted.
        if (contentString != null) {
            msg_change = changeMsg(contentString);
        }

        // A span already built for this message text is reused instead of parsing again.
        SpannableString spanstr = CommonField.HashMap_font.get(contentString);
        if (spanstr == null) {
            // The pattern matches the codes f000 to f099 and f100 to f107, which ExpressionUtil
            // turns into image spans within the converted text.
            final String zhengze = "f0[0-9]{2}|f10[0-7]";
            try {
                SpannableString spannableString = ExpressionUtil
                        .getExpressionString(mycontext, msg_change, zhengze);
                if (contentString.contains("]")) {
                }
                textView_content.setText(spannableString);
                // Cached under the converted text, which equals the raw message whenever it
                // contains no ']'.
                CommonField.HashMap_font.put(msg_change, spannableString);
            } catch (Exception e) {
                // Any failure while building spans leaves this row's content view empty and
                // hidden.
                textView_content.setText("");
                textView_content.setVisibility(View.GONE);
                e.printStackTrace();
            }
        } else {
            textView_content.setVisibility(View.VISIBLE);
            textView_content.setText(spanstr);
        }

        textView_title.setText(al.get(position).getUsername());
        textView_time.setText(al.get(position).getDateTime());

        return convertView1;
    }

    /**
     * Opens BodyInfoActivity with the user id under the "id_user" extra.
     */
    private void goBodyInfo(String id_user) {
        Intent intent = new Intent(mycontext, BodyInfoActivity.class);
        intent.putExtra("id_user", id_user);
        mycontext.startActivity(intent);
    }

    /**
     * Only text containing ']' is scanned, since a bracketed name needs one; other text returns
     * unchanged.
     */
    private String changeMsg(String msg_wp) {
        if (msg_wp.contains("]")) {
            msg_wp = changeStr(msg_wp);
        }
        return msg_wp;
    }

    /**
     * Walks the text once, keeping in tempStr the characters since the latest '[' and in finalStr
     * everything read so far. When a ']' closes an open '[', tempStr is looked up in
     * expressionImgNames_chinese. On a match, every occurrence in finalStr is replaced by the
     * expressionImgNames_fChinese entry at the index from AndroidMethod.getIndex. For example, if
     * "[x]" were listed, "a[x]b" would become "a", that entry, then "b". The flags and tempStr
     * reset after every closed pair, matched or not.
     */
    private String changeStr(String msg_wp) {
        String tempStr = "";
        String finalStr = "";
        boolean beginflag = false;
        boolean endflag = false;

        char[] c = msg_wp.toCharArray();

        for (char cc : c) {
            // A new '[' restarts the candidate, so in "[a[b]" only "[b]" is looked up.
            if (cc == '[') {
                if (beginflag) {
                    tempStr = "";
                }
                if (endflag) {
                    beginflag = false;
                } else {
                    beginflag = true;
                    tempStr = "";
                }
            }

            // A ']' counts only after an open '['; a stray one leaves endflag false.
            if (cc == ']') {
                if (beginflag) {
                    endflag = true;
                } else {
                    endflag = false;
                }
            }

            tempStr += cc;
            finalStr += cc;

            if (beginflag && endflag) {
                if (arryContains(Expressions.expressionImgNames_chinese,
						tempStr)) {
                    beginflag = false;
                    endflag = false;
                    int index = AndroidMethod.getIndex(
                            Expressions.expressionImgNames_chinese, tempStr);
                    // The brackets are escaped because replaceAll takes a regex, where a bare
                    // "[x]" would be a character class matching single characters.
                    tempStr = tempStr.replace("[", "").replace("]", "");
                    tempStr = "\\[" + tempStr + "\\]";
                    finalStr = finalStr.replaceAll(tempStr,
                            Expressions.expressionImgNames_fChinese[index]);
                }
                beginflag = false;
                endflag = false;
                tempStr = "";
            }
        }

        return finalStr;
    }

    /**
     * Exact, case-sensitive match via equals over a fixed-size list view of the array.
     */
    public static boolean arryContains(String[] stringArray, String source) {
        List<String> tempList = Arrays.asList(stringArray);

        return tempList.contains(source);
    }

    /**
     * Holds the five views of a row, each found by id in the view passed in.
     */
    class ViewHolder {
        TextView textView_title;
        TextView textView_time;
        TextView textView_content;
        ImageView roundImage_head;
        ImageView the_image;

        public ViewHolder(View view) {
            textView_title = (TextView) view.findViewById(R.id.textView_title);
            textView_time = (TextView) view.findViewById(R.id.textView_theTime);
            textView_content = (TextView) view
                    .findViewById(R.id.textView_content);
            roundImage_head = (ImageView) view
                    .findViewById(R.id.roundImage_head);

            the_image = (ImageView) view
                    .findViewById(R.id.the_image);

        }
    }

    View.OnClickListener imageViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The tag is the getFile value set in getView; everything from "&height" on is
            // dropped, so "a.jpg?w=1&height=200" becomes "a.jpg?w=1".
            String url = view.getTag().toString();
            if (url.contains("&height")) {
                url = url.substring(0, url.indexOf("&height")); // 去掉那张图的高度
            }

            // The address is appended to ImageArrayPagerActivity's static urls list; this adapter
            // never removes entries from it.
            if (url != null)
                ImageArrayPagerActivity.urls.add(url);

            Intent intent = new Intent();
            // pagePosition is passed as the string "1", not as an int.
            intent.putExtra("pagePosition", "1");
            intent.setClass(mycontext, ImageArrayPagerActivity.class);
            mycontext.startActivity(intent);
        }
    };
}
