/*
 * Builds the registered Attendee from the "attendee" object inside "data". parseContent is a
 * no-op, and parseData runs only for status 200.
 */
package com.valreren.app.parser;

import com.valreren.app.model.Attendee;
import com.google.gson.internal.LinkedTreeMap;

public class RegisterParser extends BaseParser {
	
	Attendee attendee;
	
	public RegisterParser(String json) {
		super(json);
	}
	
	@Override
	protected void parseContent(Object content){
	}
	
	@Override
	protected void parseData(Object data){
		
		// A data code of null or 1 builds the attendee. Any other code leaves getAttendee
		// returning null.
		if (statusData.code == null || statusData.code == 1) {

			attendee = new Attendee();
			attendee.parseFromLinkedTreeMap((LinkedTreeMap<String, Object>) getValue(data, "attendee"));
			
		}
	}

	public Attendee getAttendee() {
		return attendee;
	}
}
