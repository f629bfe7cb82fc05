/*
 * Shows vouchers as rows with title, location, code, short-date expiry, status, fine print and a
 * barcode of the voucher code, passing a null sectionizer to the base adapter. Each bind styles
 * the row as active or inactive depending on whether the voucher is unused, then calls
 * generateBarCode. generateBarCode pads the code for EAN formats and uses a cached bitmap when
 * there is one; otherwise it renders the barcode on a new thread. The thread posts the bitmap only
 * if the ImageView's tag is still the same string object, and the bitmap enters the LRU cache on
 * the UI thread.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.PKVVoucher;
import com.weldaza.fma.util.ColorHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.text.DateFormat;
import java.util.List;

public class VouchersArrayAdapter extends SectionArrayAdapter<PKVVoucher> {

    /**
     * Short date format for the default locale, built once.
     */
    private final DateFormat dateFormatter;
    /**
     * Bitmap cache keyed by the padded barcode string; entries are sized in kilobytes so they
     * match the cacheSize limit.
     */
    private LruCache<String, Bitmap> mMemoryCache;

    public VouchersArrayAdapter(Context context, List<PKVVoucher> objects) {
        super(context, R.layout.appointment_header_row, android.R.id.text1, objects, null);

        dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);

        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        // For example, a 256 MB heap gives maxMemory 262144 KB and a 32768 KB cache; a 600x150
        // ARGB_8888 bitmap counts as 360000 / 1024 = 351 KB.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    @Override
    protected int getItemResource(int viewType) {
        return R.layout.voucher_row;
    }

    @Override
    protected VoucherHolder createItemViewHolder(int viewType, View view) {
        return new VoucherHolder(view);
    }

    @Override
    protected void bindItemView(int position, RecyclerView.ViewHolder rawHolder, int viewType) {
        final PKVVoucher item = getItem(position);

        CredentialsManager credentialsManager = CredentialsManager.getInstance(getContext());
        VoucherHolder holder = (VoucherHolder) rawHolder;
        holder.title.setText(Html.fromHtml(item.getPerkTitle()));

        // The barcode type comes from the gym settings when gym info and its settings exist,
        // otherwise CODE_39.
        GymSettings settings = (credentialsManager.getGymInfo() == null ? null : credentialsManager.getGymInfo().getSettings());
        BarcodeFormat barcodeType = (settings == null ? BarcodeFormat.CODE_39 : settings.getBarcodeType());

        holder.location.setText(item.getLocationName());
        holder.voucherID.setText(item.getVoucherCode());
        holder.expirationDate.setText(dateFormatter.format(item.getExpireDate()));
        holder.status.setText(item.getVoucherStatus());
        holder.finePrint.setText(item.getFinePrint());

        // The spinner shows and the image stays hidden until generateBarCode sets a bitmap, which
        // on a cache hit happens before this method returns.
        holder.voucherLoading.setVisibility(View.VISIBLE);
        holder.barcode.setVisibility(View.GONE);
        generateBarCode(item, holder.barcode, holder.voucherLoading, barcodeType);

        if (item.isUnused()) {
            setActiveCell(holder);
        } else {
            setInactiveCell(holder);
        }
    }

   /**
    * Applies one colour to four labels; the status colour is set separately by the callers and the
    * fine print is left alone.
    */
   private void setLabelColors(VoucherHolder holder, int color) {
       holder.title.setTextColor(color);
       holder.location.setTextColor(color);
       holder.expirationDate.setTextColor(color);
       holder.voucherID.setTextColor(color);
   }

    /**
     * Index 1 of getCompoundDrawables is the top drawable; mutate keeps the filter change off
     * other views sharing the drawable's state, and clearing undoes a tint an earlier inactive
     * bind may have left on a recycled view.
     */
    private void setActiveCell(VoucherHolder holder) {
        Drawable top = holder.status.getCompoundDrawables()[1];
        if (top != null) {
            top.mutate();
            top.clearColorFilter();
        }

        int color = ContextCompat.getColor(getContext(), R.color.menuPrimaryText);
        holder.status.setTextColor(ContextCompat.getColor(getContext(),
                R.color.successAction));

        setLabelColors(holder, color);
    }

    /**
     * Tints the top drawable with the primary text colour and gives the status and labels that
     * colour at 75% alpha.
     */
    private void setInactiveCell(VoucherHolder holder) {
        Drawable top = holder.status.getCompoundDrawables()[1];
        if (top != null) {
            top.mutate();
            top.setColorFilter(ContextCompat.getColor(getContext(), R.color.menuPrimaryText), PorterDuff.Mode.SRC_ATOP);
        }

        int color = ColorHelper.adjustAlpha(ContextCompat.getColor(getContext(), R.color.menuPrimaryText), 0.75f);
        holder.status.setTextColor(color);

        setLabelColors(holder, color);
    }

    @Override
    protected CharSequence getEmptySectionText() {
        return null;
    }

    private class VoucherHolder extends SectionItemViewHolder {
        TextView status;
        TextView title;
        TextView location;
        TextView expirationDate;
        TextView voucherID;
        ImageView barcode;
        TextView finePrint;

        ProgressBar voucherLoading;

        public VoucherHolder(View itemView) {
            super(itemView);

            status = (TextView) itemView.findViewById(R.id.voucher_status);
            title = (TextView) itemView.findViewById(R.id.voucher_title);
            location = (TextView) itemView.findViewById(R.id.voucher_location);
            expirationDate = (TextView) itemView.findViewById(R.id.voucher_expiration_date);
            voucherID = (TextView) itemView.findViewById(R.id.voucher_id);
            barcode = (ImageView) itemView.findViewById(R.id.voucher_barcode);
            finePrint = (TextView) itemView.findViewById(R.id.voucher_fine_print);

            voucherLoading = (ProgressBar) itemView.findViewById(R.id.voucher_loading);
        }
    }

    /**
     * Formats a data string to necessary for the barcode and barcode type.
     * Accounts for zero prefixing.
     * @param data  Barcode data string
     * @param barcodeType   Barcode type
     * @return  formatted data string
     */
    private String getDataString(String data, BarcodeFormat barcodeType) {
        String dataString = data;

        // EAN-8 left-pads with zeros and keeps the last 8 characters, so "123" becomes "00000123"
        // and "1234567890" becomes "34567890"; other formats pass through unchanged.
        switch (barcodeType) {
            case EAN_8:
                int size8 = data.length();
                dataString = ("00000000" + data).substring(size8);
                dataString = dataString.substring(0, 8);
                break;
            // EAN-13 works the same way with 13 characters, e.g. "12345" becomes "0000000012345".
            case EAN_13:
                int size13 = data.length();
                dataString = ("0000000000000" + data).substring(size13);
                dataString = dataString.substring(0, 13);
                break;
            default:
                break;
        }

        return dataString;
    }

    /**
     * Calls view methods, so it must run on the UI thread; it swaps the spinner for the image.
     */
    private void setBarcodeImage(@NonNull ImageView barcodeImage,
                                 @NonNull ProgressBar loadingBar,
                                 Bitmap bitmap) {
        barcodeImage.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        barcodeImage.setImageBitmap(bitmap);
    }

    /**
     * Generates a barcode and BitMatrix for the supplied data of the
     * specified and type and sets it to the ImageView at the end.
     *
     * @param item The item being barcoded
     * @param v ImageView to apply the barcode image to
     * @param loading ProgressBar loading view for hiding and showing
     * @param barcodeType The type of barcode encoding for the data string
     */
    public void generateBarCode(PKVVoucher item, final ImageView v, final ProgressBar loading, final BarcodeFormat barcodeType) {
        String data = getDataString(item.getVoucherCode(), barcodeType);

        // The tag records which string this view now waits for, and clearing the drawable removes
        // a barcode a recycled view still showed.
        v.setTag(data);
        v.setImageDrawable(null);
        final String finalData = data;

        Bitmap cachedImage = mMemoryCache.get(data);

        if (cachedImage != null) {
            setBarcodeImage(v, loading, cachedImage);
        } else {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Barcode is drawn at 90% of the configured dimensions.
                    Resources res = getContext().getResources();
                    // Drawn at 90% of the dimension resources, e.g. a 200px height becomes 180px.
                    int height = (int) (res.getDimension(R.dimen.perkville_voucher_barcode_height) * 0.9f);
                    int width = (int) (res.getDimension(R.dimen.perkville_voucher_barcode_width) * 0.9f);

                    Bitmap mBitmap = null;
                    Writer writer = new MultiFormatWriter();
                    try {
                        // If encoding throws, mBitmap stays null, nothing is posted, and the
                        // spinner stays visible.
                        BitMatrix bm = writer.encode(finalData, barcodeType, width, height);
                        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        int foregroundColor = Color.BLACK;
                        int backgroundColor = Color.WHITE;

                        // Each BitMatrix bit becomes one black or white pixel, filled column by
                        // column.
                        for (int i = 0; i < width; i++) {
                            for (int j = 0; j < height; j++) {
                                mBitmap.setPixel(i, j, bm.get(i, j) ? foregroundColor : backgroundColor);
                            }
                        }
                    } catch (WriterException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    if (mBitmap != null) {
                        // This is a reference comparison with the tag set above; if the view was
                        // rebound meanwhile, the bitmap is dropped and not cached.
                        if (v.getTag() == finalData) {
                            final Bitmap postBitmap = mBitmap;
                            v.post(new Runnable() {
                                public void run() {
                                    setBarcodeImage(v, loading, postBitmap);

                                    mMemoryCache.put(finalData, postBitmap);
                                }
                            });
                        }
                    }
                }
            });
            // Each cache miss starts its own thread.
            t.start();
        }
    }
}
