/*
 * Shows a list of image URLs as pictures filling their slot, each with a large progress spinner
 * centered over it until its download succeeds. Row views are built in code rather than inflated:
 * a RelativeLayout holding the image view and the spinner, both cached in an ImageHolder tag.
 * bindView points the image at the item's URL through the shared image loader from MbDataService
 * and hides the spinner on success.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.weldaza.fma.util.ImageDownloadListener;
import com.weldaza.fma.util.ObservableNetworkImageView;
import com.galrelor.data.services.http.services.MbDataService;

import java.util.List;

public class ImageArrayAdapter extends ArrayAdapter<String> {

	public ImageArrayAdapter(Context context, List<String> objects) {
		// Resource id 0 is passed because rows are built in code and ArrayAdapter's default row is
		// never used.
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Context ctx = this.getContext();
		if (convertView == null) {
			ViewGroup rlGroup = new RelativeLayout(ctx);
			
			// Gallery.LayoutParams are the type a Gallery parent expects for its children; both
			// dimensions fill the parent.
			rlGroup.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			ImageHolder holder = new ImageHolder();
			holder.image = new ObservableNetworkImageView(ctx);
			RelativeLayout.LayoutParams ivLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			ivLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
			holder.image.setLayoutParams(ivLayout);
			// FIT_CENTER scales the picture to fit inside the view while keeping its aspect ratio,
			// centered.
			holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			RelativeLayout.LayoutParams dlLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			dlLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
			ProgressBar dl = new ProgressBar(ctx, null,
					android.R.attr.progressBarStyleLarge);
			RelativeLayout.LayoutParams triLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			triLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
			dl.setLayoutParams(triLayout);
			holder.loading = dl;

			rlGroup.addView(holder.image);

			// Added after the image, so the spinner is drawn on top of it.
			rlGroup.addView(dl);
			rlGroup.setTag(holder);
			convertView = rlGroup;
		}
		bindView(position, convertView, parent);

		return convertView;
	}

	public void bindView(int position, View convertView, ViewGroup parent) {

		String thumbUrl = this.getItem(position);
		
		final ImageHolder holder = (ImageHolder) convertView.getTag();
		ObservableNetworkImageView image = holder.image;

		// The spinner is shown again on every bind, so a recycled row shows loading for its new
		// URL until that download succeeds.
		holder.loading.setVisibility(View.VISIBLE);

		// A new listener is set on each bind; on success it hides this holder's spinner.
		image.setResponseListener(new ImageDownloadListener() {
			@Override
			public void downloadSucceded() {
				holder.loading.setVisibility(View.GONE);
			}

			@Override
			public void downloadFinishedWithError() {
			}
		});

		image.setImageUrl(thumbUrl, MbDataService.getServiceInstance().getImageLoader());
	}

	private class ImageHolder {
		ObservableNetworkImageView image;
		ProgressBar loading;

	}
}
