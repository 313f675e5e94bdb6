/*
 * Backs the account-picker list of AccountSelectDialog. It reads rows from the dialog's shared
 * accounts list and acts as click, long-click and touch listener for every row it inflates. A long
 * press marks one row as selected, and getView draws that row in red with its delete control
 * shown. Tapping that control removes the account from the list and from UserDatabase. Tapping a
 * row instead sends the chosen UserInfo to the dialog's handler as message 100007 and dismisses
 * the dialog, and every action ends by redrawing the list through notifyDataSetChanged.
 */
package com.dorrevik.ui.login;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrevik.to.UserInfo;
import com.dorrevik.storage.UserDatabase;
import com.dorrevik.util.R;

final class AccountAdapter extends BaseAdapter implements
        OnClickListener, OnLongClickListener, OnTouchListener {
    @Override
    public int getCount() {
        return dialog.accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return dialog.accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the position doubles as the id; ids shift when an account is
        // deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView,
            ViewGroup parent) {
        UserInfo user = (UserInfo) dialog.accounts.get(position);
        AccountViewHolder holder;

        // Listeners and the holder tag are attached only when a row view is first inflated;
        // recycled views keep them, and the listeners find the holder through getTag.
        if (convertView == null) {
            holder = new AccountViewHolder(this, (byte) 0);
            convertView = dialog.inflater.inflate(R.layout.dcn_select_account_item,
                    null);
            holder.nameView = (TextView) convertView.findViewById(R.id.dcn_name);
            holder.deleteView = convertView.findViewById(R.id.dcn_delete);
            holder.deleteView.setOnClickListener(this);
            // The delete control carries the same holder as its row, so onClick can read the user
            // from either view.
            holder.deleteView.setTag(holder);
            convertView.setTag(holder);
            convertView.setOnClickListener(this);
            convertView.setOnLongClickListener(this);
            convertView.setOnTouchListener(this);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }

        // A recycled view shows a different account each time, so user, position and view are
        // rebound on every call; the listeners rely on these being current.
        holder.user = user;
        holder.nameView.setText(user.username);
        holder.position = position;
        holder.itemView = convertView;

        // Only the row whose position equals selectedPosition gets the red style and a visible
        // delete control; while selectedPosition is -1 no row matches.
        if (position == selectedPosition) {
            convertView.setBackgroundResource(R.drawable.dcn_select_account_item_bg_red);
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(dialog.context.getResources().getColor(
                    R.color.dcn_select_account_red));
        } else {
            convertView.setBackgroundResource(R.drawable.dcn_select_account_item_selector);
            holder.deleteView.setVisibility(View.GONE);
            holder.nameView.setTextColor(dialog.context.getResources().getColor(
                    R.color.dcn_light_black));
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        AccountViewHolder holder = (AccountViewHolder) v.getTag();
        int id = v.getId();
        if (id == R.id.dcn_delete) {
            // The row is removed by selectedPosition rather than by the holder's position; the
            // delete control is visible only on the selected row, so the two match. Example: with
            // three accounts and row 1 long-pressed, the list keeps rows 0 and 2 and the stored
            // user with that userId is deleted.
            dialog.accounts.remove(selectedPosition);
            UserDatabase.getInstance(dialog.context).deleteUser(holder.user.userId);
        } else {
            // Code 100007 is the one LayoutMessageHandler treats as an account pick, filling the
            // login inputs from the user.
            dialog.handler.obtainMessage(100007, holder.user).sendToTarget();
            dialog.dismiss();
        }
        // Any click clears the selection, and the redraw resets row colours that onTouch changed.
        selectedPosition = -1;
        dialog.adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onLongClick(View v) {
        AccountViewHolder holder = (AccountViewHolder) v.getTag();
        selectedPosition = holder.position;
        dialog.adapter.notifyDataSetChanged();
        // Returning true consumes the long press so no click follows it.
        return true;
    }
    
    /**
     * -1 means no row is selected; onLongClick sets it and onClick clears it.
     */
    private int selectedPosition = -1;

    AccountAdapter(AccountSelectDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        AccountViewHolder holder = (AccountViewHolder) v.getTag();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setBackgroundResource(R.drawable.dcn_select_account_item_bg_blue);
            holder.nameView.setTextColor(dialog.context.getResources().getColor(R.color.dcn_select_account_blue));
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                && holder.position != selectedPosition) {
            // A cancelled press returns the row to grey unless it is the selected row, which keeps
            // its red style.
            holder.nameView.setTextColor(dialog.context.getResources().getColor(R.color.dcn_light_black));
            v.setBackgroundResource(R.drawable.dcn_select_account_item_bg_grey);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // On release the row turns red; a following click or long click redraws the list, and
            // getView then sets the final colours.
            holder.nameView.setTextColor(dialog.context.getResources().getColor(R.color.dcn_select_account_red));
            v.setBackgroundResource(R.drawable.dcn_select_account_item_bg_red);
        }
        // Returning false leaves the event unconsumed, so the row's click and long-click listeners
        // still fire after this feedback.
        return false;
    }

    final AccountSelectDialog dialog;
}
