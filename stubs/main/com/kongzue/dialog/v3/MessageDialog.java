// Stand-in for Kongzue DialogV3 (not served by the registry): only the members this app calls.
package com.kongzue.dialog.v3;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;

public class MessageDialog extends BaseDialog {
    public static MessageDialog show(@NonNull AppCompatActivity context, CharSequence title, CharSequence message) {
        return show(context, title, message, context.getString(android.R.string.ok));
    }

    public static MessageDialog show(@NonNull AppCompatActivity context, CharSequence title, CharSequence message, CharSequence okButton) {
        MessageDialog messageDialog = new MessageDialog();
        messageDialog.context = context;
        // Shows a plain AppCompat AlertDialog; Kongzue's MessageDialog draws its own styled dialog
        // layout.
        messageDialog.showDialog(new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(okButton, null).create(), null);
        return messageDialog;
    }
}
