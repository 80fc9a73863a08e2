/*
 * Wraps an AlertDialog.Builder. A constructor sets the title, and optionally a message or a custom
 * layout; the Set methods add buttons, choice lists and cancel behaviour. Show builds and displays
 * the dialog from whatever the builder holds at that moment, so settings made after Show do not
 * reach the dialog already shown. Close cancels the dialog kept from the last Show, so Show must
 * have run first.
 */
package org.cl.sql;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 显示对话框
 */
public class HintDialog {
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private Context context;
    private View view;

    /**
     * Uses a text view from a table cell layout as a custom title, coloured and sized at 20sp with
     * 30px margins on each side, in place of the builder's plain title.
     */
    private void Init(String Title, int color) {
        View view = View.inflate(context, R.layout.table_item_layout, null);
        TextView textView = view.findViewById(R.id.grid_item_text);
        textView.setText(Title);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(30, 30, 30, 30);
        textView.setLayoutParams(params);
        builder.setCustomTitle(view);
    }

    public HintDialog(Context context, @StringRes int Title, @ColorRes int color) {
        this.context = context;
        builder = new AlertDialog.Builder(this.context);
        view = null;
        // Title and colour arrive as resource ids and are resolved to a string and a colour value
        // before the title is built.
        Init(this.context.getString(Title), this.context.getColor(color));
    }

    public HintDialog(Context context, @StringRes int Title, @ColorRes int color, String Hint) {
        this.context = context;
        builder = new AlertDialog.Builder(this.context);
        view = null;
        Init(this.context.getString(Title), this.context.getColor(color));
        builder.setMessage(Hint);
    }

    /**
     * Inflates the given layout as the dialog body and keeps it in view, which GetView returns so
     * callers can find its widgets; the other constructors leave view null.
     */
    public HintDialog(Context context, @StringRes int Title, @ColorRes int color, @LayoutRes int LayoutId) {
        this.context = context;
        builder = new AlertDialog.Builder(this.context);
        view = null;
        Init(this.context.getString(Title), this.context.getColor(color));
        view = View.inflate(this.context, LayoutId, null);
        builder.setView(view);
    }

    public HintDialog(Context context, @StringRes int Title, Drawable drawable, String Hint) {
        this.context = context;
        builder = new AlertDialog.Builder(this.context);
        view = null;
        // This form uses the builder's standard title and icon instead of the custom title from
        // Init.
        builder.setTitle(Title);
        builder.setIcon(drawable);
        builder.setMessage(Hint);
    }

    public View GetView() {
        return view;
    }

    public void SetNegativeButton(@StringRes int Text, DialogInterface.OnClickListener Listener) {
        builder.setNegativeButton(Text, Listener);
    }

    public void SetPositiveButton(@StringRes int Text, DialogInterface.OnClickListener Listener) {
        builder.setPositiveButton(Text, Listener);
    }

    public void SetOnCancelClick(DialogInterface.OnCancelListener Listener) {
        builder.setOnCancelListener(Listener);
    }

    public void SetCancelable(boolean Cancelable) {
        builder.setCancelable(Cancelable);
    }

    public void SetRadioButton(CharSequence[] Items, int CheckedItem, DialogInterface.OnClickListener Listener) {
        builder.setSingleChoiceItems(Items, CheckedItem, Listener);
    }

    public void SetMultiChoiceButtons(CharSequence[] Items, boolean[] CheckedItems, DialogInterface.OnMultiChoiceClickListener Listener) {
        builder.setMultiChoiceItems(Items, CheckedItems, Listener);
    }

    public void Show(boolean isCancelable) {
        builder.create();
        dialog = builder.show();
        // isCancelable only controls dismissal by a touch outside the dialog; back-key cancelling
        // is set through SetCancelable.
        dialog.setCanceledOnTouchOutside(isCancelable);
    }

    public void Show() {
        builder.create();
        dialog = builder.show();
    }

    public void Close() {
        dialog.cancel();
    }
}
