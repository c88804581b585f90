/*
 * Keeps one ORMLite open-helper per database name and offers two queries over it. getInstance
 * reuses a cached helper while it reports open; otherwise it builds a new one on the application
 * context and replaces the map entry, so a closed helper is never handed out again. Schema
 * creation is handed to DatabaseHelper, and the query methods read NotificationStatus and
 * DocumentFile rows through ORMLite DAOs.
 */
package app.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.NotificationStatus;
import com.valreren.app.next.documents.DocumentFile;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppDatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Cache keyed by database name, touched only inside the synchronized getInstance; entries are
     * replaced but never removed.
     */
    private static HashMap<String, AppDatabaseHelper> helpersByName = new HashMap<>();

    public static synchronized AppDatabaseHelper getInstance(Context context, String databaseName) {
        // A missing entry and a helper that is no longer open both lead to a fresh helper, built
        // on the application context so no activity is held.
        if (!helpersByName.containsKey(databaseName) || !helpersByName.get(databaseName).isOpen()) {
            helpersByName.put(databaseName, new AppDatabaseHelper(context.getApplicationContext(), databaseName));
        }
        return helpersByName.get(databaseName);
    }

    private AppDatabaseHelper(Context context, String databaseName) {
        // Version 44 and the raw ormlite_config resource go to ORMLite; the null is the cursor
        // factory.
        super(context, databaseName, null, 44, R.raw.ormlite_config);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // The file is shared with DatabaseHelper: whichever helper opens it first builds the schema.
        new DatabaseHelper(ValrerenContext.getInstance().getContext()).onCreate(database, connectionSource);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }

    /**
     * Returns the notificationId of every NotificationStatus row whose read column is true, or an
     * empty list when none are read.
     */
    public ArrayList<String> getReadNotificationIds() throws SQLException {
        List<NotificationStatus> readNotifications = getDao(NotificationStatus.class)
                .queryBuilder()
                .where()
                .eq("read", true)
                .query();

        ArrayList<String> readIds = new ArrayList<>();
        for (NotificationStatus notificationStatus : readNotifications) {
            readIds.add(notificationStatus.notificationId);
        }

        return readIds;
    }

    /**
     * Matches on the id column and returns the first row found, or null when no row has that id.
     */
    public DocumentFile getDocumentById(String uuid) throws SQLException {
        return getDao(DocumentFile.class)
                .queryBuilder()
                .where()
                .eq("id", uuid)
                .queryForFirst();
    }


}
