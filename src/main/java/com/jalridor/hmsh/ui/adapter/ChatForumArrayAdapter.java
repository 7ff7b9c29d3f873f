/*
 * Binds each ChatForumInfo in the list to a freshly inflated chat row. Messages whose user id
 * equals the signed-in id use the right-hand layout, which adds send status and a resend-or-delete
 * dialog. Other messages use the left-hand layout with a tappable avatar. The MIME type and the
 * file name then choose a text, image, map, voice, video or document body. Taps start other
 * activities, play voice clips through one shared MediaPlayer, or download files with
 * DownloadFileAsync into /hmc/file or /hmc/video under external storage and open them. Long
 * presses build a popup through initPopuptWindow for copy, forward or delete. Resend, delete and
 * progress calls cast the context to ChatActivity and go through its placeholder fragment, so the
 * adapter must be created with that activity.
 */
package com.jalridor.hmsh.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jalridor.hmsh.ChatActivity;
import com.jalridor.hmsh.Expressions;
import com.jalridor.hmsh.ImagePagerActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.bodyinfo.BodyInfoActivity;
import com.jalridor.hmsh.chatforum.db.ChatForumInfo;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.common.CusTextView;
import com.jalridor.hmsh.common.ExpressionUtil;
import com.jalridor.hmsh.common.MyThumbnailUtils;
import com.jalridor.hmsh.common.RoundImageView;
import com.jalridor.hmsh.contact.ContactListActivity;
import com.jalridor.hmsh.model.DownloadFile;
import com.jalridor.hmsh.myaddress.LocationActivity;
import com.jalridor.hmsh.myaddress.SendEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * 聊天界面ChatForum的适配器类
 */
public class ChatForumArrayAdapter extends ArrayAdapter<ChatForumInfo> {

    /**
     * Log tag used when a download fails in DownloadFileAsync.
     */
    private static final String TAG = ChatForumArrayAdapter.class.getSimpleName();
    private ImageLoader imageLoader;
    /**
     * One player serves every row, so starting a clip in any row stops whatever another row was
     * playing; getmMediaPlayer hands the same instance to callers.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    Map<String, String> map = new HashMap<String, String>();
    /**
     * The session's Domain value, read once in the constructor; doneImage keeps only the part
     * before "/site/".
     */
    private String endpoint;
    private String icon_apter;
    Context ctx;
    private String headIcon_adapter;
    private String id_adapter;
    private ImageView imag;
    /**
     * The animation of the voice row tapped most recently. A new tap stops it and rewinds it to
     * frame 0 before taking the new row's drawable, and playback completion does the same.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Id of the sent clip last started by playMusic. It is null before any playback, and it
     * becomes null again after an unsent clip plays, because that call passes a null id.
     */
    private String voice_id;
    private String docId;
    private String appid;
    /**
     * External storage root; downloaded files go under its /hmc/file folder and videos under
     * /hmc/video.
     */
    File rootDir = Environment.getExternalStorageDirectory();
    /**
     * Reset to false at the start of each file-type check in getView and set to true when the file
     * name needs the download card. As a field it only reflects the row bound last.
     */
    private Boolean typeDownLoad = false;
    /**
     * Thumbnail cache keyed by message id. GetVideoThumbAsync fills it and getView reads it, so a
     * row scrolled back into view reuses its bitmap instead of decoding the video again.
     */
    private HashMap<String, VideoItem> hm_videoItem = new HashMap<String, VideoItem>();

    /**
     * Gives code outside the adapter the shared player, for example to stop playback when the chat
     * screen goes away.
     */
    public MediaPlayer getmMediaPlayer() {
        return mMediaPlayer;
    }

    /**
     * Null until a voice row has been tapped.
     */
    public AnimationDrawable getAnimationDrawable() {
        return animationDrawable;
    }

    /**
     * Each long press replaces this with a new window; dismissPopupWindowInstance only ever
     * reaches the latest one.
     */
    private PopupWindow mPopupWindow;

