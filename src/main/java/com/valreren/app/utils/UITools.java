package com.valreren.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.ColorFaker;

/**
 * Shared look of alerts and buttons. An alert is a modal dialog when modal is true (the context
 * must then be an activity) and a toast otherwise, which is what callers holding only the
 * application context ask for.
 */
public class UITools {

    public static void alertUser(Context context, String message, Boolean modal,
                                 DialogInterface.OnClickListener onOk,
                                 DialogInterface.OnClickListener onCancel) {
        alertUser(context, message, modal, onOk, onCancel, null);
    }

    public static void alertUser(Context context, String message, Boolean modal,
                                 DialogInterface.OnClickListener onOk,
                                 DialogInterface.OnClickListener onCancel, String okText) {
        alertUser(context, message, modal, onOk, onCancel, okText, null);
    }

    /**
     * With a cancel listener the dialog also gets a cancel button; okText and cancelText replace
     * their labels. Without an OK listener the OK button only closes the dialog.
     */
    public static void alertUser(Context context, String message, Boolean modal,
                                 DialogInterface.OnClickListener onOk,
                                 DialogInterface.OnClickListener onCancel, String okText, String cancelText) {
        if (context == null) {
            return;
        }
        if (modal == null || !modal || !(context instanceof Activity)) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(okText != null ? okText : activity.getString(R.string.ok), onOk);
        if (onCancel != null) {
            builder.setNegativeButton(cancelText != null ? cancelText : activity.getString(R.string.cancel), onCancel);
        }
        builder.show();
    }

    /** Filled rounded button in the app's button colour; radius and horizontal padding in dp. */
    public static void storeButton(View view, Context context, int radiusDp, int paddingDp) {
        int color = buttonColor();
        view.setBackground(rounded(color, Tools.dpToPx(context, radiusDp), 0, color));
        view.setPadding(Tools.dpToPx(context, paddingDp), view.getPaddingTop(), Tools.dpToPx(context, paddingDp), view.getPaddingBottom());
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(Color.WHITE);
        }
    }

    /** White rounded button outlined and written in the app's button colour. */
    public static void storeButtonInverse(View view, Context context, int radiusDp, int paddingDp) {
        int color = buttonColor();
        view.setBackground(rounded(Color.WHITE, Tools.dpToPx(context, radiusDp), Tools.dpToPx(context, 1), color));
        view.setPadding(Tools.dpToPx(context, paddingDp), view.getPaddingTop(), Tools.dpToPx(context, paddingDp), view.getPaddingBottom());
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
    }

    /** A voted question: filled in the theme colour; radius in px. */
    public static void voteButton(View view, Context context, int radiusPx) {
        int color = Color.parseColor(ColorFaker.get_theme_ui_color());
        view.setBackground(rounded(color, radiusPx, 0, color));
    }

    /** A question not voted yet: white with a grey outline; radius in px. */
    public static void voteButtonInverse(View view, Context context, int radiusPx) {
        view.setBackground(rounded(Color.WHITE, radiusPx, Tools.dpToPx(context, 1), Color.parseColor("#dbdbdb")));
    }

    public static void configureSwipeRefresh(Context context, SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor(ColorFaker.get_theme_ui_color()));
    }

    private static GradientDrawable rounded(int fill, int radiusPx, int strokePx, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radiusPx);
        drawable.setColor(fill);
        if (strokePx > 0) {
            drawable.setStroke(strokePx, strokeColor);
        }
        return drawable;
    }

    /** The container's button colour from the manifest, else the theme colour of the app. */
    private static int buttonColor() {
        ValrerenContext valrerenContext = ValrerenContext.getInstance();
        String raw = valrerenContext.getConfigString("com.valreren.app.APP_BUTTON_COLOR");
        return Color.parseColor(raw == null || raw.isEmpty() ? ColorFaker.button_color() : valrerenContext.getAppButtonColor());
    }
}
