/*
 * Binds a list of feed items to rows of a news list. Each row shows the sender, a place line, the
 * time, and text whose bracketed expression names are turned into spans. A row may also show an
 * embedded shared post, like and comment counts, and a grid of one, four or nine picture slots.
 * getView hands off to doNewsView, which fills the row, sizes the picture slots through
 * getImageViewArray and setPicToView, and records them on the item through putToPushItem. The
 * click handlers put the chosen item into static fields of NewsActivity before they start it. They
 * also report views either through the hosting NewsListFragment or, when offline, to a local
 * ORMLite table. Like and share clicks and view logging dereference placeholderFragment and
 * activity directly, so the owner must set both before the rows can be clicked.
 */
package com.jalridor.hmsh.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jalridor.hmsh.Expressions;
import com.jalridor.hmsh.ImageArrayPagerActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.BitmapCache;
import com.jalridor.hmsh.common.CalendarUtil;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.common.ExpressionUtil;
import com.jalridor.hmsh.common.ImageLoaderFactory;
import com.jalridor.hmsh.merchantspush.MerchantsPushItem;
import com.jalridor.hmsh.model.GetNewsFeedListResult;
import com.jalridor.hmsh.model.LogInformationRequest;
import com.jalridor.hmsh.ormlite.news.DatabaseHelperLogInfo;
import com.jalridor.hmsh.ormlite.news.Loginfo;
import com.special.ResideMenu.WebActivity;

import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter over the list al. It also acts as the click listener for the two arrow views in each
 * row; the other clickable parts of a row get their own listeners.
 */
public class NewListAdapter extends ArrayAdapter<MerchantsPushItem> implements OnClickListener {

    /**
     * Context used for inflating rows, reading strings, converting dips and starting activities.
     */
    private Context mycontext;
    private int temp;
    /**
     * The same list reference that the constructor passes to the superclass; getCount and every
     * listener index into it by position.
     */
    public ArrayList<MerchantsPushItem> al;
    /**
     * Receives like requests and online view logs; it is dereferenced with no null check, so it
     * must be assigned before a row is clicked.
     */
    public NewsListFragment placeholderFragment;
    /**
     * Holds the text most recently returned by changeMsg. The three text blocks in doNewsView
     * share it, and each block overwrites it only when its own source text is non-null.
     */
    private String msg_change;

    /**
     * Stores the context and list, and loads the rotate animation once for the adapter's lifetime.
     */
    public NewListAdapter(Context context, ArrayList<MerchantsPushItem> list) {
        super(context, R.layout.newslist_group_item, list);
        this.mycontext = context;
        this.al = list;
        mAnimationRight = AnimationUtils.loadAnimation(context, R.anim.rotate_left);
        // With fill-after set, the animation keeps its final transformation when it ends instead
        // of snapping back.
        mAnimationRight.setFillAfter(true);
    }

    /**
     * Host activity set through setActivity. The picture code uses it for dip conversions, and the
     * share click uses it for startActivityForResult so that the result comes back to that
     * activity.
     */
    private Activity activity;
    private ViewFlipper flipper;
    public static int listType = 0;

    /**
     * The count is read straight from al, so rows follow the list even when it is changed without
     * going through the ArrayAdapter methods.
     */
    @Override public int getCount() {
        return al.size();
    }

    /**
     * Uses the position as the id, so ids are not stable when items are inserted or removed.
     */
    @Override public long getItemId(int position) {
        return position;
    }

