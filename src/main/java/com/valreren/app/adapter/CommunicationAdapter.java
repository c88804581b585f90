/*
 * Binds a mixed list of Category and Communication items into rows of one shared layout. getView
 * recycles rows through a ViewHolder kept in the view tag. It then shows either a category heading
 * (title plus container_1) or a communication with an optional subtitle and a button. The button
 * appears only when the communication's file id resolves to a Document in the repository. Its
 * label is open or download, depending on whether DocumentManager finds the file locally. Tapping
 * it hands the document to the hosting CommunicationActivity, so the adapter must be created with
 * that activity as its context.
 */
package com.valreren.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.CommunicationActivity;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.DocumentManager;
import com.valreren.app.model.Category;
import com.valreren.app.model.Communication;
import com.valreren.app.model.Document;
import com.valreren.app.ui.widget.button.BaseButtonView;

public class CommunicationAdapter extends BaseListAdapter {

    public CommunicationAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }


    /**
     * Created once in the constructor from the given context and reused for every row inflation.
     */
    LayoutInflater inflater;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if(view == null) {
            // Inflating against parent with attachToRoot false gives the row the list's layout
            // params without adding it to the list.
            view = inflater.inflate(R.layout.list_item_comunication, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView)view.findViewById(R.id.title);
            holder.subtitle = (TextView)view.findViewById(R.id.subtitle);
            holder.container1 = view.findViewById(R.id.container_1);
            holder.container2 = view.findViewById(R.id.container_2);
            holder.button = (BaseButtonView)view.findViewById(R.id.button);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Any item that is not a Category is cast to Communication, so the list must hold only
        // these two types. Each branch sets the visibility of subtitle, container_1 and button
        // itself, because a recycled row may come from the other kind.
        Object object = getItem(position);
        if(object instanceof Category) {
            Category category = (Category)object;
            holder.title.setText(category.title);
            holder.subtitle.setVisibility(View.GONE);
            holder.container1.setVisibility(View.VISIBLE);
            holder.button.setVisibility(View.GONE);
        } else {
            final Communication communication = (Communication)object;
            holder.title.setText(communication.title);

            // Whitespace-only subtitles count as empty: "  " trims to length 0 and the subtitle is
            // hidden.
            if(communication.subtitle != null && communication.subtitle.trim().length() > 0) {
                holder.subtitle.setText(communication.subtitle);
                holder.subtitle.setVisibility(View.VISIBLE);
            } else {
                holder.subtitle.setVisibility(View.GONE);
            }

            holder.container1.setVisibility(View.GONE);


            if(communication.hasFile()) {
                final Document document = ValrerenContext.getInstance().getDatabaseManager().getDocumentRepository().findOneById(communication.file);

                if(document != null) {
                    holder.button.setVisibility(View.VISIBLE);
                    // With a null url the file cannot be found locally, so the button shows
                    // "download".
                    if(document.url != null) {
                        if(documentManager().documentExists(document.url, document.getSuffix())) {
                            holder.button.setText(context.getString(R.string.open));
                        } else {
                            holder.button.setText(context.getString(R.string.download));
                        }
                    } else {
                        holder.button.setText(context.getString(R.string.download));
                    }


                    // A new listener replaces the old one on every bind, so a recycled row never
                    // opens the document of the item it showed before.
                    holder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((CommunicationActivity)context).downloadDocument(document);
                        }
                    });
                } else {
                    holder.button.setVisibility(View.GONE);
                }
            } else {
                holder.button.setVisibility(View.GONE);
            }
        }

        return view;
    }

    private static class ViewHolder {
        public TextView title, subtitle;
        public View container1, container2;
        public BaseButtonView button;
    }

    private DocumentManager documentManager() {
        return valrerenContext.getDocumentManager();
    }
}
