/*
 * Shows the saved accounts in a list and lets the user pick or delete one. The users are loaded
 * once at construction, and the dialog shares its context, accounts list, inflater, adapter and
 * handler with AccountAdapter through package-private fields. Only the exit view is handled here;
 * row actions live in the adapter.
 */
package com.dorrevik.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.dorrevik.storage.UserDatabase;
import com.dorrevik.util.R;

import java.util.List;

public final class AccountSelectDialog extends Dialog implements View.OnClickListener {
    Context context;

    List accounts;

    LayoutInflater inflater;

    AccountAdapter adapter;

    private ListView listView;

    private View contentView;

    Handler handler;
    
    public AccountSelectDialog(Context context, int theme, Handler handler) {
        super(context, theme);
        this.context = context;
        this.handler = handler;
        // The database instance is fetched with the context before the static loadUsers call; the
        // returned instance is not kept.
        UserDatabase.getInstance(context);
        accounts = UserDatabase.loadUsers();
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.dcn_select_account, null);
        setContentView(contentView);

        listView = (ListView) contentView.findViewById(R.id.dcn_accounts);
        adapter = new AccountAdapter(this);
        listView.setAdapter(adapter);
        contentView.findViewById(R.id.dcn_exit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.dcn_exit) {
            dismiss();
        }
    }
}
