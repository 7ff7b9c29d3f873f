package com.jalridor.hmsh.issuenews;

/**
 * Edits the text of a new post. It is the same job as EnterTextActivity: the extra "text" is the
 * text so far and "result" comes back with the edited text.
 */
public class IssueNewEnterTextActivity extends EnterTextActivity {
}
