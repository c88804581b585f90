/*
 * Static Note access that does not extend BaseRepository. Each method gets the shared ORMLite
 * helper from OpenHelperManager, builds a new Note Dao over it, runs one operation and releases
 * the helper in finally, so the release happens even when the operation throws. SQLExceptions
 * propagate to the caller.
 */
package com.valreren.app.repository;

import android.content.Context;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Note;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;
import java.util.List;

public class NoteRepository
{
    /**
     * Inserts the note, or updates the existing row with the same id.
     */
    public static void createOrUpdate(Context context, Note note) throws SQLException
    {
    	try
    	{
    		getNoteDao(context).createOrUpdate(note);
    	}
    	finally
    	{
    		OpenHelperManager.releaseHelper();
    	}
    }
    
    public static void deleteNote(Context context, Note note) throws SQLException
    {
    	try
    	{
    		getNoteDao(context).delete(note);
    	}
    	finally
    	{
    		OpenHelperManager.releaseHelper();
    	}
    }

    /**
     * Looks up the note by its String id; ORMLite returns null when no row matches.
     */
    public static Note findNoteById(Context context, String noteId) throws SQLException
    {
        try
        {
            return getNoteDao(context).queryForId(noteId);
        }
        finally
        {
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * The query runs and the helper is released before the list is inspected. Returns the first
     * note matching user_id and entity_id, in database order, or null when none match.
     */
    public static Note findFirstNote(Context context, String userId, String entityId) throws SQLException
    {
        List<Note> notes;
        try
        {
            notes = getNoteDao(context).queryBuilder().where().eq("user_id", userId).and().eq("entity_id", entityId).query();
        }
        finally
        {
            OpenHelperManager.releaseHelper();
        }

        if (notes.size() > 0)
        {
            return notes.get(0);
        }

        return null;
    }

    /**
     * Builds a Note Dao keyed by String ids over a new AndroidConnectionSource that wraps the
     * helper.
     */
    private static Dao<Note, String> getNoteDao(Context context) throws SQLException
    {
        // Each call asks OpenHelperManager for the helper; the calling method releases it once
        // its database work is done.
        return DaoManager.createDao(new AndroidConnectionSource(OpenHelperManager.getHelper(context, DatabaseHelper.class)), Note.class);
    }

	
}
