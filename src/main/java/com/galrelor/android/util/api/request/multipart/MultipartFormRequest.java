package com.galrelor.android.util.api.request.multipart;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.galrelor.android.util.api.request.GsonRequest;
import com.galrelor.android.util.log.MBLog;

import java.io.IOException;
import java.util.Map;

/**
 * Custom request object to create POST request with MultiPart file upload
 */
public class MultipartFormRequest<T> extends GsonRequest<T> {

    public static final String TAG = MultipartFormRequest.class.getSimpleName();
    private static final String REQUEST_CONTENT_TYPE = "multipart/form-data";
    private static final String BOUNDARY_LABEL = "; boundary=";

    private final String[] fileNames;
    private String boundary;

    /**
     * Need to have files, partNames and fileNames 1:1 and partNames.length == fileNames.length
     */
    private final byte[][] files;
    private String[] partNames;
    private byte[] entity;

    /**
     * You MUST include at least 1 file.  If you are only sending fields,
     * have them be sent in the request headers instead.
     *
     * @param method HTTP method (i.e. GET, POST, etc)
     *
     * @param url request URL
     *
     * @param clazz class for the GSON response to deserializer into
     *
     * @param headers HTTP headers
     *
     * @param listener response listener
     *
     * @param errorListener error listener
     *
     * @param partNames one name per file/ byte array, required
     *
     * @param files each byte array is a file to be uploaded
     */
    @Deprecated
    public MultipartFormRequest(int method,
                                String url,
                                Class<T> clazz,
                                Map<String, String> headers,
                                Response.Listener<T> listener,
                                Response.ErrorListener errorListener,
                                String[] partNames,
                                byte[][] files) {
        super(method, url, clazz, headers, listener, errorListener);
        this.partNames = partNames;
        this.files = files;
        if (files != null) {
            // The older constructor gives every file the same file name, "Data". With null files
            // this array is empty, and the null check in buildMultipartEntity skips the parts.
            fileNames = new String[files.length];
            for (int i = 0; i < files.length; i++) {
                fileNames[i] = "Data";
            }
        } else {
            fileNames = new String[0];
        }

        // The boundary must be set before buildMultipartEntity writes it into the body.
        // getBodyContentType reports the same value, so the header matches the part delimiters.
        boundary = "" + System.currentTimeMillis();
        // The body is built once, here. Changes to the fields after construction never reach
        // getBody.
        buildMultipartEntity();
    }

    /**
     * You MUST include at least 1 file.  If you are only sending fields,
     * have them be sent in the request headers instead.
     *
     * @param method HTTP method (i.e. GET, POST, etc)
     *
     * @param url request URL
     *
     * @param clazz class for the GSON response to deserializer into
     *
     * @param headers HTTP headers
     *
     * @param listener response listener
     *
     * @param errorListener error listener
     *
     * @param partNames one name per file/ byte array, required
     *
     * @param fileNames one name per file byte array, required
     *
     * @param files each byte array is a file to be uploaded
     */
    public MultipartFormRequest(int method,
                                String url,
                                Class<T> clazz,
                                Map<String, String> headers,
                                Response.Listener<T> listener,
                                Response.ErrorListener errorListener,
                                String[] partNames,
                                String[] fileNames,
                                byte[][] files) {
        super(method, url, clazz, headers, listener, errorListener);
        this.partNames = partNames;
        this.fileNames = fileNames;
        this.files = files;

        boundary = "" + System.currentTimeMillis();
        buildMultipartEntity();
    }

    private void buildMultipartEntity() {
        try {
            MultipartFormRequestBody.Builder builder = new MultipartFormRequestBody.Builder(boundary);

            //Multi-part fields

            // first do checks
            if (files != null && partNames != null && fileNames != null) {
                // Has to be 3 of equivalent size
                if (files.length == partNames.length && partNames.length == fileNames.length) {
                    // Parts are added only when all three arrays are non-null and of equal length.
                    // Otherwise the body is built with no parts at all.
                    for (int i = 0; i < files.length; i++) {
                        builder.addFilePart(partNames[i], fileNames[i], files[i]);
                    }
                }
            }

            //complete the request
            entity = builder.build();
        } catch (IOException e) {
            // If building throws, entity stays null and getBody returns null.
            String message = "IOException writing to ByteArrayOutputStream";
            MBLog.e(TAG, message, e);
        }
    }

    @Override
    public String getBodyContentType() {
        // For example, a boundary of 1500000000000 gives "multipart/form-data;
        // boundary=1500000000000".
        return REQUEST_CONTENT_TYPE + BOUNDARY_LABEL + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return entity;
    }
}
