/*
 * Fragment base that caches the journal id, name and Member array from the "Journal ID", "Journal
 * Name" and "Members" bundle keys whenever its arguments are set.
 */
package com.alvoto.expensesplitter;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alvoto.expensesplitter.helperclasses.Member;

public class BaseFragment extends Fragment {
    protected int journalID;
    protected Member[] members;
    protected String journalName;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        journalID = args.getInt("Journal ID");
        journalName = args.getString("Journal Name");
        members = (Member[]) args.get("Members");
    }
}
