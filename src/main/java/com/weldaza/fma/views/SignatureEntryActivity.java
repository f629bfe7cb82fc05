/*
 * Shows a liability release text from the intent and lets the client draw a signature on
 * SignaturePad. On save, it writes the drawing to a PNG in the cache directory and uploads it with
 * the site id from the intent. The click handler dispatches the clear, cancel and save buttons,
 * and save does nothing while the pad is empty. A successful upload sets RESULT_OK and finishes. A
 * file or upload error leaves the activity open with an error dialog, so the client can try again
 * with the same drawing.
 */
package com.weldaza.fma.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.R;
import com.weldaza.fma.util.DialogHelper;
import com.galrelor.data.services.http.services.MbDataService;
import com.galrelor.domain.LiabilityRelease;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

/**
 * Shows the studio's liability release and lets the client sign it. The signature is uploaded to the studio;
 * the result is RESULT_OK once it is stored, RESULT_CANCELED when the client backs out.
 */
public class SignatureEntryActivity extends AppCompatActivity implements View.OnClickListener {

    private SignaturePad signaturePad;
    private DialogHelper dialogHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_entry);
        dialogHelper = new DialogHelper(this);

        // The release and the site id are read under fixed string keys, so the starting intent
        // must use exactly these keys.
        LiabilityRelease liabilityRelease = getIntent().getParcelableExtra("KEY_BUNDLE_LIABILITY_RELEASE");
        ((TextView) findViewById(R.id.liability_text)).setText(liabilityRelease.getText());
        signaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        findViewById(R.id.signature_clear).setOnClickListener(this);
        findViewById(R.id.signature_cancel).setOnClickListener(this);
        findViewById(R.id.signature_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.signature_clear) {
            signaturePad.clear();
        } else if (v.getId() == R.id.signature_cancel) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (!signaturePad.isEmpty()) {
            try {
                // Every save writes the same cache file name, replacing the previous image.
                uploadSignature(signaturePad.saveTo(new File(getCacheDir(), "liability_signature.png")));
            } catch (IOException e) {
                Timber.e(e, "Could not save the signature");
                dialogHelper.showErrorDialog(e);
            }
        }
    }

    private void uploadSignature(File signature) {
        dialogHelper.showModalProgressDialog();
        // A missing site id is sent as 0.
        int siteId = getIntent().getIntExtra("KEY_BUNDLE_SITEID", 0);
        MbDataService.getServiceInstance().loadLocationService().uploadLiabilityWaiver(signature, siteId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialogHelper.hideModalProgressDialog();
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The activity stays open with the drawing intact, so the client can press
                        // save again.
                        dialogHelper.hideModalProgressDialog();
                        dialogHelper.showErrorDialog(error);
                    }
                });
    }

    /** The area the client signs on with a finger. */
    public static class SignaturePad extends View {
        /**
         * Holds every stroke drawn since the last clear, in view coordinates.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public SignaturePad(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            // A 4 dp stroke converted to pixels, e.g. 12 pixels on a screen of density 3.
            paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A down event starts a new stroke at the finger. Every other action (move, up or
            // cancel) extends the line to the touch point. Returning true claims the gesture so
            // later move events keep arriving.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else {
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            return true;
        }

        boolean isEmpty() {
            return path.isEmpty();
        }

        void clear() {
            path.reset();
            invalidate();
        }

        /**
         * Draws the path on a white bitmap the size of the view, so the PNG has a solid
         * background. The quality value does not matter for lossless PNG, and try-with-resources
         * closes the stream even when compress fails.
         */
        File saveTo(File file) throws IOException {
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file;
        }
    }
}
