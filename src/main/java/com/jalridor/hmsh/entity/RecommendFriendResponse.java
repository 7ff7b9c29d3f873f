package com.jalridor.hmsh.entity;

/**
 * The reply of getRecommendFriend (searchNonFdUsersByContacts.php): the same shape as getUsersByContacts'.
 */
public class RecommendFriendResponse extends UsersByContactsNewResponse {
}
