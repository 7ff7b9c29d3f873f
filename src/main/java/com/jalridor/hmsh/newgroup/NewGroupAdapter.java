/*
 * Binds group rows (icon and published name) to a list and sets each row's tap behaviour from the
 * mode passed by NewGroupActivity. With a null text_font a tap opens ChatActivity for that group.
 * With a non-empty text_font a tap asks for confirmation, then either uploads the shared image
 * when fx is "fx" or tells the registered ChatListener to forward text, an image or a map and
 * finishes the activities in listActivity1. The adapter builds its own Retrofit service from the
 * session the same way the activity does.
 */
package com.jalridor.hmsh.newgroup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.hmsh.ChatActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.chatnew.db.UserInfo;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.common.RoundImageView;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.contact.ContactListActivity;
import com.jalridor.hmsh.inter_face.ChatListener;
import com.jalridor.hmsh.myaddress.SendEntity;
import com.jalridor.hmsh.rest.CommentRequest;
import com.jalridor.hmsh.rest.CommentResponse;
import com.squareup.picasso.Picasso;
import com.xiawenquan.demo.image.ImageLoader;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewGroupAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<UserInfo> list;
	Context context;
	private String text_font;
	private NewGroupActivity newGroupActivity;
	private String img;
	private String fx;
	private SendEntity sendEntity;
	private String sessionId;
	private String endpoint;
	private WPService restService;
	/**
	 * Taken from CommonField only when a forward is confirmed, so a listener registered later is
	 * still picked up.
	 */
	private ChatListener chatListener;
	private ImageLoader imageLoader;
	/**
	 * Created only when a share dialog opens in "fx" mode; doneSendPic2 stops it from its
	 * callbacks.
	 */
	private WaitDialog waitDialog;
	/**
	 * The row chosen for sharing, kept so the upload's success callback can open that group's
	 * chat.
	 */
	private UserInfo userInfo;

	public NewGroupAdapter(Context context, List<UserInfo> list,
			String text_font, NewGroupActivity newGroupActivity, String img,
			String fx, SendEntity sendEntity) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.text_font = text_font;
		this.newGroupActivity = newGroupActivity;
		this.img = img;
		this.fx = fx;
		this.sendEntity = sendEntity;
		SessionManager session = new SessionManager(
				context.getApplicationContext());
		this.endpoint = session.getUserDetails().get("Domain");
		this.sessionId = session.getUserDetails().get("SessionId");
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(this.endpoint).build();
		this.restService = restAdapter.create(WPService.class);
		// One image loader per adapter, used by getView for the row icons.
		if (imageLoader == null) {
			imageLoader = new ImageLoader(context);
		}

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions, since rows carry no stable numeric id here.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		viewHolder holder;
		final UserInfo doc = (UserInfo) getItem(position);
		// A layout is inflated only when there is no recycled view; the child views are cached in
		// the tag so recycled rows skip findViewById.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.newgroup_list_item, parent,
					false);
			holder = new viewHolder();
			holder.vip_friend_item_name2 = (TextView) convertView
					.findViewById(R.id.vip_friend_item_name2);
			holder.vip_friend_item_logo2 = (RoundImageView) convertView
					.findViewById(R.id.vip_friend_item_logo2);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		final String icon = doc.getIcon();
		final String name = doc.getPublishedname();
		imageLoader.displayImage(icon, holder.vip_friend_item_logo2);
		// A null published name shows the unnamed string; an empty name is shown as is.
		if (name == null) {
			holder.vip_friend_item_name2.setText(context
					.getString(R.string.unnamed));
		} else {
			holder.vip_friend_item_name2.setText(name);
		}

		// A null text_font selects the open-chat tap; an empty string sets no listener in this
		// call.
		if (this.text_font != null) {
			if (this.text_font.length() > 0) {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The dialog body shows the target group's name and icon.
						LinearLayout loginLayout = (LinearLayout) newGroupActivity
								.getLayoutInflater().inflate(
										R.layout.zhuanfa_msg_dialog, null);

						TextView zhuanfa_name = (TextView) loginLayout
								.findViewById(R.id.zhuanfa_name);
						zhuanfa_name.setText(name);
						ImageView zhuanfa_headicon = (ImageView) loginLayout
								.findViewById(R.id.zhuanfa_headicon);

						// Picasso shows the placeholder while loading and on error; a null or
						// empty icon uses the placeholder directly.
						if (!TextUtils.isEmpty(icon)) {
							Picasso.with(context)
									.load(icon)
									.placeholder(
											R.drawable.contact_picture_placeholder)
									.error(R.drawable.contact_picture_placeholder)
									.into(zhuanfa_headicon);
						} else {
							zhuanfa_headicon
									.setImageResource(R.drawable.contact_picture_placeholder);
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						// In share mode the title changes and the wait dialog used during upload
						// is created.
						if ("fx".equals(fx)) {
							builder.setTitle(context
									.getString(R.string.sure_to_share_with));
							waitDialog = new WaitDialog(context);
						} else {
							builder.setTitle(context
									.getString(R.string.sure_to_send_to));
						}

						builder.setView(loginLayout)
								.setPositiveButton(
										context.getString(R.string.sure),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// The forwarded text and target group id are
												// published through ContactListActivity's static
												// fields before either path runs.
												ContactListActivity.text_font = NewGroupAdapter.this.text_font;
												ContactListActivity.docId_wp = doc
														.getDocId();

												getListner(CommonField.chatListener);
												if ("fx".equals(fx)) {
													// Sharing needs the base64 image held in
													// ContactListActivity.base64string; when it is null
													// a toast is shown and nothing is uploaded.
													String imageData1 = ContactListActivity.base64string;
													if (imageData1 == null) {
														Toast.makeText(context, context.getString(R.string.shara_pic_fail), Toast.LENGTH_LONG).show();
														return;
													}
													// The upload always uses the file name
													// "images.jpeg".
													String fileName = "images"
															+ ".jpeg";
													CommentRequest commentresuest = new CommentRequest();
													commentresuest
															.setImageData(imageData1);
													userInfo = (UserInfo) getItem(position);
													doneSendPic2(
															ContactListActivity.docId_wp,
															fileName,
															commentresuest);
													waitDialog.startProgressDialog(context
															.getString(R.string.pic_sharaing));
												} else {
													// Forwarding happens only when a listener is
													// registered: "img" calls flushChatImg, "map" calls
													// flushChatMap with sendEntity, and a null or empty
													// img calls flushChat. Any other img value calls
													// nothing but still finishes the activities.
													if (chatListener != null) {

														if (img != null
																&& img.length() > 0) {
															if (img.equals("img")) {
																chatListener
																		.flushChatImg();
															} else if (img
																	.equals("map")) {
																chatListener
																		.flushChatMap(sendEntity);
															}
														} else {
															chatListener
																	.flushChat();
														}
														AndroidMethod.finish(
																CommonField.listActivity1);
													}
												}

											}
										})
								.setNegativeButton(
										context.getString(R.string.Cancel),
										new DialogInterface.OnClickListener() {
											// Cancel does nothing beyond the dialog's own
											// dismissal.
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

											}
										}).show();

					}
				});
			}
		} else {
			// The group's docId goes as the chat target, with appid and flag both fixed at "1".
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, ChatActivity.class);
					intent.putExtra("to", doc.getDocId());
					intent.putExtra("icon", doc.getIcon());
					intent.putExtra("name", doc.getUserName());
					intent.putExtra("actionbar_name", doc.getPublishedname());
					intent.putExtra("appid", "1");
					intent.putExtra("flag", "1");
					context.startActivity(intent);
				}
			});
		}

		return convertView;
	}

	public class viewHolder {

		RoundImageView vip_friend_item_logo2;
		TextView vip_friend_item_name2;
	}

	/**
	 * Stores the listener that the confirm handler uses right after this call.
	 */
	private void getListner(ChatListener listner) {
		this.chatListener = listner;
	}

	/**
	 * Makes the same upload as doneSendPic2 but reports with the send-picture strings and uses no
	 * wait dialog; an unsuccessful response shows nothing.
	 */
	private void doneSendPic1(String forwardId, String imageDataName,
			CommentRequest commentresuest) {
		this.restService.uploadComment(sessionId, forwardId, imageDataName,
				commentresuest, new Callback<CommentResponse>() {
					@Override
					public void failure(RetrofitError error) {
						Toast.makeText(
								context,
								context.getString(R.string.send_pic_fail),
								Toast.LENGTH_LONG).show();

					}

					@Override
					public void success(CommentResponse response, Response arg1) {
						if (response != null && response.getIsSuccess()) {
							Toast.makeText(
									context,
									context.getString(R.string.send_pic_success),
									Toast.LENGTH_LONG).show();
						}
					}
				});

	}

	/**
	 * Uploads the image as a comment to forwardId; on success it opens the chat of the row saved
	 * in userInfo, and every outcome stops the wait dialog.
	 */
	private void doneSendPic2(String forwardId, String imageDataName,
			CommentRequest commentresuest) {
		this.restService.uploadComment(sessionId, forwardId, imageDataName,
				commentresuest, new Callback<CommentResponse>() {
					@Override
					public void failure(RetrofitError error) {
						Toast.makeText(
								context,
								context.getString(R.string.shara_pic_fail),
								Toast.LENGTH_LONG).show();
						waitDialog.stopProgressDialog();

					}

					@Override
					public void success(CommentResponse response, Response arg1) {
						if (response != null && response.getIsSuccess()) {
							Toast.makeText(
									context,
									context.getString(R.string.shara_pic_success),
									Toast.LENGTH_LONG).show();
							// Clearing text_font makes rows bound after this point open the chat
							// when tapped instead of forwarding again.
							text_font = null;
							// 停止dialog
							waitDialog.stopProgressDialog();
							Intent intent = new Intent();
							intent.setClass(context, ChatActivity.class);
							intent.putExtra("to", userInfo.getDocId());
							intent.putExtra("icon", userInfo.getIcon());
							intent.putExtra("name", userInfo.getUserName());
							intent.putExtra("actionbar_name",
									userInfo.getPublishedname());
							intent.putExtra("appid", "1");
							intent.putExtra("flag", "1");
							context.startActivity(intent);
						} else {
							waitDialog.stopProgressDialog();
						}
					}
				});

	}

}
