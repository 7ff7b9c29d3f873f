/*
 * Declares the client side of an HTTP API for Retrofit 1, which builds a working implementation of
 * the interface at runtime. Each method is one asynchronous request. Most requests are POSTs to a
 * PHP script under /rest_api/, with a session_id query parameter and, usually, a request object
 * sent as the body. The server's reply is parsed into the response type named in the method's
 * Callback. Several scripts are reached through more than one method, where only the query
 * parameters or the parsed response type differ. The login, registration and password-recovery
 * calls, one news-feed variant and the two GET lookups take no session_id, so only these can run
 * before a session exists.
 */
package com.jalridor.hmsh;

import com.alipay.restbean.GetPayResult;
import com.alipay.restbean.PayRequest;
import com.jalridor.hmsh.calendar.calendarbean.ListRequest;
import com.jalridor.hmsh.calendar.calendarbean.ListResult;
import com.jalridor.hmsh.collect.bean.CollectDeleteRequest;
import com.jalridor.hmsh.collect.bean.CollectDeleteResult;
import com.jalridor.hmsh.collect.bean.CollectElemsRequest;
import com.jalridor.hmsh.collect.bean.CollectElemsResult;
import com.jalridor.hmsh.collect.bean.CollectRequest;
import com.jalridor.hmsh.collect.bean.CollectResult;
import com.jalridor.hmsh.collect.bean.CommentResponse2;
import com.jalridor.hmsh.collect.bean.SetCollectElemRequest;
import com.jalridor.hmsh.collect.bean.SetCollectElemResult;
import com.jalridor.hmsh.collect.bean.SetCollectionRequest;
import com.jalridor.hmsh.collect.bean.SetCollectionResult;
import com.jalridor.hmsh.discussion.group.NoticeRequest;
import com.jalridor.hmsh.discussion.group.NoticeResult;
import com.jalridor.hmsh.entity.AddCommentOneBase64Request;
import com.jalridor.hmsh.entity.AddCommentOneRequest;
import com.jalridor.hmsh.entity.AddDocRequest;
import com.jalridor.hmsh.entity.AddDocResponse;
import com.jalridor.hmsh.entity.AddGroupRequest;
import com.jalridor.hmsh.entity.AddGroupResponse;
import com.jalridor.hmsh.entity.BlankClass;
import com.jalridor.hmsh.entity.DelContactResponse;
import com.jalridor.hmsh.entity.DelContactRuquest;
import com.jalridor.hmsh.entity.DeleteMembersRequest;
import com.jalridor.hmsh.entity.DeleteMembersResponse;
import com.jalridor.hmsh.entity.FavouriteDelRequest;
import com.jalridor.hmsh.entity.FavouriteDelResponse;
import com.jalridor.hmsh.entity.FavouriteRequest;
import com.jalridor.hmsh.entity.FavouriteResponse;
import com.jalridor.hmsh.entity.ForumnoteActionRequest;
import com.jalridor.hmsh.entity.ForumnoteActionResult;
import com.jalridor.hmsh.entity.FriendCountResponse;
import com.jalridor.hmsh.entity.FriendVerifyRequest;
import com.jalridor.hmsh.entity.FriendVerifyResponse;
import com.jalridor.hmsh.entity.HistoryRequest;
import com.jalridor.hmsh.entity.HistoryResult;
import com.jalridor.hmsh.entity.LeftMainMenuPanelResponse;
import com.jalridor.hmsh.entity.MembersFromChatGroupRequest;
import com.jalridor.hmsh.entity.MembersFromChatGroupResponse;
import com.jalridor.hmsh.entity.RecommendFriendResponse;
import com.jalridor.hmsh.entity.RegisterUserRequest;
import com.jalridor.hmsh.entity.RegisterUserResponse;
import com.jalridor.hmsh.entity.SearchUserRequest;
import com.jalridor.hmsh.entity.SearchUserResponse;
import com.jalridor.hmsh.entity.UnreadCountResponse;
import com.jalridor.hmsh.entity.UnreadMsgCountResponse;
import com.jalridor.hmsh.entity.UpdateGroupNameRequest;
import com.jalridor.hmsh.entity.UploadPictureRequest;
import com.jalridor.hmsh.entity.UploadPictureResponse;
import com.jalridor.hmsh.entity.UrlRequest;
import com.jalridor.hmsh.entity.UrlResponse;
import com.jalridor.hmsh.entity.UserAccountRequest;
import com.jalridor.hmsh.entity.UserAccountResponse;
import com.jalridor.hmsh.entity.UserRegisterCodeRequest;
import com.jalridor.hmsh.entity.UserRegisterCodeResponse;
import com.jalridor.hmsh.entity.UsersByContactsNewResponse;
import com.jalridor.hmsh.entity.UsersByContactsRequest;
import com.jalridor.hmsh.entity.UsersByContactsResponse;
import com.jalridor.hmsh.entity.UsersGroupResponse;
import com.jalridor.hmsh.md5.LogoutResponse;
import com.jalridor.hmsh.md5.MD5Entity;
import com.jalridor.hmsh.model.AddCollectionResult;
import com.jalridor.hmsh.model.AddDocResult;
import com.jalridor.hmsh.model.AnswerFriendRequest;
import com.jalridor.hmsh.model.BaseResult;
import com.jalridor.hmsh.model.ChangePasswordRequest;
import com.jalridor.hmsh.model.ConfirmTaskResult;
import com.jalridor.hmsh.model.DocSaveSubmitRequest;
import com.jalridor.hmsh.model.FriendRequestListRequest;
import com.jalridor.hmsh.model.FriendRequestListResult;
import com.jalridor.hmsh.model.GetBaiduPositionListResult;
import com.jalridor.hmsh.model.GetChatForumCommentRequest;
import com.jalridor.hmsh.model.GetChatForumCommentResult;
import com.jalridor.hmsh.model.GetDianpingPostionListResult;
import com.jalridor.hmsh.model.GetNewVersionRequest;
import com.jalridor.hmsh.model.GetNewVersionResult;
import com.jalridor.hmsh.model.GetNewsFeedListRequest;
import com.jalridor.hmsh.model.GetNewsFeedListResult;
import com.jalridor.hmsh.model.GetNewsFeedRequest;
import com.jalridor.hmsh.model.GetNewsFeedResult;
import com.jalridor.hmsh.model.GetTaskRequest;
import com.jalridor.hmsh.model.GetTaskResult;
import com.jalridor.hmsh.model.GetUnseenCountRequest;
import com.jalridor.hmsh.model.GetUnseenCountResult;
import com.jalridor.hmsh.model.GetUserAccountResult;
import com.jalridor.hmsh.model.GetUserProfileResult;
import com.jalridor.hmsh.model.IsSetPasswordResult;
import com.jalridor.hmsh.model.ListTaskRequest;
import com.jalridor.hmsh.model.ListTaskResult;
import com.jalridor.hmsh.model.LogInfoRequest;
import com.jalridor.hmsh.model.LogInfoResult;
import com.jalridor.hmsh.model.LogInformationRequest;
import com.jalridor.hmsh.model.LoginRequest;
import com.jalridor.hmsh.model.LoginResult;
import com.jalridor.hmsh.model.NewsFeedFavouriteAddRequest;
import com.jalridor.hmsh.model.NewsFeedFavouriteAddResult;
import com.jalridor.hmsh.model.NewsFeedSetLikeRequest;
import com.jalridor.hmsh.model.NewsFeedSetRepostRequest;
import com.jalridor.hmsh.model.NewsFeedSetRepostResult;
import com.jalridor.hmsh.model.NotifyNewsFeedToUsersRequest;
import com.jalridor.hmsh.model.NotifyNewsFeedToUsersResult;
import com.jalridor.hmsh.model.SaveTaskRequest;
import com.jalridor.hmsh.model.SaveTaskResult;
import com.jalridor.hmsh.model.SetRSVPGuestjoinRequest;
import com.jalridor.hmsh.model.SetRSVPGuestjoinResult;
import com.jalridor.hmsh.model.SetUserAccountProfileRequest;
import com.jalridor.hmsh.model.SubmitTaskRequest;
import com.jalridor.hmsh.model.TagsGetRequest;
import com.jalridor.hmsh.model.TagsGetResult;
import com.jalridor.hmsh.model.TagsSetObjectRequest;
import com.jalridor.hmsh.model.UserIdentityRequest;
import com.jalridor.hmsh.model.UserIdentityResult;
import com.jalridor.hmsh.model.UserIdentityVerifyRequest;
import com.jalridor.hmsh.model.UserRegularUpdateRequest;
import com.jalridor.hmsh.model.UserRegularUpdateResult;
import com.jalridor.hmsh.model.searchAvailableEventResult;
import com.jalridor.hmsh.myaddress.AdCodeRequest;
import com.jalridor.hmsh.myaddress.AdCodeResult;
import com.jalridor.hmsh.myaddress.AddressRequest;
import com.jalridor.hmsh.myaddress.GetAddressResult;
import com.jalridor.hmsh.myaddress.RegionRequest;
import com.jalridor.hmsh.myaddress.RegionResult;
import com.jalridor.hmsh.myaddress.RegionResult2;
import com.jalridor.hmsh.myaddress.UpdateLocationEntity;
import com.jalridor.hmsh.myaddress.UpdateLocationEntityResult;
import com.jalridor.hmsh.rest.ChatForumRequest;
import com.jalridor.hmsh.rest.ChatForumResponse;
import com.jalridor.hmsh.rest.ChatListNewRequest;
import com.jalridor.hmsh.rest.ChatListNewResponse;
import com.jalridor.hmsh.rest.ChatMinRequest;
import com.jalridor.hmsh.rest.ChatRequest;
import com.jalridor.hmsh.rest.ChatResponse;
import com.jalridor.hmsh.rest.ChatUserGroupResponse;
import com.jalridor.hmsh.rest.ChatUserResponse;
import com.jalridor.hmsh.rest.CommentMinResponse;
import com.jalridor.hmsh.rest.CommentRequest;
import com.jalridor.hmsh.rest.CommentResponse;
import com.jalridor.hmsh.rest.ContactListNewResponse;
import com.jalridor.hmsh.rest.MenuResponse;
import com.jalridor.hmsh.rest.PictureRequest;
import com.jalridor.hmsh.rest.PictureResponse;
import com.jalridor.hmsh.rest.TabResponse;
import com.jalridor.hmsh.systemnews.bean.SetSystemRequest;
import com.jalridor.hmsh.systemnews.bean.SetSystemResponse;
import com.jalridor.hmsh.systemnews.bean.SystemRequest;
import com.jalridor.hmsh.systemnews.bean.SystemResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface WPService {
	/**
	 * These int fields are implicitly public static final because they are declared in an
	 * interface. They take the seven consecutive values 300 through 306, so no two collide when
	 * compared in a switch. No method in this interface reads them; each name matches the script
	 * or method of one of the calls declared below.
	 */
	int GETDOCSCHATLIST = 300;
	/**
	 * 301 is the only other value near GETDOCSCHATLIST. Keep every constant unique if more are
	 * added, or comparisons between them become ambiguous.
	 */
	int GETCHATFORUM = 301;
	/**
	 * Each value has to stay distinct from the others in the 300 block.
	 */
	int GETNEWSFEEDLIST = 302;
	/**
	 * This sits between the news-feed and RSVP values. Changing it shifts no other constant,
	 * because each value is written out literally.
	 */
	int SEARCHAVAILABLEEVENT = 303;
	/**
	 * The name corresponds to setRSVPGuestjoin, which posts to setPollGuestJoin.php.
	 */
	int SETRSVPGUESTJOIN = 304;
	/**
	 * The name corresponds to logInformation, which shares logInfo.php with the logInfo method.
	 */
	int LOGINFORMATION = 305;
	/**
	 * This is the last value in the block. A new constant should take 307 or higher to keep the
	 * values unique.
	 */
	int GETNEWSFEED = 306;

	/**
	 * The three query values travel in the URL, and the picture data travels in the
	 * UploadPictureRequest body. Retrofit 1 leaves out any query parameter whose value is null, so
	 * a null fileName or setType is omitted from the URL rather than sent as the text null. A null
	 * body, however, is rejected by Retrofit before any request is made.
	 */
	@POST("/rest_api/setUserProfilePicture_base64.php")
	void setUserProfilePictureBase64(@Query("session_id") String sessionId,
			@Query("fileName") String fileName, @Query("setType") String setType,
			@Body UploadPictureRequest request,
			Callback<UploadPictureResponse> callback);

	/**
	 * This has the same shape as setUserProfilePictureBase64 but posts to a different script and
	 * adds docId. The docId is what separates one chat group's picture from another's. Because all
	 * four query parameters are Strings, swapping two arguments still compiles and sends the
	 * values under the wrong names.
	 */
	@POST("/rest_api/setChatGroupPicture_base64.php")
	void uploadPictureBase64(@Query("session_id") String sessionId,
							 @Query("fileName") String fileName, @Query("setType") String setType,
							 @Query("docId") String docId,
							 @Body UploadPictureRequest request,
							 Callback<UploadPictureResponse> callback);

	@POST("/rest_api/getUnreadMsgCount.php")
	void getUnreadMsgCount(@Query("session_id") String sessionId,
			@Body BlankClass request,
			Callback<UnreadMsgCountResponse> callback);

	//获取智能提示中的会话列表
	@POST("/rest_api/getUsersChatList.php")
	void getChatUsers(@Query("session_id") String sessionId,
			Callback<ChatUserResponse> callback);

	
	/**
	 * getChatNewList posts to the same getDocsChatList.php script. It sends a ChatListNewRequest
	 * and parses into ChatListNewResponse, so the two methods differ only in the request and
	 * response classes. A change to this script's reply affects both.
	 */
	@POST("/rest_api/getDocsChatList.php")
	void getChats(@Query("session_id") String sessionId,
			@Body ChatRequest request,
			Callback<ChatResponse> callback);

	/**
	 * The search criteria travel only in the SearchUserRequest body. The URL carries nothing but
	 * session_id.
	 */
	@POST("/rest_api/searchUserByParam.php")
	void searchUserByParam(@Query("session_id") String sessionId,
			@Body SearchUserRequest request,
			Callback<SearchUserResponse> callback);

	// 获取用户微信频道列表
	@POST("/rest_api/getUsersChatListV2.php")
	void getContactList(@Query("session_id") String sessionId,
			Callback<ContactListNewResponse> callback);

	/**
	 * 获取群组会话列表
	 * @param sessionId
	 * @param callback
     */
	@POST("/rest_api/getUsersChatListV2.php")
	void getChatGroups(@Query("session_id") String sessionId,
			Callback<ChatUserGroupResponse> callback);

	// 获取用户微信频道列表小组群
	@POST("/rest_api/getUsersGroupChatList.php")
	void getUsersGroupChatList(@Query("session_id") String sessionId,
							   Callback<UsersGroupResponse> callback);
	
	// 按通讯录查找非好友用户
	@POST("/rest_api/searchNonFdUsersByContacts.php")
	void getContactNew(@Query("session_id") String sessionId,
			@Body UsersByContactsRequest request,
			Callback<UsersByContactsNewResponse> callback);

	// 获取用户频道推荐好友列表
	@POST("/rest_api/searchNonFdUsersByContacts.php")
	void getRecommendFriend(@Query("session_id") String sessionId,
							@Body UsersByContactsRequest request,
							Callback<RecommendFriendResponse> callback);

	// 按通讯录查找用户
	@POST("/rest_api/searchUsersByContacts.php")
	void searchUsersByContacts(@Query("session_id") String sessionId,
							   @Body UsersByContactsRequest request,
							   Callback<UsersByContactsResponse> callback);

	// 删除用户朋友
		@POST("/rest_api/deleteGroupMemberFromUsers.php")
	void deleteContact(@Query("session_id") String sessionId,
			@Body DelContactRuquest request,
			Callback<DelContactResponse> callback);
	
	/**
	 * The reply is parsed as MembersFromChatGroupResponse, the same type getMembersFromChatGroup
	 * returns. One success handler can therefore serve both a group update and a member listing.
	 */
	@POST("/rest_api/setToChatGroup.php")
	void setToChatGroup(@Query("session_id") String sessionId,
			@Body UpdateGroupNameRequest request,
			Callback<MembersFromChatGroupResponse> callback);
					  
	/**
	 * Members are added through the AddGroupRequest body. deleteMembersFromChatGroup is the call
	 * that removes them, and it posts to its own script.
	 */
	@POST("/rest_api/addMembersToChatGroup.php")
	void addMembersToChatGroup(@Query("session_id") String sessionId,
			@Body AddGroupRequest request,
			Callback<AddGroupResponse> callback);
	// 好友点赞
	@POST("/rest_api/setForumnoteAction.php")
	void setForumnoteAction(@Query("session_id") String sessionId,
			@Body ForumnoteActionRequest request,
			Callback<ForumnoteActionResult> callback);
	// 获取文档中的图片
	@POST("/rest_api/getPhotosFromDoc.php")
	void getPhotosFrom(@Query("session_id") String sessionId,
			@Body PictureRequest request,
			Callback<PictureResponse> callback);

	// 获取用户消息聊天记录列表
	@POST("/rest_api/getChatForumComment.php")
	void loadMoreComment(@Query("session_id") String sessionId,
			@Body ChatMinRequest request,
			Callback<CommentMinResponse> callback);

	// 获取用户消息聊天记录列表
	@POST("/rest_api/getChatForum.php")
	void getChatForum(@Query("session_id") String sessionId,
			@Body ChatForumRequest request, Callback<ChatForumResponse> callback);
	// 获取用户消息聊天记录列表
	@POST("/rest_api/getChatForumComment.php")
	void getChatForumComment(@Query("session_id") String sessionId,
						 @Body GetChatForumCommentRequest request, Callback<GetChatForumCommentResult> callback);

	/**
	 * This takes the same ChatForumRequest and ChatForumResponse types as getChatForum but posts
	 * to getStoresChatForum.php. Code written for one method's reply can handle the other's, as
	 * long as the two scripts keep matching field names.
	 */
	@POST("/rest_api/getStoresChatForum.php")
	void getStoresCustomChatForum(@Query("session_id") String sessionId,
			@Body ChatForumRequest request, Callback<ChatForumResponse> callback);

	// 添加用户消息聊天记录
	@POST("/rest_api/addComment.php")
	void addComment(@Query("session_id") String sessionId,
			@Query("comment") String comment,
			@Query("docId") String docId,
			@Query("maxId") String maxId,
			Callback<CommentResponse> callback);

	// 添加用户消息聊天记录
	@POST("/rest_api/addComment.php")
	void addComment(@Query("session_id") String sessionId,
			@Query("comment") String comment,
			@Query("docId") String docId,
			Callback<CommentResponse> callback);

	// 添加用户消息聊天记录
	@POST("/rest_api/addComment.php")
	void addCommentOne(@Query("session_id") String sessionId,
			@Query("docId") String docId,
			@Body AddCommentOneRequest request,
			Callback<CommentResponse> callback);
	// 添加用户消息聊天记录
	@POST("/rest_api/addComment_base64.php")
	void addCommenBase64One(@Query("session_id") String sessionId,
			@Query("docId") String docId,
			@Query("fileName") String fileName,
			@Body AddCommentOneBase64Request request,
			Callback<CommentResponse> callback);
	// 添加用户消息聊天记录
	@POST("/rest_api/addComment_base64.php")
	void uploadComment(@Query("session_id") String sessionId,
					   @Query("docId") String docId,
					   @Query("fileName") String fileName,
					   @Body CommentRequest request,
					   Callback<CommentResponse> callback);

	// 添加地址聊天记录
	@POST("/rest_api/addComment_base64.php")
	void uploadCommentAddress(@Query("session_id") String sessionId,
					   @Query("comment") String comment,
					   @Query("docId") String docId,
					   @Query("fileName") String fileName,
					   @Query("xy") String xy,
					   @Query("intzoom") String intzoom,
					   @Body CommentRequest request,
					   Callback<CommentResponse> callback);

	// 添加用户消息聊天记录
	@POST("/rest_api/addComment_base64.php")
	void uploadComment(@Query("session_id") String sessionId,
					   @Query("docId") String docId,
					   @Query("fileName") String fileName,
					   @Query("maxId") String maxId,
					   @Body CommentRequest request,
					   Callback<CommentResponse> callback);

	/**
	 * Java tells the uploadComment overloads apart by parameter count. The five-argument form
	 * sends no extra query, the six-argument form adds maxId, and this seven-argument form adds
	 * comment and temp. Because comment, docId and fileName are all Strings, passing them in a
	 * different order compiles silently and sends the values under the wrong names. The int temp
	 * is written into the URL as its decimal text, for example temp=1.
	 */
	@POST("/rest_api/addComment_base64.php")
	void uploadComment(@Query("session_id") String sessionId,
					   @Query("comment") String comment,
					   @Query("docId") String docId,
					   @Query("fileName") String fileName,
					   @Query("temp") int temp,
					   @Body CommentRequest request,
					   Callback<CommentResponse> callback);

	/**
	 * Unlike the uploadComment forms, this one sends no docId. Instead it identifies the target
	 * through collectId and sortorder, both passed as Strings, along with type and fileName. The
	 * reply is parsed into the plain CommentResponse type.
	 */
	@POST("/rest_api/addComment_base64.php")
	void uploadCommentBase64(@Query("session_id") String sessionId,
					   @Query("type") String type,
					   @Query("fileName") String fileName,
					   @Query("collectId") String collectId,
					   @Query("sortorder") String sortorder,

					   @Body CommentRequest request,
					   Callback<CommentResponse> callback);

	/**
	 * This is the same request as uploadCommentBase64 plus an onlyGetElem flag, which Retrofit
	 * writes into the URL as the text true or false. The reply is parsed into CommentResponse2
	 * rather than CommentResponse, so callers need the other response class.
	 */
	@POST("/rest_api/addComment_base64.php")
	void uploadCommentBase64_collect(@Query("session_id") String sessionId,
					   @Query("type") String type,
					   @Query("fileName") String fileName,
					   @Query("collectId") String collectId,
					   @Query("sortorder") String sortorder,
					   @Query("onlyGetElem") boolean onlyGetElem,

					   @Body CommentRequest request,
					   Callback<CommentResponse2> callback);
	/**
	 * sortorder here is an int, whereas the other collect variants send a String, so the caller
	 * passes a number that Retrofit turns into decimal text. This variant also adds two more int
	 * identifiers, wfcollectelem_id and wfemltableid. Because int parameters cannot be null, all
	 * three values always appear in the URL, with 0 sent when a caller passes zero.
	 */
	@POST("/rest_api/addComment_base64.php")
	void uploadCommentBase64_replace(@Query("session_id") String sessionId,
									 @Query("type") String type,
									 @Query("fileName") String fileName,
									 @Query("collectId") String collectId,
									 @Query("sortorder") int sortorder,
									 @Query("wfcollectelem_id") int wfcollectelem_id,
									 @Query("wfemltableid") int wfemltableid,
									 @Query("onlyGetElem") boolean onlyGetElem,

									 @Body CommentRequest request,
									 Callback<CommentResponse2> callback);

	/**
	 * This request has only the session_id query and no body. Its reply is parsed into
	 * UnreadCountResponse, a different type from the UnreadMsgCountResponse returned by
	 * getUnreadMsgCount.
	 */
	@POST("/rest_api/get_all_unread_unseen_count.php")
	void getUnRead_all_count(@Query("session_id") String sessionId, Callback<UnreadCountResponse> callback);
	
	
	/**
	 * logInformation posts to the same logInfo.php script. It sends a LogInformationRequest and
	 * parses into BaseResult, while this method uses LogInfoRequest and LogInfoResult. Any change
	 * to the script's input or output must keep both pairs of classes working.
	 */
	@POST("/rest_api/logInfo.php")
	void logInfo(@Query("session_id") String sessionId,
			@Body LogInfoRequest request,
			Callback<LogInfoResult> callback);
	
	/**
	 * The new location travels in the UpdateLocationEntity body, and the outcome comes back as
	 * UpdateLocationEntityResult. get_location.php, reached through getAddress, is the script that
	 * reads the stored addresses back.
	 */
	@POST("/rest_api/set_std_loc.php")
	void updateMyAddress(@Query("session_id") String sessionId,
			@Body UpdateLocationEntity request,
			Callback<UpdateLocationEntityResult> callback);
//	根据地址获取对应的国家
	@POST("/rest_api/get_next_region.php")
	void getCountry(@Query("session_id") String sessionId,
			@Body RegionRequest request,
			Callback<RegionResult2> callback);

	// 查询用户地址列表
	@POST("/rest_api/get_location.php")
	void getAddress(@Query("session_id") String sessionId,
			@Body AddressRequest request,
			Callback<GetAddressResult> callback);

	//中国本土地址的逐级省市县
	@POST("/rest_api/get_next_region.php")
	void getArea(@Query("session_id") String sessionId,
			@Body RegionRequest request,
			Callback<RegionResult> callback);
	//根据行政区域编号查询行政区域
	@POST("/rest_api/get_inverse_geo.php")
	void getAreaByAdcode(@Query("session_id") String sessionId,
				 @Body AdCodeRequest request,
				 Callback<AdCodeResult> callback);

	//注册用户
	@POST("/rest_api/user_register.php")
	void getUserRegisterCode(@Body UserRegisterCodeRequest request,Callback<UserRegisterCodeResponse> callback);

	//手机号注册
	@POST("/rest_api/user_verify.php")
	void registerUser(@Body RegisterUserRequest request,Callback<RegisterUserResponse> callback);

	//获取wechat tab信息
	@POST("/rest_api/getTab.php")
	void getTabs(@Query("session_id") String sessionId,
			Callback<TabResponse> callback);

	//大图标信息
	@POST("/rest_api/getLeftPanel.php")
	void getLeftMenus(@Query("session_id") String sessionId,
			Callback<MenuResponse> callback);
	//左侧menu
	@POST("/rest_api/getMainMenuPanel.php")
	void getMainMenuPanel(@Query("session_id") String sessionId,
			Callback<LeftMainMenuPanelResponse> callback);

	/*******************NewsFeed Fragment IO**********************/

	//获取指定newsfeed动态消息列表
	@POST("/rest_api/getNewsFeedList.php")
	void getNewsFeedList(@Query("session_id") String sessionID, @Body GetNewsFeedListRequest request, Callback<GetNewsFeedListResult> callback);

	//不带session_id获取newsfeed动态消息列表
	@POST("/rest_api/getNewsFeedList.php")
	void getNewsFeedList1(@Body GetNewsFeedListRequest request, Callback<GetNewsFeedListResult> callback);

	//获取NewsFeed
	@POST("/rest_api/getNewsFeed.php")
	void getNewsFeed(@Query("session_id") String sessionID,
					 @Body GetNewsFeedRequest request,
					 Callback<GetNewsFeedResult> callback);

	//NewsFeed点赞/取消点赞
	@POST("/rest_api/newsFeed_setLike.php")
	void newsFeedSetLike(@Query("session_id") String sessionID,
						 @Body NewsFeedSetLikeRequest request,
						 Callback<BaseResult> callback);

	//NewsFeed收藏添加
	@POST("/rest_api/favourite_add.php")
	void favouriteAdd(@Query("session_id") String sessionID,
					  @Body NewsFeedFavouriteAddRequest request,
					  Callback<NewsFeedFavouriteAddResult> callback);


	//NewsFeed动态消息未读计数获取
	@POST("/rest_api/newsFeeds_getUnseenCount.php")
	void getUnseenCount(@Body GetUnseenCountRequest request,
							   @Query("session_id") String sessionId,
							   Callback<GetUnseenCountResult> callback);

	/**
	 * Instant Messages Request设置为已读
	 * @param sessionId
	 */
	@POST("/rest_api/setInstantMsgsIsRead.php")
	void setInstantMsgsIsRead(@Query("session_id") String sessionId,
							  @Body SetSystemRequest request,
							  Callback<SetSystemResponse> callback);

	/**
	 * 取instant消息
	 * @param sessionId
	 */
	@POST("/rest_api/getInstantMsgs.php")
	void getInstantMsgs(@Query("session_id") String sessionId,
						@Body SystemRequest request,
						Callback<SystemResponse> callback);

	/**
	 * The GetNewVersionRequest body and the session_id are the only inputs. What the reply says
	 * about versions depends entirely on the GetNewVersionResult fields.
	 */
	@POST("/rest_api/getNewVersion.php")
	void getNewVersion(@Query("session_id") String sessionId,
					   @Body GetNewVersionRequest request,
					   Callback<GetNewVersionResult> callback);

	/**
	 * The MD5Entity parameter is named dummy, but Retrofit still serializes it as the request body
	 * and refuses null. The session_id passed here identifies which session the server is asked to
	 * end.
	 */
	@POST("/rest_api/logout.php")
	void logout(@Query("session_id") String sessionId,
					   @Body MD5Entity dummy,
					   Callback<LogoutResponse> callback);

	/*******************Chat Fragment IO**********************/
	//获得所有会话列表聊天记录
	@POST("/rest_api/getDocsChatList.php")
	void getChatNewList(@Query("session_id") String sessionId,
			@Body ChatListNewRequest request, Callback<ChatListNewResponse> callback);

	/*******************Groups AND Forum IO**********************/

	//获取群列表
	@POST("/rest_api/getNoticeChatList.php")
	void getCalendarListResponseResult(@Query("session_id") String sessionId,
			@Body ListRequest request, Callback<ListResult> callback);
	//获取群公告
	@POST("/rest_api/getNoticeChatForum.php")
	void getNoticeResponseResult(@Query("session_id") String sessionId,
		@Body NoticeRequest request, Callback<NoticeResult> callback);

	//获取微店链接
	@POST("/rest_api/get_ec_mall_strtourl.php")
	void getStrtourl(@Query("session_id") String sessionId, @Body UrlRequest request,
					 Callback<UrlResponse> callback);

	//获取任务列表
	@POST("/rest_api/searchDocsByParam.php")
	void getFriendsRequest(@Body ListTaskRequest request,
						   @Query("session_id") String sessionId,
						   Callback<ListTaskResult> callback);

	//获取任务列表2
	@POST("/rest_api/searchDocsByParam.php")
	void listTask(@Body ListTaskRequest request,
						   @Query("session_id") String sessionId,
						   Callback<ListTaskResult> callback);

	//根据ID获取任务
	@POST("/rest_api/getDocV2.php")
	void getTask(@Body GetTaskRequest request,
						   @Query("session_id") String sessionId,
						   Callback<GetTaskResult> callback);

	//保存Doc
	@POST("/rest_api/docSaveV2.php")
	void saveTask(@Body SaveTaskRequest request,
					  @Query("session_id") String sessionId,
					  Callback<SaveTaskResult> callback);

	//提交Doc
	@POST("/rest_api/docSubmit.php")
	void submitTask(@Body SubmitTaskRequest request,
				  @Query("session_id") String sessionId,
				  Callback<GetTaskResult> callback);

	//添加好友申请
	@POST("/rest_api/addFriendRequest.php")
	void addFriendRequest(@Query("session_id") String sessionId,
						  @Body FriendVerifyRequest request,
						  Callback<FriendVerifyResponse> callback);

	//好友申请列表
	@POST("/rest_api/friendRequestList.php")
	void friendRequestList(@Query("session_id") String sessionId,
						   @Body FriendRequestListRequest request,
						   Callback<FriendRequestListResult> callback);

	//确认任务
	@POST("/rest_api/docGetConfirm.php")
	void confirmTask(@Body GetTaskRequest request,
					@Query("session_id") String sessionId,
					Callback<ConfirmTaskResult> callback);

	//好友申请回复
	@POST("/rest_api/answerFriendRequest.php")
	void answerFriendRequest(@Query("session_id") String sessionId,
						 @Body AnswerFriendRequest request,
						 Callback<BaseResult> callback);

	//删除Doc
	@POST("/rest_api/docDelete.php")
	void  docDelete(@Query("session_id") String sessionId,
			@Body GetTaskRequest request,
			Callback<BaseResult> callback);

	//获取用户标签
	@POST("/rest_api/tags_get.php")
	void  tagsGet(@Query("session_id") String sessionId,
					@Body TagsGetRequest request,
					Callback<TagsGetResult> callback);

	//设置用户标签
	@POST("/rest_api/tags_setObject.php")
	void  tagsSetObject(@Query("session_id") String sessionId,
						 @Body TagsSetObjectRequest request,
						 Callback<BaseResult> callback);

	//获取好友请求数量
	@POST("/rest_api/friend_requests_getCount.php")
	void getFriendRequestsGetCount(@Query("session_id") String sessionId,
								   @Body BlankClass request,
								   Callback<FriendCountResponse> callback);

	//保存并提交Doc
	@POST("/rest_api/docSaveSubmit.php")
	void  docSaveSubmit(@Body DocSaveSubmitRequest request,
			@Query("session_id") String sessionId,
			Callback<BaseResult> callback);

	//用户忘记密码找回，获取验证码
	@POST("/rest_api/user_forgetPassword.php")
	void getMobileLoginCode(@Body UserRegisterCodeRequest request,Callback<UserRegisterCodeResponse> callback);

	//用户忘记密码找回，输入验证码之后进行验证
	@POST("/rest_api/user_forgetPassword_verify.php")
	void mobileLogin(@Body RegisterUserRequest request,Callback<RegisterUserResponse> callback);

	/**
	 * WPActivity IO  账户设置页面 IO
	 */
//	修改登陆密码
	@POST("/rest_api/changePassword.php")
	void changePassword(@Query("session_id") String sessionId,
			@Body ChangePasswordRequest request,
			Callback<BaseResult> callback);

	//用户登录获得session_id
	@POST("/rest_api/login.php")
	void login(@Body LoginRequest request,
				Callback<LoginResult> callback);

	//用户身份
	@POST("/rest_api/user_identity.php")
	void userIdentity(@Query("session_id") String sessionId,
			@Body UserIdentityRequest request,
			Callback<UserIdentityResult> callback);

	/**
	 * This pairs with userIdentity, which posts to user_identity.php and returns a
	 * UserIdentityResult. This verify step only reports through the generic BaseResult.
	 */
	@POST("/rest_api/user_identity_verify.php")
	void userIdentityVerify(@Query("session_id") String sessionId,
			@Body UserIdentityVerifyRequest request,
			Callback<BaseResult> callback);

	/**
	 * The UserRegularUpdateRequest body and the session_id are the whole input. The reply type is
	 * specific to this script.
	 */
	@POST("/rest_api/user_regular_update.php")
	void userRegularUpdate(@Query("session_id") String sessionId,
			@Body UserRegularUpdateRequest request,
			Callback<UserRegularUpdateResult> callback);

	/**
	 * The history query travels in the HistoryRequest body, and the list comes back in
	 * HistoryResult.
	 */
	@POST("/rest_api/history_get.php")
	void historyGet(@Query("session_id") String sessionId,
			@Body HistoryRequest request,
			Callback<HistoryResult> callback);

	/**
	 * This fetches favourites. delFavouriteById posts to favourites_delete.php to remove one, and
	 * favouriteAdd posts to favourite_add.php to add a news-feed item, so three separate scripts
	 * maintain the same set of favourites.
	 */
	@POST("/rest_api/favourites_get.php")
	void getFavourites(@Query("session_id") String sessionId,
			@Body FavouriteRequest request,
			Callback<FavouriteResponse> callback);

	/**
	 * Which favourite is removed is decided by the FavouriteDelRequest body. Only the session_id
	 * travels in the URL.
	 */
	@POST("/rest_api/favourites_delete.php")
	void delFavouriteById(@Query("session_id") String sessionId,
			@Body FavouriteDelRequest request,
			Callback<FavouriteDelResponse> callback);

	/**
	 * This request has no body and uses only the session_id to pick the user.
	 * getUserAccountProfile and getOtherUserAccount read account profiles through their own
	 * scripts and response types.
	 */
	@POST("/rest_api/getUserProfile.php")
	void getUserProfile(@Query("session_id") String sessionId,
			Callback<GetUserProfileResult> callback);

	/**
	 * The request and response classes come from com.alipay.restbean, unlike every other call
	 * here, which uses classes under com.jalridor.hmsh. The target script is
	 * setUserOrderPayStatus.php.
	 */
	@POST("/rest_api/setUserOrderPayStatus.php")
	void getPayResponseResult(@Query("session_id") String sessionId,
		@Body PayRequest request, Callback<GetPayResult> callback);

	//添加收藏夹
	@POST("/rest_api/addCollection.php")
	void addCollection(@Query("session_id") String sessionId,
					   Callback<AddCollectionResult> callback);

	//设置收藏
	@POST("/rest_api/setCollection.php")
	void setCollection(@Query("session_id") String sessionId, @Body SetCollectionRequest request,
					   Callback<SetCollectionResult> callback);

	//获取收藏
	@POST("/rest_api/getCollect.php")
	void getCollect(@Query("session_id") String sessionId, @Body CollectRequest request,
					Callback<CollectResult> callback);

	//删除收藏
	@POST("/rest_api/deleteCollectElem.php")
	void deleteCollectElems(@Query("session_id") String sessionId, @Body CollectDeleteRequest request,
					   Callback<CollectDeleteResult> callback);
	//查询用户个人资料
	@POST("/rest_api/getUserAccountProfile.php")
	void getUserAccountProfile(@Query("session_id") String sessionId,
					   Callback<GetUserAccountResult> callback);

	/**
	 *  查询其它用户个人资料
	 * @param sessionId
	 */
	@POST("/rest_api/getOtherUserAccountProfile.php")
	void getOtherUserAccount(@Query("session_id") String sessionId,
						@Body UserAccountRequest request,
						Callback<UserAccountResponse> callback);

	//单个添加收藏
	@POST("/rest_api/setCollectElem.php")
	void setCollectElem(@Query("session_id") String sessionId, @Body SetCollectElemRequest request,
						Callback<SetCollectElemResult> callback);

	//获取收藏元素
	@POST("/rest_api/getCollectElems.php")
	void getCollectElems(@Query("session_id") String sessionId, @Body CollectElemsRequest request,
						Callback<CollectElemsResult> callback);

	//添加任务
	@POST("/rest_api/addDoc.php")
	void addDoc(@Query("session_id") String sessionId, @Body AddDocRequest req, Callback<AddDocResponse> callback);

	//添加任务new
	@POST("/rest_api/addDoc.php")
	void addDoc1(@Query("session_id") String sessionId, @Body com.jalridor.hmsh.model.AddDocRequest req, Callback<AddDocResult> callback);

	//设置RSVP返回
	@POST("/rest_api/setPollGuestJoin.php")
	void setRSVPGuestjoin(@Query("session_id") String sessionId,
							  @Body SetRSVPGuestjoinRequest request,
							  Callback<SetRSVPGuestjoinResult> callback);

	//查询可用任务
	@POST("/rest_api/searchAvailableEvent.php")
	void searchAvailableEvent(@Query("session_id") String sessionId,
							  @Body BlankClass req,
							  Callback<searchAvailableEventResult> callback);
	//获取小组成员
	@POST("/rest_api/getMembersFromChatGroup.php")
	void getMembersFromChatGroup(@Query("session_id") String sessionId,
						  @Body MembersFromChatGroupRequest request,
						  Callback<MembersFromChatGroupResponse> callback);
	//删除小组成员
	@POST("/rest_api/deleteMemberFromChatGroup.php")
	void deleteMembersFromChatGroup(@Query("session_id") String sessionId,
						  @Body DeleteMembersRequest request,
						  Callback<DeleteMembersResponse> callback);
	//设置用户资料
	@POST("/rest_api/setUserAccountProfile.php")
	void  setUserAccountProfile(@Query("session_id") String sessionId,
								@Body SetUserAccountProfileRequest request,
					  Callback<BaseResult> callback);

	//判断用户密码是否设置
	@POST("/rest_api/isSetPassword.php")
	void  isSetPassword(@Query("session_id") String sessionId,
								@Body MD5Entity request,
								Callback<IsSetPasswordResult> callback);

	/**
	 * This shares logInfo.php with logInfo but sends a LogInformationRequest and expects only a
	 * BaseResult.
	 */
	@POST("/rest_api/logInfo.php")
	void  logInformation(@Query("session_id") String sessionId,
								@Body LogInformationRequest request,
								Callback<BaseResult> callback);



	/**
	 * This is a GET with no /rest_api/ prefix. Its path resolves against whatever endpoint the
	 * RestAdapter serving this interface was built with. Every value is a String, including
	 * page_size, page_num and radius, so callers format the numbers themselves. Any argument left
	 * null is dropped from the query string. The Java parameter q is sent under the name query.
	 */
	@GET("/place/v2")
	void getBaiduBussiness(
			@Query("ak") String ak,
			@Query("mcode") String mcode,
			@Query("location") String location,
	 		@Query("page_size") String page_size,
			@Query("page_num") String page_num,
			@Query("radius") String radius,
			@Query("scope") String scope,
			@Query("output") String output,
 			@Query("query") String q,
			Callback<GetBaiduPositionListResult> callback);

	/**
	 * This is a GET whose ten String arguments all go into the query string. Null values are
	 * omitted. The sign value is passed through exactly as the caller supplies it; nothing in this
	 * interface computes or checks it. As with getBaiduBussiness, the path has no /rest_api/
	 * prefix.
	 */
	@GET("/v1/business/find_businesses")
	void getDianpingBussiness(
			@Query("appkey") String appkey,
			@Query("sign") String sign,
			@Query("latitude") String latituede,
	 		@Query("longitude") String longitude,
			@Query("sort") String sort,
			@Query("limit") String limit,
			@Query("offset_type") String offsetType,
			@Query("out_offset_type") String outOffsetType,
			@Query("platform") String platform,
			@Query("page") String page,
			Callback<GetDianpingPostionListResult> callback);

	/**
	 * The repost target travels in the NewsFeedSetRepostRequest body, and the reply is parsed into
	 * NewsFeedSetRepostResult rather than the BaseResult that newsFeedSetLike uses.
	 */
	@POST("/rest_api/newsFeed_setRepost.php")
	void newsFeedSetRepost(@Query("session_id") String sessionId,
									@Body NewsFeedSetRepostRequest request,
									Callback<NewsFeedSetRepostResult> callback);

	/**
	 * The recipients and the news-feed item travel in the NotifyNewsFeedToUsersRequest body. The
	 * session_id identifies the user on whose behalf the notification is sent.
	 */
	@POST("/rest_api/notifyNewsFeedToUsers.php")
	void notifyNewsFeedToUsersResult(@Query("session_id") String sessionId,
								   @Body NotifyNewsFeedToUsersRequest request,
								   Callback<NotifyNewsFeedToUsersResult> callback);

}
