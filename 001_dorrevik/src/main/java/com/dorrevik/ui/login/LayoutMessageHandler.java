/*
 * Copies a UserInfo carried in a message into the LoginLayout's name and password inputs, and the
 * message code decides what follows. Code 100007, the one AccountAdapter sends when a row is
 * tapped, fills both inputs and moves each cursor to the end of its text. Code 100013 fills them
 * and submits the login, and 100014 only fills them.
 */
package com.dorrevik.ui.login;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;

import com.dorrevik.to.UserInfo;

final class LayoutMessageHandler implements Handler.Callback {
    final LoginLayout layout;

    LayoutMessageHandler(LoginLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 100007) {
            UserInfo user = (UserInfo) msg.obj;
            layout.nameInput.setText(user.username);
            layout.passwordInput.setText(user.password);
            if(layout.passwordInput.getText()!=null){
                Editable etext = layout.passwordInput.getText();
                if (etext instanceof Spannable) {
                    Selection.setSelection((Spannable) etext, etext.length());
                }
            }
            if(layout.nameInput.getText()!=null){
                Editable etext = layout.nameInput.getText();
                if (etext instanceof Spannable) {
                    Selection.setSelection((Spannable) etext, etext.length());
                }
            }
            // Only 100007 reports the message as handled; the other codes return false, so the
            // Handler's own handleMessage also runs for them.
            return true;
        } else if (msg.what == 100013) {
            UserInfo user = (UserInfo) msg.obj;
            layout.nameInput.setText(user.username);
            layout.nameInput.setSelection(user.username.length());
            layout.passwordInput.setText(user.password);
            LoginLayout.submitLogin(layout);
        } else if (msg.what == 100014) {
            UserInfo user = (UserInfo) msg.obj;
            layout.nameInput.setText(user.username);
            layout.nameInput.setSelection(user.username.length());
            layout.passwordInput.setText(user.password);
        }
        return false;
    }
}
