/*
 * Static helpers used across the app: permission requests with a rationale dialog that leads to
 * settings, dp and file-size formatting, file names from URIs, network, job and service checks,
 * drawable tinting and ripple creation, plus deprecated shortcuts into ValrerenContext. No method
 * keeps state; each one reads what it needs from the passed Context or from the ValrerenContext
 * singleton. requestPermissionWithRationale reuses showConfirmDialog, and applyMultiplyTint goes
 * through the private applyTint.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.oauth.Token;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utilities functions
 */
public class AppUtils {

    /**
     * Apply tint to the current drawable
     *
     * @param drawable current drawable
     * @param color    tint color
     * @param mode     Type of tinting
     */
    private static void applyTint(@NonNull Drawable drawable,
                                  @ColorInt int color,
                                  @NonNull PorterDuff.Mode mode) {

        // The filter combines the given color with each pixel using the chosen PorterDuff mode.
        ColorFilter mColorFilter = new PorterDuffColorFilter(color, mode);
        // mutate() gives this drawable its own state, so other drawables loaded from the same
        // resource are not tinted along with it.
        drawable.mutate().setColorFilter(mColorFilter);
    }

    /**
     * Request a permission for a given fragment, showing a rationale dialog that leads to the app settings when needed
     *
     * @param fragment  fragment
     * @param requestId id of the response handler
     * @param permission permission
     * @param rationale rationale in case it's necessary
     */
    public static void requestPermissionWithRationale(Fragment fragment, final int requestId, final String permission,
                                                      String rationale, String acceptText, String cancelText) {

        final Activity activity = fragment.getActivity();
        // A fragment that is not attached to an activity has nothing to check against, so the call
        // does nothing.
        if (activity == null) return;

        int permissionCheck = ContextCompat.checkSelfPermission(activity, permission);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // The permission is not granted and no rationale is wanted, so the system is asked
            // directly and the result goes to the fragment under requestId.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                fragment.requestPermissions(new String[]{permission}, requestId);
            } else {
                // Permission should provide a rationale to show to users
                showConfirmDialog(activity, rationale, acceptText, new Runnable() {
                    @Override
                    public void run() {
                        // Accepting the rationale opens this app's system settings page rather
                        // than asking again, so the user can grant the permission there; declining
                        // only closes the dialog.
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        fragment.startActivity(i);
                    }
                }, cancelText);
            }
        } else {
            // Permission has been granted. Request permission popup
            fragment.requestPermissions(new String[]{permission}, requestId);
        }
    }


    /**
     * Convert dp to pixels according to the resolution
     *
     * @param context context required
     * @param dp      density in dp pixels to convert
     * @return pixels
     */
    public static int dpToPx(Context context, int dp) {
        // Multiplies by the display density and rounds, so 8 dp at density 2.0 gives 16 px and 3
        // dp at 1.5 gives 4.5, which rounds to 5.
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    /**
     * Find if connectivity network is available on the device
     *
     * @param context Current context
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // True for any active network the manager returns, without checking whether it is
        // connected or reaches the internet.
        return activeNetworkInfo != null;
    }

    public static String getFileName(Context context, Uri uri) {
        String result = null;
        // Only content URIs are queried for a display name; file and other schemes go straight to
        // the path fallback.
        if (uri.getScheme() != null && uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    // The index is checked first because a provider may leave out DISPLAY_NAME,
                    // and getColumnIndex then returns -1.
                    if (cursor.moveToFirst() && cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) >= 0) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    // Closed in finally so the cursor is released even when reading throws.
                    cursor.close();
                }
            }
        }
        // Falls back to the text after the last slash, so /storage/docs/report.pdf gives
        // report.pdf; a path with no slash is returned whole, and null comes back when there is no
        // path either.
        if (result == null && uri.getPath() != null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    @Deprecated
    public static String getAccessToken() {
        Token token = ValrerenContext.getInstance().getApiManager().getToken();
        // Returns null rather than a token that has expired or was never set.
        return (token == null || token.isExpired()) ? null : token.getAccessToken();
    }

    @Deprecated
    public static String getApiUrl2() {
        return ValrerenContext.getInstance().getAppPref().getApiUrl();
    }

    @Deprecated
    public static String getCurrentEventId() {
        return ValrerenContext.getInstance().getCurrentAppEvent().id;
    }

    @Deprecated
    public static ThemeColors getDefaultThemeColors() {
        return ThemeColors.fromTheme();
    }

    @Deprecated
    public static String getDatabaseName() {
        return ValrerenContext.getInstance().databaseName();
    }

    public static String formatFileSize(long bytes) {
        // Math.abs(Long.MIN_VALUE) overflows back to a negative number, so that one value is
        // clamped to Long.MAX_VALUE to keep the magnitude positive.
        long absBytes = (bytes == Long.MIN_VALUE) ? Long.MAX_VALUE : Math.abs(bytes);
        if (absBytes < 1024) {
            // Magnitudes below 1024 keep their sign and print as plain bytes, e.g. -5 B.
            return bytes + " B";
        }

        CharacterIterator ci = new StringCharacterIterator("KMGTPE");
        long value = absBytes;
        // Each pass divides the value by 1024 and moves to the next unit letter. For 1536 the
        // first test already fails, so the value stays 1536, the letter stays K and the result is
        // 1.5 KiB.
        for (long i = 40; i >= 0 && absBytes > (0xfffccccccccccccL >> i); i -= 10) {
            value >>= 10;
            ci.next();
        }
        // The sign is put back after the unit is chosen, so -1536 becomes -1.5 KiB.
        value *= Long.signum(bytes);
        // The last division by 1024.0 keeps one decimal; String.format uses the default locale, so
        // the decimal separator may be a comma.
        return String.format("%.1f %ciB", value / 1024.0, ci.current());
    }

    /**
     * Joins the entries with the delimiter and skips every entry but the last when it is empty or
     * only spaces. The list needs at least one element, because the last one is read
     * unconditionally. It is trimmed and appended even when blank, so [a, " ", b] with ", " gives
     * "a, b" while [a, b, " "] gives "a, b, ".
     */
    public static String joinNonBlank(String delimiter, List<String> toBeJoin) {
        String s = "";
        String[] fragments = toBeJoin.toArray(new String[0]);
        for (int i = 0; i < fragments.length - 1; i++) {
            String t = fragments[i];
            // The pattern matches spaces only, so an entry holding a tab or a newline counts as
            // non-blank and is kept.
            Matcher m = Pattern.compile(" *").matcher(t);
            if (!m.matches()) {
                s = s + fragments[i] + delimiter;
            }
        }
        s += fragments[fragments.length - 1].trim();
        return s;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean isJobPending(Context context, int jobId) {
        // Scans the jobs this app still has pending and matches on job id, so finished or
        // never-scheduled ids give false.
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        for (JobInfo job : jobs) {
            if (job.getId() == jobId) {
                return true;
            }
        }
        return false;
    }

    public static boolean isServiceRunning(Context context, Class serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list; entries match on fully qualified class name,
        // so any running service of that class counts.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        int wsl = services.size();

        if (wsl <= 0) {
            return false;
        }

        for (int i = 0; i < wsl; i++) {
            if (services.get(i).service.getClassName().equals(serviceClass.getName()))
                return true;
        }

        return false;
    }

    /**
     * Shows a dialog with the app's alert layout and msg as its text. The positive button runs
     * doOnSuccess when it is not null; the negative button appears only when cancelBtn is not
     * null, and it just dismisses the dialog.
     */
    public static void showConfirmDialog(Context context, String msg, String okBtn, final Runnable doOnSuccess,
                                         String cancelBtn) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.alert, null, false);
        builder.setView(view);
        ((TextView) view.findViewById(com.daasuu.bl.R.id.message)).setText(msg);
        builder.setPositiveButton(okBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (doOnSuccess != null) doOnSuccess.run();
            }
        });
        if (cancelBtn != null)
            builder.setNegativeButton(cancelBtn, null);

        // With back presses and outside taps disabled, the dialog closes only through one of its
        // buttons.
        builder.setCancelable(false);
        builder.show();
    }


    public static void applyMultiplyTint(@NonNull Drawable drawable, @ColorInt int color){
        // Multiply darkens toward the color: white pixels take the tint color, and transparent
        // pixels stay transparent.
        applyTint(drawable, color, PorterDuff.Mode.MULTIPLY);
    }

    public static RippleDrawable createRippleDrawable(int rippleColor, Drawable resourceDraw, Drawable resourceMask) {
        // ColorStateList picks the first row whose states match, so an enabled view gets
        // rippleColor and a disabled one gets transparent.
        int[][] mStates = new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_pressed}
        };

        int[] mColors = new int[]{
                rippleColor,
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                Color.TRANSPARENT
        };

        ColorStateList colorList = new ColorStateList(mStates, mColors);
        // resourceDraw is the content drawn under the ripple and resourceMask limits where the
        // ripple shows; RippleDrawable accepts null for either.
        return new RippleDrawable(colorList, resourceDraw, resourceMask);
    }
}
