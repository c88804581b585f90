/*
 * Holds a push notification stored by ORMLite and filled from a parsed JSON tree. Its custom data
 * stays as JSON text until getCustomDataObject decodes it into a small type/id pair. The read
 * state lives in the persisted isRead column, accessed through getRead and setRead. The search
 * text is built from the title alone.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class Notification implements IdInterface, SearchableInterface {

    public static final String KEY_TITLE  = "title";
    public static final String KEY_DATE_SEND = "dateSend";

    /**
     * Matches the column ORMLite derives from the isRead field name, so queries can filter on read
     * state by this name.
     */
    public static final String FIELD_IS_READ = "isRead";
    public static final String FIELD_ID = "_id";

    public @DatabaseField(id = true, columnName = FIELD_ID) String id;
    public @DatabaseField String description;
    public @DatabaseField Boolean showInHome;
    public @DatabaseField String title;
    public @DatabaseField(dataType= DataType.DATE_LONG) Date dateSend;
    public @DatabaseField String appEventId;
    /**
     * Not a database field, so it is never persisted.
     */
    public Boolean _isRead;
    public @DatabaseField String customData;
    protected CustomData customDataObject;
    public @DatabaseField String _search;
    /**
     * Defaults to false for new objects, but parsing overwrites it with whatever the tree holds.
     */
    protected @DatabaseField Boolean isRead = false;

    /**
     * Decodes customData once and caches it; while customData is null it returns null and tries
     * again on the next call.
     */
    public CustomData getCustomDataObject(){
        if(this.customDataObject == null && customData != null){
            this.customDataObject = new CustomData();
            Gson g = new Gson();
            this.customDataObject.parseFromLinkedTreeMap(g.fromJson(customData, java.util.Map.class));
        }
        return this.customDataObject;
    }

    /**
     * An inner, non-static class, so each instance is tied to its enclosing Notification.
     */
    public class CustomData{
        public String object_type;
        public String object_id;

        /**
         * A null map raises NullPointerException, which is swallowed and leaves both fields null.
         */
        public void parseFromLinkedTreeMap(java.util.Map object){
            try{
                this.object_type = (String) object.get("object_type");
                this.object_id = (String) object.get("object_id");
            }catch(NullPointerException e){

            }
        }
    }

    /**
     * Replaces isRead with the server value, so a locally set read flag is lost when the
     * notification is parsed again.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> tree, AppEvent appEvent){
        this.id = (String) BaseParser.getValue(tree, "id");
        this.description =  (String) BaseParser.getValue(tree, "description");
        this.showInHome =  (Boolean) BaseParser.getValue(tree, "show_in_home");
        this.title =  (String) BaseParser.getValue(tree, Notification.KEY_TITLE);
        this.dateSend = BaseParser.getDateValue(tree, "date_send");
        this.customData = BaseParser.getValueJson(tree, "custom_data");
        this.isRead = (Boolean) BaseParser.getValue(tree, "is_read");

        if (appEvent != null) {
            this.appEventId = appEvent.id;
        }

    }

    @Override
    public String getId(){
        return this.id;
    }

    public Boolean getRead() {
        return isRead;
    }

    public void setRead(Boolean isRead) { this.isRead = isRead; }

    @Override
    public void setSearchField() {
        this._search = Tools.createSearchField(this.title);
    }
}
