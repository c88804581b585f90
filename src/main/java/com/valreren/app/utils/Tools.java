/*
 * Collects static helpers used across the app: tinting images and category backgrounds, showing
 * and hiding the soft keyboard, debug toasts and logs that act only in debug mode, and text
 * helpers for word counts, capitals, search text and HTML with clickable links. It also crops
 * images to an oval, checks the network and root state, and handles an expired session. Several
 * helpers read the app-wide context singleton for debug mode, the database or the current user.
 * When a session expires, the stored user, token and message data are wiped, and after a dialog
 * the user is sent back to the splash screen.
 */
package com.valreren.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppUtils;

import com.valreren.app.R;
import com.valreren.app.activity.SplashAppActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.Category;
import com.valreren.app.model.base.Categorizable;
import com.valreren.app.utils.algorithm.Md5;
import com.google.firebase.crashlytics.internal.common.CommonUtils;

import java.io.InputStream;
import java.util.Scanner;

import net.sf.junidecode.Junidecode;

public class Tools {

    public static void applyColor(ImageView iv, int color){
        if(iv == null || iv.getDrawable() == null)
            return;
        // mutate gives this view its own drawable state, so drawables loaded from the same
        // resource elsewhere keep their colour.
        Drawable d = iv.getDrawable().mutate();
        d.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        iv.setImageDrawable(d);
    }

    /**
     * The item's own colour wins; otherwise the colour of its category from the repository is
     * used, and a missing or empty value at either step leaves the view transparent. Colour
     * strings go to Color.parseColor, which throws on text it cannot parse.
     */
    public static void applyColorCategory(View view, Categorizable app) {
        String categoryColor = app.getColor();
        if(categoryColor == null || categoryColor.equals("")){

            String category_id = app.getCategory();
            if(category_id == null || category_id.equals("")){
                categoryColor = null;
            } else {
                Category category = (Category) ValrerenContext.getInstance().getDatabaseManager().getCategoryRepository().findOneById(category_id);
                if(category != null){
                    if(category.color != null && !category.color.equals("")){
                        categoryColor = category.color;
                    } else {
                        categoryColor = null;
                    }
                } else {
                    categoryColor = null;
                }
            }

        }
        if(categoryColor!=null) {
            view.setBackgroundColor(Color.parseColor(categoryColor));
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public static void closekeyboard(Activity activity) {
        View focusedView = activity.getCurrentFocus();
        // Only an EditText focus is handled; any other focused view, or none, leaves the keyboard
        // as it is.
        if(focusedView instanceof EditText){
            Tools.closekeyboard(activity.getApplicationContext(), (EditText) focusedView);
        }
    }

    public static String convertStreamToString(InputStream is) {
        // The "\A" delimiter matches only at the start of input, so the single token is the whole
        // stream; an empty stream yields "".
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Joins the transliterated forms of all non-null texts with no separator, so "Café" and "Noël"
     * give "CafeNoel".
     */
    public static String createSearchField(String... texts) {
        String searchText = "";
        for (String t: texts) {
            if(t != null)
                searchText = searchText + Junidecode.unidecode(t);
        }
        return searchText;

    }

    public static void debugErrorMessage(Context context, String s) {
        if(ValrerenContext.getInstance().isDebugMode()){
            Toast.makeText(context, "[debug] "+s, Toast.LENGTH_LONG).show();
            logErrorMessage(s);
        }
    }

    public static void debugMessage(Context context, String s) {
        if(ValrerenContext.getInstance().isDebugMode()){
            Toast.makeText(context, "[debug] "+s, Toast.LENGTH_SHORT).show();
            logMessage(s);
        }
    }

    public static boolean existConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any active network counts, whether or not it can reach a server.
        return cm.getActiveNetworkInfo() != null;
    }

    @Deprecated
    public static int dpToPx(Context context, int dp){
        return AppUtils.dpToPx(context, dp);
    }

    /**
     * A URL without a known extension yields null.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public static int getNumWords(String str){
        String trim = str.trim();
        if (trim.isEmpty())
            return 0;
        // Example: "  a b\tc " trims to "a b\tc" and splits into 3 words; a blank string returns 0
        // before the split.
        return trim.split("\\s+").length; // separate string around spaces
    }

    /**
     * Crops the bitmap to the oval that fills its bounds, so a non-square bitmap becomes an
     * ellipse. The input bitmap is recycled, so callers must use only the returned one.
     */
    public static Bitmap getRoundedBitmap(Bitmap originalBitmap, Integer strokeColor) {
        int h = originalBitmap.getHeight();
        int w = originalBitmap.getWidth();
        Bitmap roundedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundedBitmap);
        Paint paint = new Paint();

        Rect rect = new Rect(0, 0, w, h);
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);
        // Only the alpha of this oval matters; it is the mask that the next draw keeps pixels
        // inside.
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps the source only where the canvas is already opaque, so the photo shows
        // inside the oval and the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(originalBitmap, rect, rect, paint);

        if(strokeColor!=null) {

            Paint strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setColor(strokeColor);
            strokePaint.setStyle(Paint.Style.STROKE);
            // With SRC_IN the 5-pixel stroke lands only on opaque pixels, so the half of the line
            // outside the oval is dropped and the ring sits inside the image edge.
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            strokePaint.setStrokeWidth(5);
            canvas.drawOval(new RectF(new Rect(0, 0, w, h)), strokePaint);

        }

        originalBitmap.recycle();
        return roundedBitmap;
    }

