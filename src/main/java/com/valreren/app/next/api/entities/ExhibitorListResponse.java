package com.valreren.app.next.api.entities;

import java.util.ArrayList;

/**
 * Exhibitor list of an event: the JSON body is an array of exhibitors.
 */
public class ExhibitorListResponse extends ArrayList<ExhibitorResponseItem> {
}
