/*
 * Shows the journal's members in a recycler list, using the members array that BaseFragment
 * supplies. The instance is retained across configuration changes, and every onCreateView inflates
 * a new view with a new adapter.
 */
package com.alvoto.expensesplitter;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alvoto.expensesplitter.adapters.CustomMemberListAdapter;

public class MemberListFragment extends BaseFragment  {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        try {
            setRetainInstance(true);
            View currentView = inflater.inflate(R.layout.single_child_recycler_view, container, false);
            RecyclerView memberList = currentView.findViewById(R.id.list);
            CustomMemberListAdapter customAdapter = new CustomMemberListAdapter(getContext(), members);
            memberList.setAdapter(customAdapter);
            memberList.setLayoutManager(new LinearLayoutManager(getContext()));
            return currentView;
        } catch (Exception e) {
            // On any failure the message of the exception's cause is shown in a short toast, and
            // the method then returns null instead of a view.
            Toast.makeText(getContext(), e.getCause().getMessage(), Toast.LENGTH_SHORT).show();
        }
        return null;
    }

}