    /**
     * id is compared with each message's user id to choose the side of the row. headIcon is the
     * avatar shown on the user's own rows, docId is passed on to ImagePagerActivity, and the appid
     * values "2" and "7" change avatar behaviour in getView.
     */
    public ChatForumArrayAdapter(Context context, List<ChatForumInfo> chatForumInfos, String icon, String headIcon,
                                 String id, String docId,String appid) {

        super(context, R.layout.chat_row, chatForumInfos);
        this.icon_apter = icon;
        this.ctx = context;
        this.headIcon_adapter = headIcon;
        this.id_adapter = id;
        this.docId = docId;
        this.appid = appid;
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }
        // The Domain entry of the stored user details becomes endpoint; if the entry is absent,
        // endpoint stays null.
        SessionManager session = new SessionManager(context);
        HashMap<String, String> user = session.getUserDetails();
        endpoint = user.get("Domain");
        myThumbnailUtils=new MyThumbnailUtils();
    }

    private MyThumbnailUtils myThumbnailUtils;

    /**
     * A new row is inflated on every call rather than reusing the recycled one, so no listener or
     * visibility carries over between messages. Binding runs in four stages: sender side, MIME
     * body, file-name type, then the date divider. Any exception is printed and the row is
     * returned as far as it got.
     */
    @Override
    public View getView(final int position, View row, ViewGroup parent) {

        try {
            final ChatForumInfo doc = getItem(position);
            final String id_user = doc.getUserid();
            final String sendTime = doc.getDateTime();
            // The user id is matched against the signed-in id: a mismatch means another person's
            // message, shown on the left with that person's name and icon.
            if (!doc.getUserid().equals(id_adapter)) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.chat_row,
                        parent, false);
                LinearLayout left_headIcon = (LinearLayout) row.findViewById(R.id.left_headIcon);
                // With appid "2" the head-icon container keeps the visibility from the layout; any
                // other appid shows it.
                if (!appid.equals("2")) {
                    left_headIcon.setVisibility(View.VISIBLE);
                }

                TextView message_text1 = (TextView) row.findViewById(R.id.message_text1);
                String username = doc.getUsername();
                // Names longer than 10 characters are cut to their first 7 plus "...": a
                // 12-character name becomes 10 characters, and a name of exactly 10 is kept whole.
                if (username != null && username.length() > 10) {
                    username = username.substring(0, 7) + "...";
                }
                message_text1.setText(username);
                RoundImageView icon1 = (RoundImageView) row.findViewById(R.id.icon1);
                imageLoader.displayImage(doc.getUserIcon(), icon1);
                // With appid "7", tapping another user's avatar does nothing.
                if (!appid.equals("7")) {
                    icon1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goBodyInfo(id_user);
                        }
                    });
                }
            } else {
                // The user's own message: the avatar comes from headIcon_adapter instead of from
                // the message.
                row = LayoutInflater.from(getContext()).inflate(
                        R.layout.chat_row_right, parent, false);

                TextView message_text2 = (TextView) row.findViewById(R.id.message_text2);
                String username = doc.getUsername();
                if (username != null && username.length() > 10) {
                    username = username.substring(0, 7) + "...";
                }
                message_text2.setText(username);

                final ImageView failure_icon = (ImageView) row.findViewById(R.id.failure_icon);
                final ProgressBar refresh_progress= (ProgressBar) row.findViewById(R.id.refresh_progress);
                 // A progress type of "1" marks a message still being sent. The spinner is shown
                 // and handed to the fragment so it can drive it; the cast throws if ctx is not a
                 // ChatActivity, which the outer catch absorbs.
                 String progress_type = doc.getProgress_type();
                if(progress_type!=null&&progress_type.equals("1")){
                    refresh_progress.setVisibility(View.VISIBLE);
                    ChatActivity ca=(ChatActivity)ctx;
                    ca.getPlaceholderFragment().getProgress(refresh_progress);
                }
                // The failure icon appears only for a message without a server id whose isSended
                // flag is "0"; once an id exists, the icon is hidden whatever the flag says.
                String fail_id = doc.getId();
                if(fail_id==null){
                    String isSended = doc.getIsSended();
                    if (isSended != null && isSended.equals("0")) { //发送失败
                        failure_icon.setVisibility(View.VISIBLE);
                    }
                }else{
                    failure_icon.setVisibility(View.GONE);
                }
                RoundImageView icon2 = (RoundImageView) row.findViewById(R.id.icon2);
                imageLoader.displayImage(headIcon_adapter, icon2);
                icon2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBodyInfo(id_user);
                    }
                });

                // Only rows flagged as failed get a click handler; it offers resend or delete in a
                // dialog.
                String isSended = doc.getIsSended();
                if (isSended != null && isSended.equals("0")) { //发送失败
                    row.setOnClickListener(new View.OnClickListener() {
                        // The cast runs when the listener is created, so it happens during getView
                        // even if the row is never tapped.
                        ChatActivity ca = (ChatActivity) ctx;

                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(ctx)
                                    .setTitle(ctx.getString(R.string.warm_prompt))
                                    .setMessage(ctx.getString(R.string.resend_or_del))
                                    .setPositiveButton(ctx.getString(R.string.to_resend),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Resend only proceeds while a network is connected;
                                                    // otherwise the dialog closes and nothing else
                                                    // happens. The spinner is shown before the fragment
                                                    // is asked to send again.
                                                    if (AndroidMethod.isNetworkConnected(ctx)) {
                                                        refresh_progress.setVisibility(View.VISIBLE);
                                                        refresh_progress.invalidate();
                                                        //调用重新发送的方法
                                                        ca.getPlaceholderFragment().resetSendChatForumInfo(doc);
                                                    }
                                                }
                                            }
                                    )
                                    .setNegativeButton(ctx.getString(R.string.Delete),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int whichButton) {
                                                    // Deletion is delegated to the fragment, which owns
                                                    // the message list.
                                                    ca.getPlaceholderFragment().delChatForumInfo(doc);
                                                }
                                            }
                                    ).show();
                        }
                    });
                }
            }
            // Every body view is looked up on both layouts; the MIME and file-type checks below
            // decide which of them stay visible.
            final LinearLayout linner_time = (LinearLayout) row.findViewById(R.id.linner_time);
            final ImageView icon = (ImageView) row.findViewById(R.id.icon);
            final ImageView icon_voice1 = (ImageView) row
                    .findViewById(R.id.icon_voice1);
            final LinearLayout layout232 = (LinearLayout) row.findViewById(R.id.layout232);
            final LinearLayout layout233 = (LinearLayout) row.findViewById(R.id.layout233);
            final LinearLayout layout234 = (LinearLayout) row.findViewById(R.id.layout234);


            final RelativeLayout rl_file = (RelativeLayout) row.findViewById(R.id.rl_file);
            final ImageView iv_image = (ImageView) row.findViewById(R.id.iv_image);
            final TextView tv_filename = (TextView) row.findViewById(R.id.tv_filename);
            final TextView tv_filesize = (TextView) row.findViewById(R.id.tv_filesize);
            final TextView message_image_time1 = (TextView) row.findViewById(R.id.message_image_time1);
            final ProgressBar pb_progress = (ProgressBar) row.findViewById(R.id.pb_progress);

            final RelativeLayout rl_layout236 = (RelativeLayout) row.findViewById(R.id.rl_layout236);
            final ImageView iv_video = (ImageView) row.findViewById(R.id.iv_video);
            final LinearLayout layout236 = (LinearLayout) row.findViewById(R.id.layout236);
            final TextView tv_videoTime = (TextView) row.findViewById(R.id.tv_videoTime);
            final ProgressBar pb_progress_video = (ProgressBar) row.findViewById(R.id.pb_progress_video);


            final TextView message_voicetime = (TextView) row
                    .findViewById(R.id.message_voicetime);

            final LinearLayout message_text_mapaddress = (LinearLayout) row.findViewById(R.id.message_text_mapaddress);


            final TextView message_mapaddress = (TextView) row.findViewById(R.id.message_mapaddress);
            final TextView message_time = (TextView) row.findViewById(R.id.message_time);
            final TextView message_image_time = (TextView) row.findViewById(R.id.message_image_time);
            final TextView message_text_sendtime = (TextView) row.findViewById(R.id.message_text_sendtime);


            final CusTextView message_text = (CusTextView) row.findViewById(R.id.message_text);
            final LinearLayout layout235 = (LinearLayout) row.findViewById(R.id.layout235);
            final LinearLayout message_text_image = (LinearLayout) row.findViewById(R.id.message_text_image);
            final TextView text = (TextView) row.findViewById(R.id.text);
            // Long-pressing text opens a popup offering copy, placed above the view by the popup's
            // height plus 100 pixels. Returning true consumes the gesture, so the click handler
            // below does not also fire.
            message_text.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    initPopuptWindow(doc, "text");
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    mPopupWindow.showAtLocation(v, 0, location[0], location[1] - mPopupWindow.getHeight()-100);
                    return true;
                }
            });
            final TextView tv_time = (TextView) row.findViewById(R.id.tv_time);
            String mime = doc.getMime();
            final String msg_wp = doc.getMessage();
            // msg_change is an instance field and is refreshed here only when the message is
            // non-null; the text branch uses it as its cache key.
            if (msg_wp != null) {
                msg_change = changeMsg(msg_wp);
            }
            // The whole message is tested in order: phone number, then e-mail address, then http
            // link. The first match dials, mails or browses, and any other text does nothing.
            message_text.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (AndroidMethod.isMobileNO(msg_wp)) {
                        AndroidMethod.jumpPhone(ctx, msg_wp);
                    } else if (AndroidMethod.checkEmail(msg_wp)) {
                        sendEmail(msg_wp);
                    } else if (AndroidMethod.checkHttp(msg_wp)) {
                        goWeb(msg_wp);
                    }
                }
            });
            // A non-empty MIME type takes the media path; a null or empty one means plain text
            // with expressions, handled in the else branch.
            if (mime != null && !mime.equals("")) {
                // Visibility table: png, jpeg and octet-stream show layout232 and the image box;
                // mysqlgeo shows layout232 and the address box; audio/mpeg shows layout233. Any
                // other type hides all four and leaves the body to the file-name checks further
                // down.
                if (mime.equalsIgnoreCase("image/png")
                        || mime.equalsIgnoreCase("image/jpeg")
                        || mime.equalsIgnoreCase("application/octet-stream")
                        || mime.equalsIgnoreCase("application/mysqlgeo")) {
                    layout232.setVisibility(View.VISIBLE);
                } else {
                    layout232.setVisibility(View.GONE);
                }
                if (mime.equalsIgnoreCase("image/png")
                        || mime.equalsIgnoreCase("image/jpeg")
                        || mime.equalsIgnoreCase("application/octet-stream")) {
                    message_text_image.setVisibility(View.VISIBLE);
                } else {
                    message_text_image.setVisibility(View.GONE);
                }
                if (mime.equalsIgnoreCase("application/mysqlgeo")) {
                    message_text_mapaddress.setVisibility(View.VISIBLE);
                } else {
                    message_text_mapaddress.setVisibility(View.GONE);
                }
                if (mime.equalsIgnoreCase("audio/mpeg")) {
                    layout233.setVisibility(View.VISIBLE);
                } else {
                    layout233.setVisibility(View.GONE);
                }

                if (mime.equalsIgnoreCase("image/png")
                        || mime.equalsIgnoreCase("image/jpeg")
                        || mime.equalsIgnoreCase("application/octet-stream")) {
                    // isSended "0" means the picture was never uploaded, so the message field
                    // holds a local path. Any decode error is ignored and the view keeps its
                    // default image.
                    final String pic_isSended = doc.getIsSended();
                    if (pic_isSended != null && pic_isSended.equals("0")) {
                        try {
                            setPicFromSDUrl(doc, icon);
                        } catch (Exception e) {
                        }
                    } else {
                        // For sent pictures the box is sized from the recorded width and height
                        // before the remote load starts, so the row height does not jump when the
                        // bitmap arrives.
                        String img = doc.getFile();
                        float rate = initSize(doc);
                        setImageSize(icon, rate);
                        setImageLoadingListener(imageLoader, img, icon, text);
                        message_image_time.setText(AndroidMethod.getHourMinute(sendTime));
                        icon.setOnLongClickListener(new View.OnLongClickListener() {  //长按
                            @Override
                            public boolean onLongClick(View v) {
                                initPopuptWindow(doc, "img");
                                int[] location = new int[2];
                                v.getLocationOnScreen(location);
                                mPopupWindow.showAtLocation(v, 0, location[0], location[1] - mPopupWindow.getHeight()-100);
                                return true;
                            }
                        });
                        icon.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The pager receives this message's id and the conversation docId
                                // so it can page through the chat's images.
                                Intent intent = new Intent(ctx, ImagePagerActivity.class);
                                intent.putExtra("chatId", doc.getId());
                                intent.putExtra("docId", docId);
                                ctx.startActivity(intent);
                            }
                        });
                    }
                } else if (mime.equalsIgnoreCase("application/mysqlgeo")) {

                    // For an unsent map, setPicFromSDUrl reads the snapshot from getFile for this
                    // MIME type. The address is shown with three leading spaces in both branches.
                    final String pic_isSended = doc.getIsSended();
                    if (pic_isSended != null && pic_isSended.equals("0")) {
                        try {
                            setPicFromSDUrl(doc, icon);
                        } catch (Exception e) {
                        }
                        String msg = "   " + doc.getMessage();
                        message_mapaddress.setText(msg);
                        message_time.setText(AndroidMethod
                                .getHourMinute(sendTime));
                    } else {
                        String img = doc.getFile();
                        String msg = "   " + doc.getMessage();
                        float rate = initSize(doc);
                        setImageSize(icon, rate);
                        setImageLoadingListener(imageLoader, img, icon, text);
                        message_mapaddress.setText(msg);
                        message_time.setText(AndroidMethod
                                .getHourMinute(sendTime));
                        icon.setOnLongClickListener(new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {
                                initPopuptWindow(doc, "map");
                                int[] location = new int[2];
                                v.getLocationOnScreen(location);
                                mPopupWindow.showAtLocation(v, 0, location[0], location[1] - mPopupWindow.getHeight()-100);
                                return true;
                            }
                        });
                        icon.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The location screen receives longitude and latitude joined by
                                // one space, plus the zoom and the address text.
                                Intent locationIntent = new Intent(ctx, LocationActivity.class);
                                locationIntent.putExtra("chatmap", "chatmap");
                                locationIntent.putExtra("xy",
                                        doc.getLongitude() + " " + doc.getLatitude());
                                locationIntent.putExtra("zoom", doc.getIntzoom());
                                locationIntent.putExtra("address", doc.getMessage());
                                ctx.startActivity(locationIntent);
                            }
                        });
                    }
                } else if (mime.equalsIgnoreCase("audio/mpeg")) {

                    // A duration such as "5" is shown as 5 followed by a double quote; a null or
                    // empty duration leaves the layout's default text.
                    final String temp = doc.getDuration();

                    if (temp != null && temp.length() > 0) {
                        tv_time.setText(temp + "\"");
                    }

                    message_voicetime.setText(AndroidMethod
                            .getHourMinute(sendTime));
                    // A static icon is chosen per side; the click handler swaps it for the
                    // matching animated drawable.
                    if(!doc.getUserid().equals(id_adapter)){ //不等于自己的
                        icon_voice1.setImageResource(R.drawable.chatto_voice_playing_left);
                    }else{
                        icon_voice1.setImageResource(R.drawable.chatto_voice_playing);
                    }
                    layout233.setOnLongClickListener(new View.OnLongClickListener() {  //长按

                        @Override
                        public boolean onLongClick(View v) {
                            initPopuptWindow(doc, "voice");
                            int[] location = new int[2];
                            v.getLocationOnScreen(location);
                            mPopupWindow.showAtLocation(v, 0, location[0], location[1] - mPopupWindow.getHeight()-100);
                            return true;
                        }
                    });
                    layout233.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The drawable is swapped to the animated resource on every tap so
                            // that getDrawable below returns an AnimationDrawable to start; the
                            // cast depends on these resources being animation lists.
                            if(!doc.getUserid().equals(id_adapter)){ //不等于自己的
                                icon_voice1.setImageResource(R.drawable.animation_voice_left);
                            }else{
                                icon_voice1.setImageResource(R.drawable.animation_voice_right);
                            }

                            // The previous row's animation, which may belong to this same row, is
                            // stopped and rewound before the new one starts, so only one row ever
                            // animates.
                            if (animationDrawable != null) {
                                animationDrawable.stop();
                                animationDrawable.selectDrawable(0);
                            }
                            animationDrawable = (AnimationDrawable) icon_voice1
                                    .getDrawable();
                            animationDrawable.start();
                            final String pic_isSended = doc.getIsSended();
                            // An unsent clip plays from the local path stored in the message.
                            // Tapping while any clip is playing stops the player instead of
                            // starting this one.
                            if (pic_isSended != null && pic_isSended.equals("0")) {
                                if (!mMediaPlayer.isPlaying()) {
                                    try {
                                        playMusic(doc.getMessage(), null);
                                    } catch (Exception e) {
                                    }
                                } else {
                                    mMediaPlayer.stop();
                                    animationDrawable.stop();
                                    animationDrawable.selectDrawable(0);
                                }
                            } else {
                                // For sent clips voice_id decides the action. With no clip played
                                // yet, this one starts and its id is remembered.
                                if (voice_id == null) {
                                    voice_id = doc.getId();
                                    playMusic(doc.getFile(), doc.getId());
                                } else if (voice_id.equals(doc.getId())) {
                                    if (!mMediaPlayer.isPlaying()) {
                                        playMusic(doc.getFile(), doc.getId());
                                    } else {
                                        mMediaPlayer.stop();
                                        mMediaPlayer.reset();
                                        try {
                                            mMediaPlayer.setDataSource(doc.getFile());
                                        } catch (IllegalArgumentException e) {
                                            e.printStackTrace();
                                        } catch (SecurityException e) {
                                            e.printStackTrace();
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        animationDrawable.stop();
                                        animationDrawable.selectDrawable(0);
                                    }
                                } else {
                                    // A different clip: playMusic stops the current one and starts
                                    // this one. For example, with clip A playing, tapping B stops
                                    // A, starts B and sets voice_id to B's id.
                                    playMusic(doc.getFile(), doc.getId());
                                }
                            }
                        }
                    });
                }

                // The file-name check runs for every non-empty MIME type, images and audio
                // included.
                final String fileName = doc.getFileName();
                // The lowercased value from getFilePrefix is compared against extension strings
                // here and in openFile.
                String fileprefix = AndroidMethod.getFilePrefix(fileName).toLowerCase();
                typeDownLoad = false;
                if (fileprefix.trim().length() > 0) {
                    // Document, archive and avi types get the download card with a matching type
                    // icon.
                    if (fileprefix.equals("pdf") ||
                            fileprefix.equals("doc") ||
                            fileprefix.equals("docx") ||
                            fileprefix.equals("xls") ||
                            fileprefix.equals("xlsx") ||
                            fileprefix.equals("ppt") ||
                            fileprefix.equals("pptx") ||
                            fileprefix.equals("txt") ||
                            fileprefix.equals("zip") ||
                            fileprefix.equals("rar") ||
                            fileprefix.equals("avi")) {
                        typeDownLoad = true;
                        layout234.setVisibility(View.VISIBLE);
                        if (fileprefix.equals("pdf")) iv_image.setImageResource(R.drawable.ft_pdf);
                        else if (fileprefix.equals("doc")) iv_image.setImageResource(R.drawable.ft_doc);
                        else if (fileprefix.equals("docx")) iv_image.setImageResource(R.drawable.ft_docx);
                        else if (fileprefix.equals("xls")) iv_image.setImageResource(R.drawable.ft_xls);
                        else if (fileprefix.equals("xlsx")) iv_image.setImageResource(R.drawable.ft_xlsx);
                        else if (fileprefix.equals("ppt")) iv_image.setImageResource(R.drawable.ft_ppt);
                        else if (fileprefix.equals("pptx")) iv_image.setImageResource(R.drawable.ft_pptx);
                        else if (fileprefix.equals("txt")) iv_image.setImageResource(R.drawable.ft_txt);
                        else if (fileprefix.equals("zip")) iv_image.setImageResource(R.drawable.ft_zip);
                        else if (fileprefix.equals("rar")) iv_image.setImageResource(R.drawable.ft_rar);
                        else if (fileprefix.equals("avi")) iv_image.setImageResource(R.drawable.ft_avi);
                    } else if (fileprefix.equals("mp4") ||
                            fileprefix.equals("png") ||
                            fileprefix.equals("jpg") ||
                            fileprefix.equals("jpeg") ||
                            fileprefix.equals("gif") ||
                            fileprefix.equals("mp3")) {
                        // Video, picture and audio types are not shown as download cards; only mp4
                        // also reveals the video card.
                        typeDownLoad = false;
                        layout234.setVisibility(View.GONE);
                        if (fileprefix.equals("mp4")) {
                            rl_layout236.setVisibility(View.VISIBLE);

                        }
                    } else {
                        // Any other non-empty value gets the generic icon and is treated as
                        // downloadable; an empty value changes nothing and typeDownLoad stays
                        // false.
                        typeDownLoad = true;
                        layout234.setVisibility(View.VISIBLE);
                        iv_image.setImageResource(R.drawable.ic_type_unknow);
                    }
                }

                // Download cards are wired through setDownTypeFile, mp4 through the block below;
                // any other type gets no file click handler.
                if (typeDownLoad) {
                    setDownTypeFile(doc, sendTime, rl_file, tv_filename, tv_filesize, message_image_time1, pb_progress, fileName, fileprefix);
                } else if (fileprefix.equals("mp4")) {
                    // The stored name gets the message id appended before its first dot, matching
                    // how downloads are saved: "clip.mp4" with id 42 becomes "clip_42.mp4", a name
                    // already containing "_42." is kept, and "a.b.mp4" becomes "a_42.mp4".
                    String fileNameVideo = fileName;
                    if (!(fileNameVideo.contains("_" + doc.getId() + "."))) {
                        fileNameVideo = fileName.substring(0, fileNameVideo.indexOf(".")) + "_" + doc.getId() + "." + fileprefix;
                    }
                    // A video already downloaded is used as the thumbnail source; otherwise the
                    // remote URL is.
                    String fullFilePath = rootDir + "/hmc/video/" + fileNameVideo;
                    File file = new File(fullFilePath);
                    String url = null;
                    if (file.exists()) {
                        url = fullFilePath;
                    } else {
                        url = doc.getFile();
                    }
                    // A cached entry with a null bitmap leaves the view as it is and starts no new
                    // task, so a failed thumbnail is not retried for that id.
                    VideoItem videoItem = hm_videoItem.get(doc.getId());
                    if (videoItem != null) {
                        if (videoItem.bitmap != null) {
                            iv_video.setImageBitmap(videoItem.bitmap);
                        }
                    } else {
                        // Each uncached video row starts its own task on a newly created cached
                        // thread pool.
                        GetVideoThumbAsync getVideoThumbAsync = new GetVideoThumbAsync(iv_video, url, doc.getId());
                        getVideoThumbAsync.executeOnExecutor(Executors.newCachedThreadPool());
                    }
                    setMp4TypeFile(doc, sendTime, layout236, iv_video, tv_videoTime, pb_progress_video, fileNameVideo, fileprefix);

                }


                // layout235 is hidden for every non-empty MIME type; only the text branch leaves
                // it as laid out.
                layout235.setVisibility(View.GONE);
            } else {
                 // The text branch caches the styled text per converted message in
                 // CommonField.HashMap_font. On a miss, ExpressionUtil builds it using a pattern
                 // that matches "f" followed by 000 to 099 or by 100 to 107, and the result is
                 // stored; an exception leaves the text unset.
                 SpannableString spanstr = CommonField.HashMap_font.get(msg_change);
                if (spanstr == null) {
                    String zhengze = "f0[0-9]{2}|f10[0-7]";
                    try {
                        SpannableString spannableString = ExpressionUtil.getExpressionString(ctx, msg_change, zhengze);
                        if (msg_wp.contains("]")) {
                        }
                        message_text.setText(spannableString);
                        CommonField.HashMap_font.put(msg_change, spannableString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    message_text.setText(spanstr);
                }
                message_text_sendtime.setText(AndroidMethod.getHourMinute(sendTime));
                // Links are added after the text is set so that web addresses, e-mail addresses
                // and phone numbers inside it become tappable.
                Linkify.addLinks(message_text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);//电话链接属性
                // The media container and the voice duration are hidden for text rows.
                layout232.setVisibility(View.GONE);
                tv_time.setVisibility(View.GONE);
            }
            TextView message_text_time = (TextView) row.findViewById(R.id.message_text_time);
            try {
                String timeMid = AndroidMethod.getTimeTodayYesdayStr(ctx, sendTime);
                String lasttimeMid = "";
                // The first item compares its day label with an empty string, so its divider shows
                // unless the label is blank. Later items show a divider only when their label
                // differs from the previous item's: two messages on the same day give the second
                // no divider.
                if ((position - 1) >= 0) {
                    String sendTime_last = getItem(position - 1).getDateTime();
                    lasttimeMid = AndroidMethod.getTimeTodayYesdayStr(ctx, sendTime_last);
                }
                if (!timeMid.trim().equals(lasttimeMid.trim())) {
                    linner_time.setVisibility(View.VISIBLE);
                    message_text_time.setText(timeMid);
                } else {
                    linner_time.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {
            // Any failure while binding returns the row as far as it was built; if inflation
            // itself failed, the recycled view passed in is returned.
            e.printStackTrace();
        }
        return row;
    }

    /**
     * The converted text of the row bound most recently, shared through the field between the
     * start of getView and its text branch.
     */
    private String msg_change;

    //设置 文件类型
    private void setDownTypeFile(final ChatForumInfo doc, final String sendTime, RelativeLayout rl_file, final TextView tv_filename, TextView tv_filesize, TextView message_image_time1, final ProgressBar pb_progress, final String fileName, final String fileprefix) {
        // Fills the document card and stores a DownloadFile on rl_file as its tag; the click
        // handler reads everything back from that tag. The size must parse both as a long and as
        // an int, and a NumberFormatException propagates to getView's catch.
        tv_filename.setText(fileName);
        long longFileSize = Long.parseLong(doc.getFilesize());
        String fileSize = AndroidMethod.bytes2kb(longFileSize);
        tv_filesize.setText(fileSize);
        message_image_time1.setText(AndroidMethod.getHourMinute(sendTime));

        DownloadFile downloadFile = new DownloadFile();
        // The saved name carries the message id before the extension so that equal names from
        // different messages do not collide: "report.pdf" with id 7 becomes "report_7.pdf".
        downloadFile.fileName = fileName.substring(0, fileName.indexOf(".")) + "_" + doc.getId() + "." + fileprefix;
        downloadFile.fileUrl = doc.getFile();
        downloadFile.progressBar = pb_progress;
        downloadFile.fileSize = Integer.parseInt(doc.getFilesize());
        rl_file.setTag(downloadFile);
        rl_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadFile downloadFile = (DownloadFile) v.getTag();
                String fileUrl = downloadFile.fileUrl;
                String fileName = downloadFile.fileName;
                int fileSize = downloadFile.fileSize;
                // A file already present under /hmc/file is opened directly; otherwise a
                // DownloadFileAsync with an empty type downloads it there and opens it when done.
                String fullFilePath = rootDir + "/hmc/file/" + fileName;
                boolean fileIsExist = AndroidMethod.isFileExist(fullFilePath);
                if (fileIsExist) {
                    openFile(fullFilePath);
                } else {
                    ProgressBar progressBar = downloadFile.progressBar;
                    DownloadFileAsync downloadFileAsync = new DownloadFileAsync(progressBar, fileName, fileUrl, fileSize, "");
                    downloadFileAsync.executeOnExecutor(Executors.newCachedThreadPool());
                }
            }
        });
    }

    //设置 mp4 类型
    private void setMp4TypeFile(final ChatForumInfo doc, final String sendTime, LinearLayout ll_video, final ImageView imageView, TextView message_image_time1, final ProgressBar pb_progress_video, final String fileName, final String fileprefix) {
        // Wires the video card the same way as setDownTypeFile, but fileName already carries the
        // id suffix, and the send time goes into the TextView passed as message_image_time1, which
        // is the row's tv_videoTime.
        long longFileSize = Long.parseLong(doc.getFilesize());
        String fileSize = AndroidMethod.bytes2kb(longFileSize);
        message_image_time1.setText(AndroidMethod.getHourMinute(sendTime));

        DownloadFile downloadFile = new DownloadFile();
        downloadFile.fileName = fileName;
        downloadFile.fileUrl = doc.getFile();
        downloadFile.progressBar = pb_progress_video;
        downloadFile.fileSize = Integer.parseInt(doc.getFilesize());
        ll_video.setTag(downloadFile);
        ll_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadFile downloadFile = (DownloadFile) v.getTag();
                String fileUrl = downloadFile.fileUrl;
                String fileName = downloadFile.fileName;
                int fileSize = downloadFile.fileSize;
                // An existing file under /hmc/video is played directly. Otherwise the download
                // task of type "mp4" also gets the message id and the thumbnail view, so it can
                // rebuild the thumbnail from the local copy afterwards.
                String fullFilePath = rootDir + "/hmc/video/" + fileName;
                boolean fileIsExist = AndroidMethod.isFileExist(fullFilePath);
                if (fileIsExist) {
                    openFile(fullFilePath);
                } else {
                    ProgressBar progressBar = downloadFile.progressBar;
                    DownloadFileAsync downloadFileAsync = new DownloadFileAsync(progressBar, fileName, fileUrl, fileSize, "mp4");
                    downloadFileAsync.id = doc.getId();
                    downloadFileAsync.imageView = imageView;
                    downloadFileAsync.executeOnExecutor(Executors.newCachedThreadPool());
                }
            }
        });
    }

    /**
     * Builds a resized-image address: the text after "id=" in img, appended to the endpoint prefix
     * before "/site/" plus a fixed store path, with width 300 and height 300 times rate. The
     * height is a float concatenated as text, so a rate of 0.75 gives "225.0".
     */
    private String doneImage(String img, float rate) {
        String temp;
        String fullPath = img.substring(img.indexOf("id=") + 3);
        temp = endpoint;
        temp = temp.substring(0, temp.indexOf("/site/"));
        temp += "/estores/Store/public/img/id/";
        String width = "300", height = 300.0f * rate + "";
        String viewImage = temp + fullPath + "/width/" + width + "/height/"
                + height + "type/3";
        return viewImage;

    }

    /**
     * Returns height divided by width, defaulting to 1.0 when either dimension is missing. For
     * example, w "400" and h "300" give 0.75; non-numeric text throws NumberFormatException to the
     * caller.
     */
    private float initSize(ChatForumInfo doc) {
        float rate = 1.0f;// 高宽比
        String w = doc.getImageW();
        String h = doc.getImageH();
        if (w == null || h == null) {

        } else {
            int image_width = Integer.parseInt(w);
            int image_height = Integer.parseInt(h);
            rate = image_height * 1.0f / image_width;
        }
        return rate;
    }

    /**
     * Fixes the width at 360 pixels and truncates 360 times rate for the height: a rate of 0.75
     * gives 270 and 1.5 gives 540.
     */
    private void setImageSize(ImageView icon, float rate) {
        ViewGroup.LayoutParams para;
        para = icon.getLayoutParams();
        int stardardwidth = 360;
        para.height = (int) (stardardwidth * rate);
        para.width = stardardwidth;
        icon.setLayoutParams(para);
    }

    /**
     * Map messages keep the local snapshot in getFile, other pictures keep it in the message text.
     * The bitmap is decoded at full size and then scaled to exactly 133 by 220 whatever its
     * aspect: 266 by 440 scales by 0.5 on both axes, while 400 by 400 scales by 0.3325 and 0.55,
     * which stretches it vertically. Callers wrap this in a try with an empty catch.
     */
    private void setPicFromSDUrl(ChatForumInfo doc, ImageView iv_img) {
        String imageUrl = "";
        if (doc.getMime().equals("application/mysqlgeo")) {
            imageUrl = doc.getFile();
        } else {
            imageUrl = doc.getMessage();
        }
        Bitmap bitMap = BitmapFactory.decodeFile(imageUrl);
        int width = bitMap.getWidth();
        int height = bitMap.getHeight();
        int newWidth = 133;
        int newHeight = 220;
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        bitMap = Bitmap.createBitmap(bitMap, 0, 0, width, height, matrix, true);
        iv_img.setImageBitmap(bitMap);
    }

    /***
     * 给文本添加下划线和蓝色前景色
     */
    private SpannableString getClickableSpan(SpannableString spannableString) {
        //设置下划线文字
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置文字的前景色
        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 0, spannableString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Only messages containing ']' are scanned for expression names; all others are returned
     * unchanged.
     */
    private String changeMsg(String msg_wp) {
        if (msg_wp.contains("]")) {
            msg_wp = changeStr(msg_wp);
        }
        return msg_wp;
    }

    /**
     * Copies each character into finalStr while tempStr collects the characters since the last
     * '['. When a ']' closes an open '[', a bracketed name found in expressionImgNames_chinese has
     * every occurrence so far in finalStr replaced by the entry at the same index of
     * expressionImgNames_fChinese. Example: "ok[A]" with "[A]" at index 2 becomes "ok" plus entry
     * 2. Unknown bracket text is kept as typed.
     */
    private String changeStr(String msg_wp) {

        String tempStr = "";
        String finalStr = "";

        boolean beginflag = false;
        boolean endflag = false;

        char[] c = msg_wp.toCharArray();
        for (char cc : c) {
            // A second '[' restarts the candidate, so "[[A]" still tests "[A]".
            if (cc == '[') {
                if (beginflag) {
                    tempStr = "";
                }
                if (!endflag) {
                    beginflag = true;
                    tempStr = "";
                } else {
                    beginflag = false;
                }
            }
            // A ']' with no open '[' leaves endflag false and is copied as an ordinary character.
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
                if (arryContains(Expressions.expressionImgNames_chinese, tempStr)) {
                    beginflag = false;
                    endflag = false;

                    int index = AndroidMethod.getIndex(Expressions.expressionImgNames_chinese, tempStr);

                    // The brackets are escaped because replaceAll treats its first argument as a
                    // regular expression; the name between them is still read as regex.
                    tempStr = tempStr.replace("[", "").replace("]", "");
                    tempStr = "\\[" + tempStr + "\\]";
                    finalStr = finalStr.replaceAll(tempStr, Expressions.expressionImgNames_fChinese[index]);
                }
                // Both flags and the candidate are cleared after every closed pair, whether or not
                // the name matched.
                tempStr = "";
                beginflag = false;
                endflag = false;
            }
        }
        return finalStr;
    }

    /**
     * Exact equals membership test through a list view of the array; no elements are copied.
     */
    public static boolean arryContains(String[] stringArray, String source) {
        // 转换为list
        final List<String> tempList = Arrays.asList(stringArray);
        // 利用list的包含方法,进行判断
        return tempList.contains(source);
    }


    /**
     * Builds the long-press popup and stores it in mPopupWindow for the caller to show. Copy
     * appears only for "text", "voice" also hides the forward button, and the other buttons keep
     * the layout's visibility. Each button dismisses the window before acting.
     */
    private void initPopuptWindow(final ChatForumInfo doc, final String flag) {
        View popupWindow = LayoutInflater.from(ctx).inflate(R.layout.popup_window, null);
        LinearLayout btnCopy = (LinearLayout) popupWindow.findViewById(R.id.btnCopy);
        ImageView btn_line = (ImageView) popupWindow.findViewById(R.id.btn_line);
        LinearLayout btnCopy1 = (LinearLayout) popupWindow.findViewById(R.id.btnCopy1);
        ImageView btn_line1 = (ImageView) popupWindow.findViewById(R.id.btn_line1);
        LinearLayout btnCopy2 = (LinearLayout) popupWindow.findViewById(R.id.btnCopy2);
        if (flag.equals("text")) {
            btnCopy.setVisibility(View.VISIBLE);
            btn_line.setVisibility(View.VISIBLE);
        } else {
            btnCopy.setVisibility(View.GONE);
            btn_line.setVisibility(View.GONE);
            if (flag.equals("voice")) {
                btnCopy1.setVisibility(View.GONE);
                btn_line1.setVisibility(View.GONE);
            }
        }
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindowInstance();
                // Uses the older android.text ClipboardManager and copies the raw message text,
                // not the converted one.
                ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(doc.getMessage());
            }
        });
        // Forwarding opens the contact list with the content in text_font. Images pass the file
        // address with marker "img"; maps pass it with marker "map" plus a SendEntity holding the
        // address, the zoom parsed as a float and "longitude latitude"; text passes the message.
        btnCopy1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindowInstance();
                Intent intent = new Intent();
                intent.setClass(ctx, ContactListActivity.class);
                if (flag.equals("img")) {
                    intent.putExtra("text_font", doc.getFile());
                    intent.putExtra("img", "img");
                } else if (flag.equals("map")) {
                    intent.putExtra("text_font", doc.getFile());
                    intent.putExtra("img", "map");
                    SendEntity entity = new SendEntity();
                    entity.setAddress(doc.getMessage());
                    entity.setZoom(Float.parseFloat(doc.getIntzoom()));
                    entity.setXy(doc.getLongitude() + " " + doc.getLatitude());
                    intent.putExtra("sendEntity", entity);
                } else if (flag.equals("text")) {
                    intent.putExtra("text_font", doc.getMessage());
                }
                ctx.startActivity(intent);
            }
        });
        btnCopy2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindowInstance();
                ChatActivity ca = (ChatActivity) ctx;
                // Removal is delegated to the fragment; the cast requires ctx to be a
                // ChatActivity.
                ca.getPlaceholderFragment().delChatForumInfofromadapter(doc);
            }
        });
        // The popup is 250 dp wide, converted to pixels by dipTopx, and as tall as its content.
        mPopupWindow = new PopupWindow(popupWindow, dipTopx(ctx, 250), ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so the window reacts to touches outside it and closes,
        // together with setOutsideTouchable.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);//如果点击了外面，这个popupWindow会消失
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * Adding 0.5 before the int cast rounds instead of truncating: 3 dip at density 1.5 is 4.5 and
     * becomes 5 rather than 4; 250 dip at density 2.0 gives 500.
     */
    public static int dipTopx(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    private void dismissPopupWindowInstance() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Describes how long ago time was, in the largest unit present. Now is formatted and parsed
     * back to drop milliseconds, and a month counts as 30 days: 90 minutes gives "1时前" and 45 days
     * gives "1月前". A difference of zero seconds or a future time returns null, and input not in
     * yyyy-MM-dd HH:mm:ss throws ParseException to the caller.
     */
    public static String getTime(String time) throws Exception {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now_time = df.parse(df.format(new Date()));
        Date date = df.parse(time);
        long l = now_time.getTime() - date.getTime();
        long month = l / (24 * 60 * 60 * 1000) / 30;
        long day = l / (24 * 60 * 60 * 1000);
        long hour = (l / (60 * 60 * 1000) - day * 24);
        long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
        long s = (l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
        if (month > 0) {
            return month + "月前";
        } else if (month == 0 && day > 0) {
            return day + "天前";
        } else if (month == 0 && day == 0 && hour > 0) {
            return hour + "时前";
        } else if (month == 0 && day == 0 && hour == 0 && min > 0) {
            return min + "分钟前";
        } else if (month == 0 && day == 0 && hour == 0 && min == 0 && s > 0) {
            return "刚刚";
        }
        return null;
    }

    /**
     * Stops any current clip, resets the player, loads name, which may be a local path or a URL,
     * and prepares synchronously before starting. voice_id is assigned only after start succeeds,
     * so a failed load leaves the previous id. Errors are printed, not thrown.
     */
    private void playMusic(String name, String id) {
        try {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(name);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            voice_id = id;
            // On completion the field animationDrawable is stopped and rewound, that is the
            // animation current when the clip ends.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    animationDrawable.stop();
                    animationDrawable.selectDrawable(0);
                }
            });
            mMediaPlayer
                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            animationDrawable.start();
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the profile screen for the given user id under the extra id_user.
     */
    private void goBodyInfo(String id) {
        Intent intent = new Intent(ctx, BodyInfoActivity.class);
        intent.putExtra("id_user", id);
        ctx.startActivity(intent);
    }

    /**
     * Opens a mail composer addressed to the tapped text, with a fixed subject and body, through a
     * chooser so the user picks the app.
     */
    private void sendEmail(String msg_wp) {
        Intent mailIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("mailto:" + msg_wp));
        mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Android版影视小助手");
        mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "你好，欢迎使用星海文化App,网址：http://203.0.113.10/aaa.apk");
        ctx.startActivity(Intent.createChooser(mailIntent, "请选择邮件发送软件"));
    }

    /**
     * The whole message text is parsed as the URI and handed to any app that can view it.
     */
    private void goWeb(String msg_wp) {
        Uri uri = Uri.parse(msg_wp);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        ctx.startActivity(it);
    }


    /**
     * 下载照片的回调
     */
    public void setImageLoadingListener(ImageLoader imageLoader, String uri, ImageView icon, final TextView text) {
        // Drives the status line under a picture: a loading text at start, INVISIBLE on success so
        // the line keeps its space, and a failure or stopped text otherwise. No display options
        // and no progress listener are passed.
        imageLoader.displayImage(uri, icon, null, new ImageLoadingListener() {

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                text.setVisibility(View.VISIBLE);
                text.setText(ctx.getString(R.string.image_loading_stop));

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                text.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                text.setVisibility(View.VISIBLE);
                text.setText(ctx.getString(R.string.image_loading_fail));
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                text.setVisibility(View.VISIBLE);
                text.setText(ctx.getString(R.string.image_loading_now));
            }
        }, null);
    }


    /**
     * Resolves name inside dirPath through canonical paths and requires the result to lie strictly
     * below the folder. A name such as "../a.pdf", or one resolving to the folder itself, throws
     * IOException, which doInBackground catches, so no file is written.
     */
    private File resolveInDir(String dirPath, String name) throws IOException {
        File dir = new File(dirPath).getCanonicalFile();
        File target = new File(dir, name).getCanonicalFile();
        if (!target.getPath().startsWith(dir.getPath() + File.separator)) {
            throw new IOException("File name outside of target directory: " + name);
        }
        return target;
    }

    // 检查目录是否存在，不存在就创建
    public void checkAndCreateDirectory(String fileTypeStr) {
        // Creates /hmc/ followed by the given type under external storage, including missing
        // parents. The result of mkdirs is not checked, so a failure only surfaces when the output
        // stream is opened.
        File new_dir = new File(rootDir + "/hmc/" + fileTypeStr);
        if (!new_dir.exists()) {
            new_dir.mkdirs();
        }
    }

    /**
     * Downloads one file and opens it. onPreExecute resets the bar, doInBackground fetches with
     * GET and streams to disk, onProgressUpdate shows percentages, and onPostExecute hides the bar
     * and opens the result. id and imageView are set only by setMp4TypeFile, for videos.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {
        public ProgressBar progressBar;
        public String fileName;
        public String fileUrl;
        public int fileSize;
        public String fileType;
        public String id;
        public ImageView imageView;

        /**
         * Latest percentage received in onProgressUpdate.
         */
        private int int_progress;

        public DownloadFileAsync(ProgressBar progressBar, String fileName, String fileUrl, int fileSize, String fileType) {
            this.progressBar = progressBar;
            this.fileName = fileName;
            this.fileUrl = fileUrl;
            this.fileSize = fileSize;
            this.fileType = fileType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the download starts, so the bar appears empty at once.
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... aurl) {
            HttpURLConnection c = null;
            FileOutputStream f = null;
            InputStream in = null;
            File target = null;
            boolean done = false;
            try {
                URL u = new URL(fileUrl);
                c = (HttpURLConnection) u.openConnection();
                c.setRequestMethod("GET");
                c.connect();
                int lenghtOfFile = c.getContentLength();
                // Percentages are computed against the size stored in the message, replacing the
                // Content-Length reported by the server.
                lenghtOfFile = fileSize;
                // Any type other than "mp4" is saved under /hmc/file, and mp4 under /hmc/video;
                // both folders are created if missing.
                if (!fileType.equals("mp4")) {
                    checkAndCreateDirectory("file");
                    target = resolveInDir(rootDir + "/hmc/file/", fileName);
                } else {
                    checkAndCreateDirectory("video");
                    target = resolveInDir(rootDir + "/hmc/video/", fileName);
                }
                f = new FileOutputStream(target);
                in = c.getInputStream();
                byte[] buffer = new byte[1024];
                int len1 = 0;
                long total = 0;
                // With a fileSize of 2048 and reads of 1024 bytes, progress goes 50 then 100.
                // total is a long so total*100 does not overflow on large files, and a size of 0
                // publishes no progress.
                while ((len1 = in.read(buffer)) > 0) {
                    total += len1; //total = total + len1
                    if (lenghtOfFile > 0) {
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    }
                    f.write(buffer, 0, len1);
                }
                f.close();
                done = true;
            } catch (Exception e) {
                Log.e(TAG, "download failed", e);
            } finally {
                if (f != null) {
                    try {
                        f.close();
                    } catch (IOException e) {
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (c != null) {
                    c.disconnect();
                }
                // A partial file is deleted on any failure, so the next tap does not find and open
                // an incomplete file. Only a finished download returns its name.
                if (!done && target != null) {
                    target.delete();
                }
            }
            return done ? fileName : null;
        }
        @Override
        protected void onProgressUpdate(String... progress) {
            // Percent strings are parsed back to ints; the maximum is set to 100 and determinate
            // mode on every update.
            progressBar.setProgress(Integer.parseInt(progress[0]));

            if (Integer.parseInt(progress[0]) > 0) {
                int progress1 = Integer.parseInt(progress[0]);

            }
            progressBar.setMax(100);
            progressBar.setIndeterminate(false);
            int_progress = Integer.parseInt(progress[0]);
        }

        @Override
        protected void onPostExecute(String unused) {
            progressBar.setVisibility(View.INVISIBLE);
            // A null result means the download failed: the bar is hidden and nothing is opened.
            if (unused == null) {
                return;
            }
            String fullFilePath;
            if (!fileType.equals("mp4")) {
                fullFilePath = rootDir + "/hmc/file/" + fileName;
            } else {
                fullFilePath = rootDir + "/hmc/video/" + fileName;
                // After a video download, the thumbnail is rebuilt from the local copy before the
                // video is opened.
                GetVideoThumbAsync getVideoThumbAsync = new GetVideoThumbAsync(imageView, fullFilePath, id);
                getVideoThumbAsync.executeOnExecutor(Executors.newCachedThreadPool());
            }
            openFile(fullFilePath);
        }
    }

    /**
     * Builds a video thumbnail off the UI thread, shows it in imageView and caches it in
     * hm_videoItem under id.
     */
    class GetVideoThumbAsync extends AsyncTask<String, String, Bitmap> {
        public ImageView imageView;
        public String url;
        public String id;
        private Bitmap bitmap;


        public GetVideoThumbAsync(ImageView imageView, String url, String id) {
            this.imageView = imageView;
            this.url = url;
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Bitmap doInBackground(String... aurl) {
            try {
                // Asks MyThumbnailUtils for a 400 by 200 thumbnail; any exception leaves the
                // bitmap null.
                bitmap = myThumbnailUtils.createVideoThumbnail(url, 400, 200);
            } catch (Exception e) {

            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            Log.e("imageViewSet","set in");
            // A null bitmap is set and cached too, so getView will not start another thumbnail
            // task for that id.
            imageView.setImageBitmap(bitmap);
            VideoItem videoItem=new VideoItem();
            videoItem.bitmap=bitmap;
            hm_videoItem.put(id,videoItem);

        }
    }

    /**
     * Cache entry for hm_videoItem; GetVideoThumbAsync fills its bitmap field.
     */
    class VideoItem{
        public String url;
        public Bitmap bitmap;
        public ImageView imageView;
    }



    /**
     * Views the file with an activity chosen by its type: a known value from getFilePrefix maps to
     * a fixed MIME type, and anything else falls back to a wildcard that lets the system offer any
     * viewer. A null path does nothing.
     */
    public void openFile(String fullFilePath) {
        Intent i = new Intent();
        if (fullFilePath != null) {
            String fileprefix = AndroidMethod.getFilePrefix(fullFilePath).toLowerCase();
            i = new Intent(Intent.ACTION_VIEW);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            // The new-task flag lets the intent start even when ctx is not an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromFile(new File(fullFilePath));
            if (fileprefix.equals("pdf")) {
                i.setDataAndType(uri, "application/pdf");
            } else if (fileprefix.equals("txt")) {
                i.setDataAndType(uri, "text/plain");
            } else if (fileprefix.equals("doc")) {
                i.setDataAndType(uri, "application/msword");
            } else if (fileprefix.equals("docx")) {
                i.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            } else if (fileprefix.equals("xls")) {
                i.setDataAndType(uri, "application/vnd.ms-excel");
            } else if (fileprefix.equals("xlsx")) {
                i.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            } else if (fileprefix.equals("ppt")) {
                i.setDataAndType(uri, "application/vnd.ms-powerpoint");
            } else if (fileprefix.equals("pptx")) {
                i.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
            } else if (fileprefix.equals("rar")) {
                i.setDataAndType(uri, "application/x-rar-compressed");
            } else if (fileprefix.equals("zip")) {
                i.setDataAndType(uri, "application/zip");
            } else if (fileprefix.equals("mp4")) {
                i.setDataAndType(uri, "video/mp4");
            } else if (fileprefix.equals("avi")) {
                i.setDataAndType(uri, "video/x-msvideo");
            } else {
                i.setDataAndType(uri, "*/*");
            }
            ctx.startActivity(i);
        }
    }

}
