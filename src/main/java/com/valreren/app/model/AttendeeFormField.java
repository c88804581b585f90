package com.valreren.app.model;

import java.io.Serializable;

/**
 * One custom field of the registration form, as the app config sends it (attendee_form_fields).
 */
public class AttendeeFormField implements Serializable {
}
