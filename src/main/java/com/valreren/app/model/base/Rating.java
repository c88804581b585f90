package com.valreren.app.model.base;

import java.io.Serializable;

/**
 * One rating the attendee gave, keyed by the rated object's id.
 */
public class Rating implements Serializable {
    public String object_id;
    public String object_type;
    public float value;
}