    /**
     * The parent is ignored, and null is passed as the working view so that doNewsView picks
     * either a fresh inflation or the recycled view.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        return doNewsView(position, convertView, null);
    }

    /**
     * Fills one row for al[position] in a fixed order: header and place, main text, shared-post
     * block, counts, click wiring, then the picture grid. Any exception inside the try is caught
     * at the end, and the view is returned filled only as far as the failing step reached.
     */
    public View doNewsView(int position, View convertView, View view) {
        // Converts the 15, 5 and 1 dip margin and padding values to pixels for this device on
        // every call.
        int px_dip15 = AndroidMethod.dip2px(mycontext, 15);
        int px_dip5 = AndroidMethod.dip2px(mycontext, 5);
        int px_dip1 = AndroidMethod.dip2px(mycontext, 1);

        MerchantsPushItem item = null;

        try {
            item = al.get(position);
            if (convertView == null) {// convertView缓存的是布局view，findViewById需要较大开销
                view = View.inflate(mycontext, R.layout.newslist_group_item, null);
            } else {
                view = convertView;
            }

            // These lookups run on every bind, recycled or not. Because a recycled view keeps the
            // visibility, text and margins of its last row, each branch below sets both states
            // explicitly.
            LinearLayout ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
            LinearLayout ll_shareContent = (LinearLayout) view.findViewById(R.id.ll_shareContent); // 分享信息
            TextView textView_title = (TextView) view.findViewById(R.id.textView_title);
            TextView textView_title2 = (TextView) view.findViewById(R.id.textView_title2);
            TextView textView_address = (TextView) view.findViewById(R.id.textView_address);
            TextView textView_time = (TextView) view.findViewById(R.id.textView_time);
            TextView textView_content = (TextView) view.findViewById(R.id.textView_content);
            LinearLayout ll_contentMain = (LinearLayout) view.findViewById(R.id.ll_contentMain);
            LinearLayout ll_groupimg_item = (LinearLayout) view.findViewById(R.id.ll_groupimg_item);
            ImageView roundImage_head = (ImageView) view.findViewById(R.id.roundImage_head);
            LinearLayout ll_like = (LinearLayout) view.findViewById(R.id.ll_like);
            LinearLayout ll_commit = (LinearLayout) view.findViewById(R.id.ll_commit);
            LinearLayout ll_share = (LinearLayout) view.findViewById(R.id.ll_share);
            TextView btn_good = (TextView) view.findViewById(R.id.btn_good);
            TextView btn_review = (TextView) view.findViewById(R.id.btn_review);
            TextView btn_share = (TextView) view.findViewById(R.id.btn_share);
            ImageView imageView_like = (ImageView) view.findViewById(R.id.imageView_like);
            // 分享新闻
            TextView textView_title_share = (TextView) view.findViewById(R.id.textView_title_share);
            TextView textView_title2_share = (TextView) view.findViewById(R.id.textView_title2_share);
            TextView textView_address_share = (TextView) view.findViewById(R.id.textView_address_share);
            TextView textView_time_share = (TextView) view.findViewById(R.id.textView_time_share);
            TextView textView_content_share = (TextView) view.findViewById(R.id.textView_content_share);
            ImageView roundImage_head_share = (ImageView) view.findViewById(R.id.roundImage_head_share);
            // 箭头
            ImageView image_arrow1 = (ImageView) view.findViewById(R.id.iv_arrow1);
            ImageView image_arrow2 = (ImageView) view.findViewById(R.id.iv_arrow2);
            LinearLayout ll_arrow1 = (LinearLayout) view.findViewById(R.id.ll_arrow1);
            LinearLayout ll_arrow2 = (LinearLayout) view.findViewById(R.id.ll_arrow2);
            // 赞数 评论数
            LinearLayout ll_num = (LinearLayout) view.findViewById(R.id.ll_num);
            TextView textView_numLike = (TextView) view.findViewById(R.id.textView_numLike);
            TextView textView_numComment = (TextView) view.findViewById(R.id.textView_numComment);

            textView_title.setText(item.feed.sender_name);
            // 显示地点
            textView_address.setText(mycontext.getString(R.string.issue));
            if (item.feed.loc_locname != null && item.feed.loc_locname.trim().length() > 0) {
                if (item.feed.loc_shopname == null || al.get(position).feed.loc_shopname.trim().equals("")) {
                    textView_address.setText(mycontext.getString(R.string.issuey) + item.feed.loc_locname);
                }
            }
            boolean loc_shopname_flag = false;
            boolean loc_locname_flag = false;
            if (item.feed.loc_shopname != null && item.feed.loc_shopname.trim().length() > 0) {
                loc_shopname_flag = true; // 发布时的精确地址
            }
            if (item.feed.loc_locname != null && item.feed.loc_locname.trim().length() > 0) {
                loc_locname_flag = true; // 发布时的模糊地址
            }
            if (loc_shopname_flag && loc_locname_flag) {
                textView_address.setText(mycontext.getString(R.string.issuey) + item.feed.loc_shopname);
            }
            // Formats the feed's last save date through AndroidMethod.getTimeStr for display.
            textView_time.setText(AndroidMethod.getTimeStr(mycontext, al.get(position).feed.last_save_date));
            // Converts bracketed Chinese expression names to their code form before the span is
            // built.
            if (item.feed.msubject != null) {
                msg_change = changeMsg(item.feed.msubject);
            }

            // Looks up the shared span cache using the raw subject as the key. A hit skips both
            // ExpressionUtil and the regex pass.
            SpannableString spanstr = CommonField.HashMap_font
                    .get(item.feed.msubject);
            if (spanstr == null) {
                // The pattern matches "f0" followed by two digits, or "f100" through "f107";
                // ExpressionUtil receives it together with the converted text to build the span.
                String zhengze = "f0[0-9]{2}|f10[0-7]"; // 正则表达式，用来判断消息内是否有表情
                try {
                    SpannableString spannableString = ExpressionUtil
                            .getExpressionString(mycontext, msg_change, zhengze);
                    boolean flag = item.feed.msubject.contains("]");
                    textView_content.setText(spannableString);
                    // Stores the span under the converted text. That key equals the raw subject
                    // used for the lookup above only when changeMsg left the text unchanged.
                    CommonField.HashMap_font.put(msg_change, spannableString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                textView_content.setText(spanstr);
            }
            // 组图标题
            if (item.feed.message_body == null
                    || item.feed.message_body.trim().length() == 0) {
                textView_title2.setVisibility(View.INVISIBLE);
            } else {
                // When a body is present, the subject moves into the second title after the
                // "issuel" prefix, and the main text view below is overwritten with the body's
                // span instead of the subject's.
                textView_title2.setVisibility(View.VISIBLE);
                textView_title2.setText(mycontext.getString(R.string.issuel)
                        + item.feed.msubject);
                // 处理微博消息的表情
                if (item.feed.message_body != null) {
                    msg_change = changeMsg(item.feed.message_body);
                }

                spanstr = CommonField.HashMap_font.get(item.feed.message_body);
                if (spanstr == null) {
                    String zhengze = "f0[0-9]{2}|f10[0-7]"; // 正则表达式，用来判断消息内是否有表情
                    try {
                        SpannableString spannableString = ExpressionUtil
                                .getExpressionString(mycontext, msg_change,
                                        zhengze);
                        boolean flag = item.feed.message_body.contains("]");
                        textView_content.setText(spannableString);
                        CommonField.HashMap_font.put(msg_change, spannableString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    textView_content.setText(spanstr);
                }
            }

            // hasRef is a Boolean; null counts as no shared post. In this branch the row shows
            // theFeed, the referenced post, inside the share panel, and switches from the first
            // arrow to the second.
            if (item.feed.hasRef != null && item.feed.hasRef) {
                ll_arrow1.setVisibility(View.GONE);
                ll_arrow2.setVisibility(View.VISIBLE);
                ll_shareContent.setVisibility(View.VISIBLE);
                // 分享新闻标题
                textView_title_share.setText(item.feed.theFeed.sender_name);
                textView_title2_share.setVisibility(View.VISIBLE);
                // Applies the same place-line rules as the header, this time to the referenced
                // post's location and shop name.
                textView_address_share.setText(mycontext.getString(R.string.issue));
                if (item.feed.theFeed.loc_locname != null && item.feed.theFeed.loc_locname.trim().length() > 0) {
                    if (item.feed.theFeed.loc_shopname == null || al.get(position).feed.theFeed.loc_shopname.trim().equals("")) {
                        textView_address_share.setText(mycontext.getString(R.string.issuey) + item.feed.theFeed.loc_locname);
                    }
                }
                // Resets the two flags so the values left over from the outer feed's place check
                // do not leak into the referenced post's check.
                loc_shopname_flag = false;
                loc_locname_flag = false;
                if (item.feed.theFeed.loc_shopname != null && item.feed.theFeed.loc_shopname.trim().length() > 0) {
                    loc_shopname_flag = true; // 发布时的精确地址
                }
                if (item.feed.theFeed.loc_locname != null && item.feed.theFeed.loc_locname.trim().length() > 0) {
                    loc_locname_flag = true; // 发布时的模糊地址
                }
                if (loc_shopname_flag && loc_locname_flag) {
                    textView_address_share.setText(mycontext.getString(R.string.issuey) + item.feed.theFeed.loc_shopname);
                }

                // Builds the share caption. With an empty body and no referring user, it is
                // "sharel" plus sender name plus "denews". With a referring user it is "sharel"
                // plus that user's view name, followed by "denews" when UserIntField4 equals
                // UserIntField5 and "sharedenews" otherwise. With a body, "de" and "sharede" take
                // those places and the subject is appended.
                if (item.feed.message_body == null || item.feed.message_body.trim().length() == 0) {
                    if (item.feed.theRefUser == null) {
                        textView_title2_share
                                .setText(mycontext.getString(R.string.sharel)
                                        + item.feed.sender_name
                                        + mycontext.getString(R.string.denews));
                    } else {
                        if (item.feed.theFeed.UserIntField4
                                .equals(item.feed.theFeed.UserIntField5)) {
                            textView_title2_share.setText(mycontext
                                    .getString(R.string.sharel)
                                    + item.feed.theRefUser.viewUserName
                                    + mycontext.getString(R.string.denews));
                        } else {
                            textView_title2_share.setText(mycontext
                                    .getString(R.string.sharel)
                                    + item.feed.theRefUser.viewUserName
                                    + mycontext.getString(R.string.sharedenews));
                        }
                    }
                } else {
                    if (item.feed.theRefUser == null) {
                        textView_title2_share.setText(mycontext
                                .getString(R.string.sharel)
                                + item.feed.sender_name
                                + mycontext.getString(R.string.de)
                                + item.feed.msubject);
                    } else {
                        if (item.feed.theFeed.UserIntField4
                                .equals(item.feed.theFeed.UserIntField5)) {
                            textView_title2_share
                                    .setText(mycontext
                                            .getString(R.string.sharel)
                                            + item.feed.theRefUser.viewUserName
                                            + mycontext.getString(R.string.de)
                                            + item.feed.msubject);
                        } else {
                            textView_title2_share
                                    .setText(mycontext
                                            .getString(R.string.sharel)
                                            + item.feed.theRefUser.viewUserName
                                            + mycontext
                                            .getString(R.string.sharede)
                                            + item.feed.msubject);
                        }
                    }
                }

                // The shared time is written only when the referenced post has a date.
                if (item.feed.theFeed.last_save_date != null) {
                    textView_time_share.setText(AndroidMethod.getTimeStr(
                            mycontext, item.feed.theFeed.last_save_date));
                }
                // The shared text is hidden first and shown only when the referenced subject is
                // non-blank, so a recycled row does not show the previous row's text.
                textView_content_share.setVisibility(View.GONE);
                if (item.feed.theFeed.msubject != null
                        && item.feed.theFeed.msubject.trim().length() > 0) {
                    String contentString = item.feed.theFeed.msubject;
                    if (contentString != null) {
                        msg_change = changeMsg(contentString);
                    }

                    // Uses the same cache-then-build steps as the main text, keyed by the
                    // referenced subject.
                    spanstr = CommonField.HashMap_font.get(contentString);
                    if (spanstr == null) {
                        String zhengze = "f0[0-9]{2}|f10[0-7]"; // 正则表达式，用来判断消息内是否有表情
                        try {
                            SpannableString spannableString = ExpressionUtil
                                    .getExpressionString(mycontext, msg_change,
                                            zhengze);
                            boolean flag = contentString.contains("]");
                            textView_content_share.setText(spannableString);
                            CommonField.HashMap_font.put(msg_change, spannableString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        textView_content_share.setText(spanstr);
                    }

                    textView_content_share.setVisibility(View.VISIBLE);
                }
                AndroidMethod.setPicToImageView(mycontext,
                        roundImage_head_share, item.feed.theFeed.sender_pic);

                ll_shareContent.setVisibility(View.VISIBLE);

                // Gives a row with a shared post 15dp margins on the top and sides, a 5dp bottom
                // margin and 1dp padding. The else branch resets these to zero apart from the 5dp
                // bottom margin. The cast requires ll_main to sit inside a LinearLayout.
                LayoutParams params = (LayoutParams) ll_main.getLayoutParams();
                params.setMargins(px_dip15, px_dip15, px_dip15, px_dip5);
                ll_main.setLayoutParams(params);
                ll_main.setPadding(px_dip1, px_dip1, px_dip1, px_dip1); // 内边距
            } else {
                ll_arrow1.setVisibility(View.VISIBLE);
                ll_arrow2.setVisibility(View.GONE);
                ll_shareContent.setVisibility(View.GONE);

                LayoutParams params = (LayoutParams) ll_main.getLayoutParams();
                params.setMargins(0, 0, 0, px_dip5);
                ll_main.setLayoutParams(params);
                ll_main.setPadding(0, 0, 0, 0); // 内边距
            }

            // Both arrows carry the whole item as their tag; this adapter's onClick reads it back.
            ll_arrow1.setOnClickListener(this);
            ll_arrow2.setOnClickListener(this);
            ll_arrow1.setTag(item);
            ll_arrow2.setTag(item);
            // The share panel, the content area and the count row carry the position as their tag,
            // and all three use the same ItemContentMainClickListener.
            ll_shareContent.setTag(position);
            ll_shareContent.setOnClickListener(itemContentMainClickListener);
            // 设置点赞数 评论数
            int operFlag = 3; // 1 为原文 2 有分享新闻 3无分享新闻
            if (item.isShareContent) {
                operFlag = 1;
            } else if (item.feed.hasRef != null && item.feed.hasRef == true) {
                operFlag = 2;
            } else {
                operFlag = 3;
            }
            switch (operFlag) {
                case 1:
                case 2:
                    if (item.feed.theFeed.isLiked) {
                        imageView_like.setImageResource(R.drawable.liked);
                        btn_good.setText(mycontext.getString(R.string.Liked));
                    } else {
                        imageView_like.setImageResource(R.drawable.like);
                        btn_good.setText(mycontext.getString(R.string.Like));
                    }
                    // Counts arrive as strings. For example, "12" shows "12 " plus the like label,
                    // and "0" shows "0 " plus the label. A value that will not parse throws, and
                    // the row binding stops at the outer catch.
                    if (item.feed.theFeed.likeCount != null) {
                        int num = Integer.valueOf(item.feed.theFeed.likeCount);
                        if (num > 0) {
                            String str_num = String.valueOf(num);
                            textView_numLike.setText(str_num + " " + mycontext.getString(R.string.num_like));
                        } else {
                            btn_good.setText(mycontext.getString(R.string.Like));
                            textView_numLike.setText("0 " + mycontext.getString(R.string.num_like));
                        }
                    }
                    if (item.feed.theFeed.commentCount != null) {
                        int num = Integer.valueOf(item.feed.theFeed.commentCount);
                        if (num > 0) {
                            String str_num = String.valueOf(num);
                            textView_numComment.setText(str_num + " " + mycontext.getString(R.string.num_comments));
                        } else {
                            btn_review.setText(mycontext.getString(R.string.Comments));
                            textView_numComment.setText("0 " + mycontext.getString(R.string.num_comments));
                        }
                    }
                    break;
                case 3:
                    if (item.feed.isLiked) {
                        imageView_like.setImageResource(R.drawable.liked);
                        btn_good.setText(mycontext.getString(R.string.Liked));
                    } else {
                        imageView_like.setImageResource(R.drawable.like);
                        btn_good.setText(mycontext.getString(R.string.Like));
                    }
                    // Same count handling as above, but reading the item's own feed.
                    if (item.feed.likeCount != null) {
                        int num = Integer.valueOf(item.feed.likeCount);
                        if (num > 0) {
                            String str_num = String.valueOf(num);
                            textView_numLike.setText(str_num + " " + mycontext.getString(R.string.num_like));
                        } else {
                            btn_good.setText(mycontext.getString(R.string.Like));
                            textView_numLike.setText("0 " + mycontext.getString(R.string.num_like));
                        }
                    }
                    if (item.feed.commentCount != null) {
                        int num = Integer.valueOf(item.feed.commentCount);
                        if (num > 0) {
                            String str_num = String.valueOf(num);
                            textView_numComment.setText(str_num + " " + mycontext.getString(R.string.num_comments));
                        } else {
                            btn_review.setText(mycontext.getString(R.string.Comments));
                            textView_numComment.setText("0 " + mycontext.getString(R.string.num_comments));
                        }
                    }
                    break;
            }

            // The main text stays visible when either the subject or the body is non-blank;
            // otherwise it is removed from the layout.
            boolean flag = false; // 是否有内容
            if (item.feed.msubject != null
                    && item.feed.msubject.trim().length() != 0) {
                flag = true;
            } else if (item.feed.message_body != null
                    && al.get(position).feed.message_body.trim().length() != 0) {
                flag = true;
            }
            if (flag == true) {
                textView_content.setVisibility(View.VISIBLE); // 有内容
            } else {
                textView_content.setVisibility(View.GONE); // 无内容
            }

            ll_contentMain.setTag(position);
            ll_contentMain.setOnClickListener(itemContentMainClickListener);

            ll_num.setOnClickListener(itemContentMainClickListener); // 点开新闻详情页
            ll_num.setTag(position);

            // Like, comment and share listeners are rebuilt on every bind so that they capture the
            // current position.
            setOnClickListenerBtnRequest(position, ll_like, ll_commit, ll_share); // 设置点赞评论点击事件

            AndroidMethod.setPicToImageView(mycontext, roundImage_head, item.feed.sender_pic);

            // The number of pictures picks the grid layout: one uses the single layout, four uses
            // the 2x2 layout, and any other count uses the nine-slot layout. For example, three
            // pictures get the nine-slot grid with only the first three slots filled. The old grid
            // is removed first because the row may be recycled.
            int imgNum = item.elems.size();
            ll_groupimg_item.removeAllViews();
            if (imgNum > 0) {
                View theView = null;
                switch (imgNum) {
                    case 1:
                        theView = View.inflate(mycontext, R.layout.newslist_groupimg_item1, null);
                        ll_groupimg_item.addView(theView);
                        break;
                    case 4:
                        theView = View.inflate(mycontext, R.layout.newslist_groupimg_item4, null);
                        ll_groupimg_item.addView(theView);
                        break;
                    default:
                        theView = View.inflate(mycontext, R.layout.newslist_groupimg_item9, null);
                        ll_groupimg_item.addView(theView);
                        break;
                }

                // Fills the grid and stores the returned list in the imageViews field, which
                // putToPushItem reads right after for the same position.
                imageViews = getImageViewArray(theView, (int) imgNum, position, al.get(position).elems);
                putToPushItem(position); // 将图片列表信息放入 MerchantsPushItem 内
            }

        } catch (Exception e) {
            e.getMessage();
        }
        return view;
    }

    /**
     * Fills the slots of the inflated grid in order. Each slot is handed to setPicToView, and the
     * loop stops at the first slot that throws, so any later slots keep their layout defaults. For
     * example, with three elems in the nine-slot grid, the fourth call fails on the elems index
     * and ends the loop.
     */
    public ArrayList<ImageView> getImageViewArray(View theView, int imgNum, int position, ArrayList<GetNewsFeedListResult.Elem> elems) {
        imageViews = new ArrayList<ImageView>();
        int dpDeviceWidth = 0;
        int dpDeviceWidth_half = 0;
        int px_half = 0;
        int dpDeviceHeight = 0;
        int dpDeviceHeight_half = 0;
        int px_halfH = 0;

        // Reads the stored device width and height through the host activity.
        dpDeviceWidth = AndroidMethod.px2dip(activity, CommonField.deviceWidth);
        dpDeviceWidth_half = dpDeviceWidth / 2; // 左边imageView 的 dpWidth
        px_half = AndroidMethod.dip2px(activity, dpDeviceWidth_half);
        dpDeviceHeight = AndroidMethod.px2dip(activity, CommonField.deviceHeight);
        dpDeviceHeight_half = dpDeviceHeight / 2;
        px_halfH = AndroidMethod.dip2px(activity, dpDeviceHeight_half);

        switch (imgNum) {
            case 1:
                ImageView imageView_1;
                imageView_1 = (ImageView) theView.findViewById(R.id.imageView_1);
                for (int n = 0; n < 1; n++) {
                    switch (n + 1) {
                        case 1:
                            try {
                                setPicToView(position, elems, imageView_1, n);
                            } catch (Exception e) {
                                e.getMessage();
                            }
                            break;
                    }
                }
                break;
            case 4:
                ImageView imageView_12, imageView_22, imageView_32, imageView_42;
                imageView_12 = (ImageView) theView.findViewById(R.id.imageView_1);
                imageView_22 = (ImageView) theView.findViewById(R.id.imageView_2);
                imageView_32 = (ImageView) theView.findViewById(R.id.imageView_3);
                imageView_42 = (ImageView) theView.findViewById(R.id.imageView_4);

                // 出错时停止设置后面的图片
                loop4:
                for (int n = 0; n < 4; n++) {
                    // The slot number n + 1 selects which of the four views receives elems[n].
                    switch (n + 1) {
                        case 1:
                            try {
                                setPicToView(position, elems, imageView_12, n);
                            } catch (Exception e) {
                                e.getMessage();
                                break loop4;
                            }
                            break;
                        case 2:
                            try {
                                setPicToView(position, elems, imageView_22, n);
                            } catch (Exception e) {
                                e.getMessage();
                                break loop4;
                            }
                            break;
                        case 3:
                            try {
                                setPicToView(position, elems, imageView_32, n);
                            } catch (Exception e) {
                                e.getMessage();
                                break loop4;
                            }
                            break;
                        case 4:
                            try {
                                setPicToView(position, elems, imageView_42, n);
                            } catch (Exception e) {
                                e.getMessage();
                                break loop4;
                            }
                            break;
                    }
                }
                break;
            // The default case covers every count other than 1 and 4, not only nine.
            default: // 9
                ImageView imageView_13, imageView_23, imageView_33, imageView_43, imageView_53, imageView_63, imageView_73, imageView_83, imageView_93;
                imageView_13 = (ImageView) theView.findViewById(R.id.imageView_1);
                imageView_23 = (ImageView) theView.findViewById(R.id.imageView_2);
                imageView_33 = (ImageView) theView.findViewById(R.id.imageView_3);
                imageView_43 = (ImageView) theView.findViewById(R.id.imageView_4);
                imageView_53 = (ImageView) theView.findViewById(R.id.imageView_5);
                imageView_63 = (ImageView) theView.findViewById(R.id.imageView_6);
                imageView_73 = (ImageView) theView.findViewById(R.id.imageView_7);
                imageView_83 = (ImageView) theView.findViewById(R.id.imageView_8);
                imageView_93 = (ImageView) theView.findViewById(R.id.imageView_9);

                // 出错时（如图片不足 9 张）停止设置后面的图片
                loop9:
                for (int n = 0; n < 9; n++) {
                    switch (n + 1) {
                        case 1:
                            try {
                                setPicToView(position, elems, imageView_13, n);
                            } catch (Exception e) {
                                // Leaving at the first failure assumes the elems fill the slots
                                // from the front with no gaps.
                                break loop9;
                            }
                            break;
                        case 2:
                            try {
                                setPicToView(position, elems, imageView_23, n);
                            } catch (Exception e) {
                                break loop9;
                            }
                            break;
                        case 3:
                            try {
                                setPicToView(position, elems, imageView_33, n);
                            } catch (Exception e) {
                                break loop9;
                            }
                            break;
                        case 4:
                            try {
                                setPicToView(position, elems, imageView_43, n);
                            } catch (Exception e) {
                                break loop9;
                            }
                            break;
                        case 5:
                            try {
                                setPicToView(position, elems, imageView_53, n);
                            } catch (Exception e) {
                                break loop9;
                            }
                            break;
                        case 6:
                            try {
                                setPicToView(position, elems, imageView_63, n);
                            } catch (Exception e) {
                                break loop9;
                            }
                            break;
                        case 7:
                            try {
                                setPicToView(position, elems, imageView_73, n);
                            } catch (Exception e) {
                                break loop9;
                            }
                            break;
                        case 8:
                            try {
                                setPicToView(position, elems, imageView_83, n);
                            } catch (Exception e) {
                                break loop9;
                            }
                            break;
                        case 9:
                            try {
                                setPicToView(position, elems, imageView_93, n);
                            } catch (Exception e) {
                                break loop9;
                            }
                            break;
                    }
                }
                break;
        }
        return imageViews;
    }

    /**
     * Sizes one slot to the picture's reported width and height, which are parsed from strings and
     * set as pixels. It then sets the scale type, attaches the enlarge listener and starts the
     * image load. A parse failure or an index past the end of elems propagates to the caller,
     * which ends the slot loop.
     */
    public void setPicToView(int position, ArrayList<GetNewsFeedListResult.Elem> elems, ImageView imageView, int i) {
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();

        int picWidth = Integer.valueOf(elems.get(i).picwidth);
        int picHeight = Integer.valueOf(elems.get(i).picheight);

        // 按图片尺寸设置控件宽高
        linearParams.width = picWidth;
        linearParams.height = picHeight;
        imageView.setLayoutParams(linearParams);
        setImageViewScaletype(imageView, null, linearParams.width, linearParams.height);
        // Both numbers in the tag are one-based. For example, position 2 and index 0 give the tag
        // "3,1".
        setImageViewClickListener(imageView, position + 1, i + 1);
        setBitmapToView(position, i, imageView, elems.size());
    }

    /**
     * Takes the small URL from the item's images list, not from elems. A blank URL hides the slot,
     * and any exception, such as a missing images entry, puts the placeholder picture in the slot
     * instead.
     */
    public void setBitmapToView(int position, int i, ImageView imageView, int imgNum) {
        try {
            smallUrl = al.get(position).images.get(i).smallUrl;
            if (smallUrl == null || smallUrl.trim().length() == 0) {
                imageView.setVisibility(View.GONE);
            }
            // Universal Image Loader fetches the image asynchronously and sets it on the view once
            // it is loaded.
            ImageLoaderFactory.getImageLoader(mycontext).displayImage(smallUrl, imageView);
        } catch (Exception e) {
            e.getMessage();
            imageView.setImageResource(R.drawable.contact_picture_placeholder);
        }
    }


    ImageView imageView_1, imageView_2, imageView_3, imageView_4, imageView_5;
    /**
     * Written by getImageViewArray and read by putToPushItem within the same bind, so the two
     * calls must stay in that order.
     */
    ArrayList<ImageView> imageViews;

    /**
     * Tags the view with "row,slot", both one-based, for imageViewClickListener to parse; a null
     * view is skipped.
     */
    private void setImageViewClickListener(ImageView imageView, int num1, int num2) {
        if (imageView != null) {
            String strTag = num1 + "," + num2;
            imageView.setTag(strTag);
            imageView.setOnClickListener(imageViewClickListener);
        }
    }

    //查看大图
    OnClickListener imageViewClickListener = new OnClickListener() {
        // Turns the tag back into zero-based indices. For example, "3,2" gives row 2 and slot 1,
        // and "1" is passed as pagePosition. It then fills the pager's static URL list from that
        // row's elems, skipping null URLs.
        public void onClick(View v) {
            String tagString = (String) v.getTag();
            String[] sz_temp = tagString.split(",");
            int groupPostion = Integer.parseInt(sz_temp[0]) - 1;
            int unitPosition = Integer.parseInt(sz_temp[1]) - 1;
            String strUnitPosition = String.valueOf(unitPosition);

            // The pager reads its pictures from this static list, so the list is cleared before
            // each launch to drop the previous row's URLs.
            ImageArrayPagerActivity.urls.clear();
            ArrayList<GetNewsFeedListResult.Elem> al_elem = al.get(groupPostion).elems;
            for (GetNewsFeedListResult.Elem elem : al_elem) {
                if (elem.url != null) {
                    ImageArrayPagerActivity.urls.add(elem.url);
                }
            }
            Intent intent = new Intent();
            intent.putExtra("pagePosition", strUnitPosition);
            intent.setClass(mycontext, ImageArrayPagerActivity.class);
            mycontext.startActivity(intent);
        }
    };

    /**
     * ImageGetter for Html parsing. It opens the URL stream on the calling thread, builds a
     * Drawable from it, and returns null if anything fails.
     */
    Html.ImageGetter imgGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Log.i("RG", "source---?>>>" + source);
            Drawable drawable;
            try {
                URL url = new URL(source);
                Log.i("RG", "url---?>>>" + url);
                drawable = Drawable.createFromStream(url.openStream(), "");
            } catch (Exception e) {
                e.printStackTrace();
                drawable = null;
            }
            return drawable;
        }
    };

    /**
     * Only sets FIT_CENTER; the bitmap and size arguments are not used.
     */
    private void setImageViewScaletype(ImageView imageView, Bitmap bitmap, int ImageViewW, int ImageViewH) {
        imageView.setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Background loader with a shared map. On a miss it downloads the bitmap through
     * AndroidMethod.getBitmap, records it in hm_imageViews and BitmapCache, and returns it. On a
     * hit it returns null. onPostExecute does nothing with the result.
     */
    class SetImageToContainerTask extends AsyncTask<String, Integer, Bitmap> {
        Bitmap bitmap;
        public ImageView imageView;

        @Override
        protected Bitmap doInBackground(String... params) {
            String busUrl;
            busUrl = params[0];
            Bitmap bitmap = hm_imageViews.get(busUrl);
            if (bitmap == null) {
                bitmap = AndroidMethod.getBitmap(busUrl);
                hm_imageViews.put(busUrl, bitmap);
                addToBitmapCatch(bitmap);
            } else {
                bitmap = null;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap b) {
        }

    }

    /**
     * Records the row's slot views, URLs and sizes on the item once. Later binds return early
     * because the images list is then non-empty. Entry i pairs imageViews[i] with elems[i].
     */
    private void putToPushItem(int position) {
        try {
            if (al.get(position).images.size() > 0) {// 已经有本条数据的图片列表数据
                return;
            }
            al.get(position).images.clear();
            for (int i = 0; i < imageViews.size(); i++) {
                ImageView imageView = imageViews.get(i);
                MerchantsPushItem.Image image = new MerchantsPushItem.Image();
                image.imageView = imageView;
                image.url = al.get(position).elems.get(i).url;
                // Takes the sizes from the layout params that setPicToView set, that is, the
                // picture's reported pixel size.
                image.width = imageView.getLayoutParams().width;
                image.height = imageView.getLayoutParams().height;
                al.get(position).images.add(image);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Maps URLs to downloaded bitmaps for SetImageToContainerTask. The map belongs to this adapter
     * instance.
     */
    HashMap<String, Bitmap> hm_imageViews = new HashMap<String, Bitmap>();
    /**
     * Slot counter for BitmapCache; addToBitmapCatch keeps it between 0 and 100.
     */
    private int n = 0;
    private Dao<Loginfo, Integer> stuDao = null;
    private String iconSize = "?width=100&height=100";

    /**
     * Adds a bitmap under a rolling slot number and clears the whole cache each time the counter
     * reaches a multiple of 100, including the very first call at 0. For example, the bitmaps at n
     * = 0 through 99 are kept; on the next call n is 100, so the cache is cleared, n resets to 0,
     * and that bitmap is stored at 0.
     */
    public void addToBitmapCatch(Bitmap bitmap) {
        BitmapCache bitmapCache = BitmapCache.getInstance();
        if (n % 100 == 0) {
            n = 0;
            bitmapCache.clearCache();
        }
        bitmapCache.addToCacheBitmapQuery(bitmap, n++);
    }

    public static String clickFormdocid;
    /**
     * Static, so it is shared by every adapter instance and holds the last like or comment click,
     * for code outside this class to read.
     */
    public static int clickPostion;
    /**
     * Static record of the view from the last like, comment or share click.
     */
    public static View clickView;
    public WPService restService;
    /**
     * Set by setBitmapToView to the URL of the slot most recently loaded.
     */
    private String smallUrl;
    // 点赞 评论 分享点击事件
    private void setOnClickListenerBtnRequest(final int postion, View button_good, View button_review, View button_share) {
        button_good.setOnClickListener(new OnClickListener() { // 点赞
            @Override public void onClick(View v) {
                // Liking a row with a shared post permanently marks the item as isShareContent.
                // Because that flag is checked first, later binds and clicks then read theFeed for
                // this item.
                if (al.get(postion).feed.hasRef != null && al.get(postion).feed.hasRef) {
                    al.get(postion).isShareContent = true;
                }
                clickView = v;
                clickPostion = postion;

                int operFlag = 3; // 1 为原文 2 有分享 3无分享
                Boolean isLiked = false;
                if (al.get(postion).isShareContent) {
                    operFlag = 1;
                } else if (al.get(postion).feed.hasRef != null && al.get(postion).feed.hasRef == true) {
                    operFlag = 2;
                } else {
                    operFlag = 3;
                }

                switch (operFlag) {
                    case 1:
                    case 2:
                        isLiked = al.get(postion).feed.theFeed.isLiked;
                        break;
                    case 3:
                        isLiked = al.get(postion).feed.isLiked;
                        break;
                }

                // The fragment carries out the like request for this position.
                placeholderFragment.getNewsFeedSetLike(clickPostion);
            }
        });

        button_review.setOnClickListener(new OnClickListener() {

            // Hands the item to NewsActivity through static fields, sets isFirstIn to false and
            // hasComment to true, then opens it with showSoft "true". Both branches set the same
            // fields and start the same screen.
            @Override public void onClick(View v) {
                clickView = v;
                clickPostion = postion;
                Intent intent = new Intent();
                int operFlag = 3; // 1 为原文 2 有分享 3无分享
                int commentCount;
                if (al.get(postion).isShareContent) {
                    operFlag = 1;
                } else if (al.get(postion).feed.hasRef != null && al.get(postion).feed.hasRef == true) {
                    operFlag = 2;
                } else {
                    operFlag = 3;
                }

                switch (operFlag) {
                    case 1:
                    case 2:
                        commentCount = null != al.get(postion).feed.theFeed.commentCount ? Integer.valueOf(al.get(postion).feed.theFeed.commentCount) : 0;
                        NewsActivity.clickPostion = postion;
                        NewsActivity.merchantsPushItem = al.get(postion);
                        if (al.get(postion).feed.hasRef != null && al.get(postion).feed.hasRef) {
                            NewsActivity.merchantsPushItem.isShareContent = true;
                        }

                        NewsActivity.isFirstIn = false;
                        NewsActivity.hasComment = true;

                        intent.setClass(mycontext, NewsActivity.class);

                        intent.putExtra("showSoft", "true");//点击评论时显示软键盘.

                        mycontext.startActivity(intent);
                        break;
                    case 3:
                        commentCount = null != al.get(postion).feed.commentCount ? Integer.valueOf(al.get(postion).feed.commentCount) : 0;
                        NewsActivity.clickPostion = postion;
                        NewsActivity.merchantsPushItem = al.get(postion);
                        if (al.get(postion).feed.hasRef != null && al.get(postion).feed.hasRef) {
                            NewsActivity.merchantsPushItem.isShareContent = true;
                        }
                        NewsActivity.isFirstIn = false;
                        NewsActivity.hasComment = true;

                        intent.setClass(mycontext, NewsActivity.class);

                        intent.putExtra("showSoft", "true"); //点击评论时显示软键盘.

                        mycontext.startActivity(intent);
                        break;
                }
            }
        });

        // Hands the item to the share screen through NewsActivity.merchantsPushItem. The screen is
        // started from the host activity with request code SHARE_NEWS, so activity must be set
        // before this click.
        button_share.setOnClickListener(new OnClickListener() { //     分享按钮点击事件
            @Override public void onClick(View v) {
                clickView = v;
                NewsActivity.merchantsPushItem = al.get(postion);
                if (al.get(postion).feed.hasRef != null && al.get(postion).feed.hasRef) {
                    NewsActivity.merchantsPushItem.isShareContent = true;
                }

                Intent intent = new Intent();
                intent.setClass(activity, NewsShareActivity.class);
                activity.startActivityForResult(intent, SHARE_NEWS);
            }
        });

    }

    /**
     * Rotation animation loaded with fill-after in the constructor.
     */
    private Animation mAnimationRight;

    public Activity getActivity() {
        return activity;
    }

    /**
     * Must be called before rows are bound or shared, because picture sizing and the share click
     * both use this activity.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Intent shared by onClick and ItemContentMainClickListener; each of them replaces it before
     * use.
     */
    Intent intent = new Intent();
    /**
     * A single instance serves every row. It tells the areas apart by view id and finds the row
     * from the Integer tag.
     */
    ItemContentMainClickListener itemContentMainClickListener = new ItemContentMainClickListener();

    /**
     * Opens the row menu for either arrow. For a row with a shared post, the form doc id and
     * sender id come from the referenced post rather than from the wrapper. Clicks from any other
     * id only reset the intent.
     */
    @Override
    public void onClick(View v) {

        intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_arrow1:
            case R.id.ll_arrow2:
                MerchantsPushItem item = (MerchantsPushItem) v.getTag();
                intent.setClass(mycontext, NewListMenuActivity.class);

                String wfformdocid;
                String senderid;
                if (item.feed.hasRef != null && item.feed.hasRef) {
                    wfformdocid = item.feed.theFeed.formdocid;
                    senderid = item.feed.theFeed.senderid;
                } else {
                    wfformdocid = item.feed.formdocid;
                    senderid = item.feed.senderid;
                }
                intent.putExtra("wfformdocid", wfformdocid);
                intent.putExtra("senderid", senderid);
                mycontext.startActivity(intent);
                break;
        }
    }

    /**
     * Sets the loaded bitmap on the view given to the constructor rather than on the view passed
     * to the callback; the other three callbacks do nothing.
     */
    class MyImageLoadingListener implements ImageLoadingListener {
        ImageView imageView;

        public MyImageLoadingListener(View view) {
            imageView = (ImageView) view;
        }

        @Override
        public void onLoadingCancelled(String arg0, View arg1) {
        }

        @Override
        public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
            // Reads the tag of the callback view and casts it to LayoutParams; the value is then
            // not used.
            LayoutParams params = (LayoutParams) arg1.getTag();
            imageView.setImageBitmap(bitmap);
        }

        @Override
        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
        }

        @Override
        public void onLoadingStarted(String arg0, View arg1) {
        }
    }

    OnClickListener clickListener = new OnClickListener() {

        // Opens the item's UserVarcharField1 path in WebActivity. A blank path does nothing. The
        // path is appended to the session Domain, cut just before "site/public"; for example, a
        // Domain of "A/site/public/B" gives the prefix "A/". A Domain without that text makes
        // substring throw.
        @Override public void onClick(View v) {
            int pos = (Integer) v.getTag();
            MerchantsPushItem clickItem = al.get(pos);
            String url = clickItem.feed.UserVarcharField1;
            if (url == null || url.trim().length() == 0) return;

            String domain = (String) new SessionManager(mycontext).getUserDetails().get("Domain");
            domain = domain.substring(0, domain.indexOf("site/public"));
            url = domain + url;
            temp++;
            Intent intent = new Intent();
            intent.setClass(mycontext, WebActivity.class);
            intent.putExtra("from", "MerchantsPush");
            intent.putExtra("url", url);

            mycontext.startActivity(intent);
        }
    };

    // 处理 emoji 表情
    private String changeMsg(String msg_wp) {
        if (msg_wp.contains("]")) { // 有表情
            msg_wp = changeStr(msg_wp);
        }
        return msg_wp;
    }

    // 把 文本中 的中文表情替换成 emoji 表情
    private String changeStr(String msg_wp) {
        // Scans the text one character at a time, collecting from each "[" through the next "]".
        // When the collected token is a known Chinese expression name, every occurrence of that
        // token in the output so far is replaced with the entry at the same index in
        // expressionImgNames_fChinese. For example, in "[a[b]" the second "[" restarts the token,
        // so only "[b]" is checked.
        String tempStr = "";
        String finalStr = "";
        boolean beginflag = false;
        boolean endflag = false;
        char[] c = msg_wp.toCharArray();
        for (char cc : c) {
            // An opening bracket restarts the token, so the last "[" before a "]" marks where the
            // token starts.
            if (cc == '[') {
                if (beginflag)
                    tempStr = "";
                if (!endflag) {
                    beginflag = true;
                    tempStr = "";
                } else {
                    beginflag = false;
                }
            }
            if (cc == ']') {
                if (beginflag) {
                    endflag = true;
                } else {
                    endflag = false;
                }
            }
            // Every character goes to the output as is; a replacement happens only after a token
            // has closed.
            tempStr = tempStr + cc;
            finalStr = finalStr + cc;
            if (beginflag && endflag) {
                if (arryContains(Expressions.expressionImgNames_chinese,
                        tempStr)) {
                    beginflag = false;
                    endflag = false;
                    int index = AndroidMethod.getIndex(
                            Expressions.expressionImgNames_chinese, tempStr);
                    tempStr = tempStr.replace("[", "");
                    tempStr = tempStr.replace("]", "");
                    // Only the brackets are escaped, because replaceAll reads the pattern as a
                    // regex; the inner name goes into the pattern as written.
                    tempStr = "\\[" + tempStr + "\\]";
                    finalStr = finalStr.replaceAll(tempStr,
                            Expressions.expressionImgNames_fChinese[index]);
                }
                // Clears the state whether or not a name matched, so an unknown token such as
                // "[xyz]" stays in the text unchanged.
                beginflag = false;
                endflag = false;
                tempStr = "";
            }
        }
        return finalStr;
    }

    /**
     * Linear search of the array through its List view, using equals.
     */
    public static boolean arryContains(String[] stringArray, String source) {
        List<String> tempList = Arrays.asList(stringArray);
        return tempList.contains(source);
    }

    /**
     * Opens the news detail screen from one of three row areas. The share panel opens the
     * referenced post with isShareContent set to true. The main content opens the row's own post
     * with it set to false. The count row sets it from hasRef. Only the count row sets isFirstIn
     * to false; the other two set it to true.
     */
    class ItemContentMainClickListener implements OnClickListener {

        @Override public void onClick(View v) {
            // The tag must be an Integer; doNewsView sets the position as the tag on all three
            // views this listener serves.
            int postion = (Integer) v.getTag();
            switch (v.getId()) {
                case R.id.ll_shareContent: // 分享新闻 触发事件 原文事件
                    NewsActivity.isFirstIn = true;
                    postion = (Integer) v.getTag();
                    NewsActivity.clickPostion = postion;
                    NewsActivity.merchantsPushItem = al.get(postion);
                    NewsActivity.merchantsPushItem.isShareContent = true;

                    intent = new Intent();
                    intent.putExtra("showSoft", "false"); // 不显示软键盘

                    intent.setClass(mycontext, NewsActivity.class);
                    break;
                case R.id.ll_contentMain: // 列表内容本身触发事件
                    NewsActivity.isFirstIn = true;
                    postion = (Integer) v.getTag();
                    NewsActivity.clickPostion = postion;
                    NewsActivity.merchantsPushItem = al.get(postion);
                    NewsActivity.merchantsPushItem.isShareContent = false;

                    intent = new Intent();
                    intent.putExtra("showSoft", "false"); // 不显示软键盘

                    intent.setClass(mycontext, NewsActivity.class);
                    break;
                case R.id.ll_num:
                    NewsActivity.isFirstIn = false;
                    if (!(al.get(postion).feed.hasRef != null && al.get(postion).feed.hasRef)) {
                        NewsActivity.clickPostion = postion;
                        NewsActivity.merchantsPushItem = al.get(postion);
                        NewsActivity.merchantsPushItem.isShareContent = false;

                        intent = new Intent();
                        intent.putExtra("showSoft", "false"); // 不显示软键盘

                        intent.setClass(mycontext, NewsActivity.class);
                    } else {
                        NewsActivity.clickPostion = postion;
                        NewsActivity.merchantsPushItem = al.get(postion);
                        NewsActivity.merchantsPushItem.isShareContent = true;

                        intent = new Intent();
                        intent.putExtra("showSoft", "false"); // 不显示软键盘
                        intent.setClass(mycontext, NewsActivity.class);
                    }
                    break;
            }
            // The log call comes after NewsActivity.merchantsPushItem is set, because saveLoginfo
            // reads the item from that field.
            saveLoginfo();
            mycontext.startActivity(intent);
        }

        /**
         * Logs the view against the referenced post's form doc id when the item has a shared post,
         * and against the item's own id otherwise; the store and goods ids stay null. Without a
         * network the entry goes to the local table; with one it goes to the fragment.
         */
        public void saveLoginfo() {

            String stores_id = null;
            String goods_id = null;
            String wfformdocid;
            LogInformationRequest logInformationRequest = new LogInformationRequest();
            if (NewsActivity.merchantsPushItem.feed.hasRef != null && NewsActivity.merchantsPushItem.feed.hasRef) {
                wfformdocid = NewsActivity.merchantsPushItem.feed.theFeed.formdocid;
            } else {
                wfformdocid = NewsActivity.merchantsPushItem.feed.formdocid;
            }
            initLogInfoRequest(wfformdocid, stores_id, goods_id, logInformationRequest);
            if (!AndroidMethod.isNetworkConnected(mycontext)) {
                saveDb(logInformationRequest);
            } else {
                placeholderFragment.logInformation(logInformationRequest);
            }
        }

        /**
         * Fills the request with the given ids, device identifiers from AndroidMethod, the current
         * local time as a string, and the network provider, phone number and network type.
         */
        public void initLogInfoRequest(String wfformdocid, String stores_id, String goods_id, LogInformationRequest logInformationRequest) {
            logInformationRequest.wfformdocid = wfformdocid;
            logInformationRequest.goods_id = goods_id;
            logInformationRequest.stores_id = stores_id;
            logInformationRequest.IMEI = AndroidMethod.getIMEI(mycontext);
            logInformationRequest.IMSI = AndroidMethod.getIMSI(mycontext);

            logInformationRequest.local_log_datetime = CalendarUtil.getDateTimeStr(Calendar.getInstance().getTime());

            logInformationRequest.network_providers_name = AndroidMethod.getProvidersName(mycontext);
            logInformationRequest.phone_number = AndroidMethod.getNativePhoneNumber(mycontext);
            logInformationRequest.network_type = AndroidMethod.getNetType(mycontext);
        }

    }

    /**
     * Writes an offline log row through the ORMLite DAO from DatabaseHelperLogInfo. The row copies
     * the ids from the request but reads the device identifiers and the current time again. A
     * SQLException is printed and the entry is dropped.
     */
    private void saveDb(LogInformationRequest logInformationRequest) {

        try {
            stuDao = DatabaseHelperLogInfo.getDatabaseHelper(mycontext).getStudentDao();
            Loginfo mStudent = new Loginfo();
            mStudent.setIMEI(AndroidMethod.getIMEI(mycontext));
            mStudent.setIMSI(AndroidMethod.getIMSI(mycontext));
            mStudent.setStores_id(logInformationRequest.stores_id);
            mStudent.setGoods_id(logInformationRequest.goods_id);
            mStudent.setWfformdocid(logInformationRequest.wfformdocid);
            mStudent.setLocal_log_datetime(CalendarUtil.getDateTimeStr(Calendar.getInstance().getTime()));
            if (mStudent != null) {
                stuDao.create(mStudent);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static final int ENTER_REVIEW_NEWSLIST = 10;
    /**
     * Request code the share click passes to startActivityForResult; the host activity's result
     * handling compares against it.
     */
    public static final int SHARE_NEWS = 11;

    /**
     * Holds the same row views that doNewsView looks up, found once in the constructor. It does
     * not hold the count row or the two count text views.
     */
    class ViewHolder1 {
        LinearLayout ll_main;
        LinearLayout ll_shareContent;
        TextView textView_title;
        TextView textView_title2;
        TextView textView_address;
        TextView textView_time;
        TextView textView_content;
        LinearLayout ll_contentMain;
        LinearLayout ll_groupimg_item;
        ImageView roundImage_head;
        LinearLayout ll_like;
        LinearLayout ll_commit;
        LinearLayout ll_share;
        TextView btn_good;
        TextView btn_review;
        TextView btn_share;
        ImageView imageView_like;
        TextView textView_title_share;
        TextView textView_title2_share;
        TextView textView_address_share;
        TextView textView_time_share;
        TextView textView_content_share;
        ImageView roundImage_head_share;
        ImageView image_arrow1;
        ImageView image_arrow2;
        LinearLayout ll_arrow1;
        LinearLayout ll_arrow2;

        public ViewHolder1(View view) {
            ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
            ll_shareContent = (LinearLayout) view.findViewById(R.id.ll_shareContent);
            textView_title = (TextView) view.findViewById(R.id.textView_title);
            textView_title2 = (TextView) view.findViewById(R.id.textView_title2);
            textView_address = (TextView) view.findViewById(R.id.textView_address);
            textView_time = (TextView) view.findViewById(R.id.textView_time);
            textView_content = (TextView) view.findViewById(R.id.textView_content);
            ll_contentMain = (LinearLayout) view.findViewById(R.id.ll_contentMain);
            ll_groupimg_item = (LinearLayout) view.findViewById(R.id.ll_groupimg_item);
            roundImage_head = (ImageView) view.findViewById(R.id.roundImage_head);
            ll_like = (LinearLayout) view.findViewById(R.id.ll_like);
            ll_commit = (LinearLayout) view.findViewById(R.id.ll_commit);
            ll_share = (LinearLayout) view.findViewById(R.id.ll_share);
            btn_good = (TextView) view.findViewById(R.id.btn_good);
            btn_review = (TextView) view.findViewById(R.id.btn_review);
            btn_share = (TextView) view.findViewById(R.id.btn_share);
            imageView_like = (ImageView) view.findViewById(R.id.imageView_like);
            textView_title_share = (TextView) view.findViewById(R.id.textView_title_share);
            textView_title2_share = (TextView) view.findViewById(R.id.textView_title2_share);
            textView_address_share = (TextView) view.findViewById(R.id.textView_address_share);
            textView_time_share = (TextView) view.findViewById(R.id.textView_time_share);
            textView_content_share = (TextView) view.findViewById(R.id.textView_content_share);
            roundImage_head_share = (ImageView) view.findViewById(R.id.roundImage_head_share);
            image_arrow1 = (ImageView) view.findViewById(R.id.iv_arrow1);
            image_arrow2 = (ImageView) view.findViewById(R.id.iv_arrow2);
            ll_arrow1 = (LinearLayout) view.findViewById(R.id.ll_arrow1);
            ll_arrow2 = (LinearLayout) view.findViewById(R.id.ll_arrow2);
        }
    }

}
