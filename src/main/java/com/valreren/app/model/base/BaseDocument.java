package com.valreren.app.model.base;

import com.valreren.app.repository.BaseRepository;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the stored items whose tags are kept as JSON text ([{id, name}, ...]). getTagsObject
 * gives the tag ids; subclasses may fill tagsArrayList themselves before calling it.
 */
public abstract class BaseDocument implements BaseRepository.TagInterface, Serializable {

    protected transient ArrayList<String> tagsArrayList;

    protected abstract String getTags();

    @Override
    public ArrayList<String> getTagsObject() {
        if (tagsArrayList == null) {
            tagsArrayList = new ArrayList<String>();
            List<?> tags = null;
            try {
                tags = new Gson().fromJson(getTags(), List.class);
            } catch (RuntimeException e) {
                tags = null;
            }
            if (tags != null) {
                for (Object tag : tags) {
                    Object id = tag instanceof Map ? ((Map) tag).get("id") : tag;
                    if (id != null) {
                        tagsArrayList.add(id.toString());
                    }
                }
            }
        }
        return tagsArrayList;
    }
}
