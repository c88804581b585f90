/*
 * Sends a multipart POST for a comment with a thread id, optional parent and body, optional files
 * and an optional inline image. getParams builds the text fields: the caller's pairs come first
 * and fixed keys then overwrite them. getByteData reads each mapped Uri fully through the
 * ContentResolver into a named part. The part's file name comes from getFileName and its MIME type
 * from getMimeType. getHeaders adds the bearer token.
 */
package app.comment;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.valreren.app.utils.FileUtils;
import com.valreren.app.utils.Tools;

import network.MultipartRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class CommentUploadRequest extends MultipartRequest {

    private final List<NameValuePair> params;
    private final String body;
    private final String threadId;
    private final String parentId;
    private final String accessToken;
    private final ContentResolver resolver;
    private final HashMap<String, Uri> fileUris;
    private final File imageFile;

    public CommentUploadRequest(List<NameValuePair> params, String url, String body, String threadId, String parentId, String accessToken, ContentResolver resolver, HashMap<String, Uri> fileUris, File imageFile, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        // An empty map is passed to the parent. Authorization is added later, in getHeaders.
        super(url, new HashMap<>(), listener, errorListener);
        this.params = params;
        this.body = body;
        this.threadId = threadId;
        this.parentId = parentId;
        this.accessToken = accessToken;
        this.resolver = resolver;
        this.fileUris = fileUris;
        this.imageFile = imageFile;
    }

    private String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme() != null && uri.getScheme().equals("content")) {
            Cursor cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst() && cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) >= 0) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            if (uri.getPath() != null) {
                result = uri.getPath();
                int cut = result.lastIndexOf('/');
                if (cut != -1) {
                    result = result.substring(cut + 1);
                }
            }
        }
        return result;
    }

    /**
     * Content Uris ask the resolver. Other Uris map their file extension, for example .jpg gives
     * image/jpeg. Either way the result is null when the type is unknown or there is no path.
     */
    private String getMimeType(Uri uri) {
        if (uri.getScheme() != null && uri.getScheme().equals("content")) {
            return resolver.getType(uri);
        } else {
            if (uri.getPath() != null) {
                File file = new File(uri.getPath());
                Uri fileUri = Uri.fromFile(file);
                String extension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
                return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
            return null;
        }
    }

    @Override
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        Map<String, DataPart> params = new HashMap<>();
        for (Map.Entry<String, Uri> entry : fileUris.entrySet()) {
            try (InputStream iStream = resolver.openInputStream(entry.getValue())) {
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];

                int len;
                // Copies the stream in chunks of up to 1024 bytes until read signals the end.
                while ((len = iStream.read(buffer, 0, buffer.length)) > 0) {
                    byteBuffer.write(buffer, 0, len);
                }
                byte[] inputData = byteBuffer.toByteArray();
                DataPart data = new DataPart(getFileName(entry.getValue()),
                        inputData,
                        getMimeType(entry.getValue()));
                params.put(entry.getKey(), data);

            } catch (IOException e) {
                e.printStackTrace();
                throw new AuthFailureError();
            }
        }
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        headers.put("Authorization", "Bearer " + accessToken);
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        // Fixed keys are written after the caller's pairs, so they replace any pair with the same
        // name.
        HashMap<String, String> params = new HashMap<>();
        for (NameValuePair param : this.params) {
            // Stores getValue() of the pair as the field value.
            params.put(param.getName(), param.getValue());
        }
        // thread_id is always put, even when threadId is null.
        params.put("thread_id", threadId);
        if (parentId != null) {
            params.put("parent_id", parentId);
        }
        if (body != null) {
            params.put("comment[body]", body);
        }
        try {
            if (imageFile != null) {
                // The whole image is read and base64-encoded into one form field, and its MIME
                // type goes in a field of its own.
                params.put("comment[image][data]", FileUtils.fileToBase64(imageFile));
                params.put("comment[image][mime_type]", Tools.getMimeType(imageFile.getAbsolutePath()));
            }
        } catch (IOException e) {
            // If encoding fails, the request fails rather than sending the comment without its image.
            throw new RuntimeException(e);
        }
        return params;
    }
}
