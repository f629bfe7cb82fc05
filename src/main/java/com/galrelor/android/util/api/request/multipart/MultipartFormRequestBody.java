package com.galrelor.android.util.api.request.multipart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Encodes the body of a multipart/form-data request.
 */
public class MultipartFormRequestBody {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    public static class Builder {
        private final String boundary;
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        public Builder(String boundary) {
            this.boundary = boundary;
        }

        public Builder addFilePart(String name, String fileName, byte[] data) throws IOException {
            write(TWO_HYPHENS + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + LINE_END
                    + "Content-Type: application/octet-stream" + LINE_END + LINE_END);
            out.write(data);
            write(LINE_END);
            return this;
        }

        public byte[] build() throws IOException {
            write(TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
            return out.toByteArray();
        }

        private void write(String text) throws IOException {
            out.write(text.getBytes("UTF-8"));
        }
    }
}
