/*
 * Narrows the IM kit's conversation list to groups by returning GROUP as the only type from
 * getConversationTypes, so private chats are left out.
 */
package com.alsavo.app.im;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;

/**
 * My groups: the group conversations only.
 */
public class DDConversationGroupListFragment extends ConversationListFragment {
	@Override
	protected RongIMClient.ConversationType[] getConversationTypes() {
		return new RongIMClient.ConversationType[] { RongIMClient.ConversationType.GROUP };
	}
}