    public static int getIconResourceByType(Context context, String type){
        // Looks for a drawable named "widgets_social_" plus the type; getIdentifier returns 0 when
        // none exists, which falls back to the default icon.
        int resourceId = context.getResources().getIdentifier("widgets_social_"+type, "drawable", context.getPackageName());
        if(resourceId != 0)
            return resourceId;
        return R.drawable.widgets_social_default;
    }

    public static Spannable linkifyHtml(String html, int linkifyMask, String prepend) {
        // The cast relies on Html.fromHtml returning a SpannableStringBuilder. The anchors are
        // read before the prepend; appending keeps the same span objects, so their positions are
        // read later from the new text.
        SpannableStringBuilder text = (SpannableStringBuilder) Html.fromHtml(html);
        URLSpan[] currentSpans = text.getSpans(0, text.length(), URLSpan.class);

        if(prepend!=null){
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(prepend).append(text);
            text = builder;
        }

        if(text.length()>0){
            // Only one trailing newline is removed.
            if(text.charAt(text.length()-1) == '\n'){
                text.replace(text.length()-1, text.length(), "");
            }
        }

        SpannableString buffer = new SpannableString(text);
        // Linkify.addLinks removes existing URLSpans from the buffer, so the anchors from the HTML
        // are put back in the loop below.
        Linkify.addLinks(buffer, linkifyMask);

        for (URLSpan span : currentSpans) {
            int end = text.getSpanEnd(span);
            int start = text.getSpanStart(span);
            buffer.setSpan(span, start, end, 0);
        }

        return buffer;
    }

    public static void logErrorMessage(String s) {
        if(ValrerenContext.getInstance().isDebugMode() && s!=null){
            Log.e("VALREREN_LOG_MESSAGE", s);
        }
    }

    public static void logExceptionMessage(Exception e) {
        // The stack trace is printed in every build; the two log lines appear only in debug mode,
        // and a null message is skipped.
        e.printStackTrace();
        logErrorMessage("-------------- EXCEPTION ----------------");
        logErrorMessage(e.getMessage());
    }

    public static void logMessage(String s) {
    }

    // EditText tools
    public static void openKeyboard(Context context, EditText editText) {
        if(context!=null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void populateFromHTML(TextView textView, String html){
        if(html!=null) {
            populateFromHTML(textView, html, null);
        }
    }

    public static final String md5(final String toEncrypt) {
        return Md5.md5(toEncrypt);
    }

    public static void sessionExpired(ValrerenContext context, final Context appContext){
        UserManager userManager = context.getUserManager();
        // Nothing happens unless the current user is logged in.
        if(userManager.getUser().getLogged()) {
            userManager.deleteUser();
            context.getApiManager().deleteToken();
            context.getDatabaseManager().getMessageThreadRepository().deleteAll();
            // Stored events are cleared only in multi-event mode, together with the current event.
            if(context.isMultiEvent()){
                context.getDatabaseManager().getAppEventRepository().deleteAll();
                context.setCurrentAppEvent(null);
            }
            context.getDatabaseManager().getMessageRepository().deleteAll();

            UITools.alertUser(appContext, appContext.getString(R.string.session_expired_error), true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(appContext, SplashAppActivity.class);
                    // NEW_TASK is needed to start from a context that is not an activity;
                    // CLEAR_TASK with it drops the existing back stack, so the splash screen
                    // starts a fresh task, and an EXIT extra is added to the intent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("EXIT", true);
                    appContext.startActivity(intent);

                }
            }, null, appContext.getString(R.string.ok));
        }
    }

    public static void systemMessage(Context context, String s) {
        Toast.makeText(context,s, Toast.LENGTH_LONG).show();
    }

    public static boolean isDeviceRooted() {
        return CommonUtils.isRooted();
    }

    public static void removeColor(ImageView iv){
        // Unlike applyColor, this expects a view that has a drawable.
        iv.getDrawable().clearColorFilter();
    }

    public static String wordFirstCap(String str){
        // Splitting on single spaces gives empty pieces for runs of spaces, and those pieces are
        // skipped. A space is still added after each kept word that is not the last piece, so
        // "hello   world" gives "Hello World".
        String words[]=str.trim().split(" ");
        StringBuilder ret = new StringBuilder();
        for(int i=0;i<words.length;i++) {
            if(words[i].trim().length()>0) {
                ret.append(Character.toUpperCase(words[i].trim().charAt(0)));
                ret.append(words[i].trim().substring(1));
                if(i<words.length-1) {
                    ret.append(' ');
                }
            }
        }
        return ret.toString();
    }

    public static void populateFromHTML(TextView textView, String html, String prepend){
        // Web, email, phone and map address links are found on top of the anchors from the HTML;
        // the link colour comes from ColorFaker.link_color(), and LinkMovementMethod makes the
        // links respond to taps.
        Spannable linkified = linkifyHtml(html,Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES |
            Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES, prepend);

        textView.setText(linkified);
        textView.setLinkTextColor(Color.parseColor(ColorFaker.link_color()));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void closekeyboard(Context context, EditText editText){
        if(context!=null) {
            // Focus is cleared before hiding, so the field does not keep the cursor once the
            // keyboard is gone.
            editText.clearFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void applyColor(Drawable drawable, int color){
        // Tints the drawable in place, so every view that shares this drawable state changes too.
        drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

}
