/*
 * Builds the list of an exhibitor's related documents, using one DocumentRelatedItemView per
 * entry. populate clears the container, binds each document's title to a new row and wires a click
 * listener. A tap reports the document's url through DocumentClickListener.
 */
package com.valreren.app.next.app.section.exhibitor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.valreren.app.R;
import com.valreren.app.next.api.entities.ExhibitorResponseItem;

import java.util.ArrayList;

public class DocumentsRelatedView extends LinearLayout {

    private final ViewGroup listContainer;

    public DocumentsRelatedView(Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.next_app_section_exhibitor_documents_related_view, this, true);
        listContainer = findViewById(R.id.list);
    }

    public void populate(ArrayList<ExhibitorResponseItem.Document> data, DocumentRelatedItemView.DocumentClickListener listener) {
        // Clearing first means each call replaces earlier rows. An empty list produces no rows.
        listContainer.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            final DocumentRelatedItemView itemView = new DocumentRelatedItemView(getContext(), null);
            // Each row captures its own document object, so a click reports that row's document
            // even if the list changes later.
            final ExhibitorResponseItem.Document item = data.get(i);
            itemView.setState(item);
            itemView.setOnClickListener(v -> dispatchClick(listener, item, v));
            listContainer.addView(itemView);
        }
    }

    private static void dispatchClick(DocumentRelatedItemView.DocumentClickListener listener, ExhibitorResponseItem.Document item, View v) {
        // Passes only the document's url field to the listener.
        listener.onDocumentSelected(item.url);
    }
}
