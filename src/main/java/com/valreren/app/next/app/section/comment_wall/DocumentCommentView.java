/*
 * Shows a comment's attached document: its file name, formatted size and extension, plus an
 * indicator that switches between a spinner and a download control. After inflation, bindComment
 * fills the text fields from the comment's file. Separately, updateDownloadState flips visibility
 * from a DocumentFile's download status. Both can be called again on the same view, so each call
 * overwrites the fields it manages.
 */
package com.valreren.app.next.app.section.comment_wall;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.AppUtils;

import com.valreren.app.R;
import com.valreren.app.model.Comment;
import com.valreren.app.next.documents.DocumentFile;

public class DocumentCommentView extends LinearLayout {

    private TextView fileNameView;
    private ProgressBar progressBar;
    private TextView sizeView;
    private TextView extensionView;
    private View downloadView;

    public DocumentCommentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        // Inflates with attachToRoot true, so the layout's children become children of this
        // LinearLayout and the returned view is this view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.next_app_section_comment_wall_document_view, this, true);

        fileNameView = view.findViewById(R.id.file_name);
        progressBar = view.findViewById(R.id.progress_bar);
        // Tints the spinner's indeterminate drawable with a fixed colour using MULTIPLY.
        progressBar.getIndeterminateDrawable().setColorFilter(0xFF4A4A4A, PorterDuff.Mode.MULTIPLY);
        sizeView = view.findViewById(R.id.size);
        extensionView = view.findViewById(R.id.ext);
        downloadView = view.findViewById(R.id.download);
    }

    /**
     * Requires comment.getFile() to be non-null, since it is dereferenced three times without a
     * check.
     */
    public void bindComment(Comment comment) {
        fileNameView.setText(comment.getFile().getFilename());

        Double size_bytes = comment.getFile().getSize_bytes();
        if (size_bytes != null) {
            sizeView.setText(AppUtils.formatFileSize(size_bytes.longValue()));
        } else {
            // Clearing the text when the size is unknown stops a size from an earlier bind from
            // staying visible.
            sizeView.setText(null);
        }

        extensionView.setText(comment.getFile().getExtension());
    }

    public void updateDownloadState(DocumentFile file) {
        // The spinner shows only for a non-null file that is not yet downloaded. A null file gets
        // the same result as a downloaded one: the download view is visible and the spinner is
        // hidden.
        if(file!=null && !file.isDownloaded()) {
            progressBar.setVisibility(VISIBLE);
            downloadView.setVisibility(GONE);

        }else {
            progressBar.setVisibility(GONE);
            downloadView.setVisibility(VISIBLE);
        }
    }
}
