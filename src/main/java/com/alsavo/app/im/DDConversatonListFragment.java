package com.alsavo.app.im;

import io.rong.imkit.fragment.ConversationListFragment;

/**
 * The chat tab's conversations page: every conversation, private and group.
 */
public class DDConversatonListFragment extends ConversationListFragment {
}
