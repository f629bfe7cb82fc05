/*
 * Shows one promo: an optional caption and a remote image taken from a Promo passed in the
 * fragment arguments. getFragment stores the promo, onCreateView reads it back, and onResume binds
 * the views and starts the image download. Tapping the image records an analytics event and opens
 * the promo's link in a BrowserFragment, but only when a link is set.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.Promo;
import com.weldaza.fma.util.AnalyticsManager;
import com.weldaza.fma.util.ImageDownloadListener;
import com.weldaza.fma.util.ObservableNetworkImageView;
import com.weldaza.fma.views.MainNavigationActivity;
import com.galrelor.data.services.http.services.MbDataService;

import java.util.HashMap;
import java.util.Map;

public class PromoFragment extends FMAFragment {
	
	/* Keys for fragment arguments */
	private static final String ARGS_PROMO = "PromoFragment.ARGS_PROMO";
	
	private Promo promo;

	private TextView mPromoCaption;

	private ObservableNetworkImageView mPromoImage;

	private ProgressBar mLoading;
	
	/**
	 * The promo goes in as a Serializable argument, so it is restored with the fragment after
	 * recreation.
	 */
	public static Fragment getFragment(Promo promo) {
		Bundle args = new Bundle();
		args.putSerializable(ARGS_PROMO, promo);
		
		Fragment promoFragment = new PromoFragment();
		promoFragment.setArguments(args);
		
		return promoFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_promo, container, false);
		
		mPromoCaption = (TextView) v.findViewById(R.id.promo_caption);
		mPromoImage = (ObservableNetworkImageView) v.findViewById(R.id.promo_image);
		mLoading = (ProgressBar) v.findViewById(R.id.loading);
		
		
		Bundle args = getArguments();
		if(args != null){
			// Without arguments the promo stays null and onResume leaves the views untouched.
			promo = (Promo) args.get(ARGS_PROMO);
		} 
				
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();	
		
		// The views are bound again on every resume, so the image is requested again each time.
		if(promo != null){
			
			mPromoImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onPromoClick();
				}
			});
			
			// The caption is hidden when the title is null or empty.
			if(promo.getTitle() != null && !promo.getTitle().isEmpty()){
				mPromoCaption.setVisibility(View.VISIBLE);			
				mPromoCaption.setText(promo.getTitle());
			} else {
				mPromoCaption.setVisibility(View.GONE);	
			}
						
			loadPromoImage();
		}
	}
	
	private void loadPromoImage(){
		String thumbUrl = promo.getUrl();
	
		// The spinner stays visible until either listener callback hides it; the listener is set
		// before the URL so the result of this load is reported.
		mLoading.setVisibility(View.VISIBLE);
		mPromoImage.setResponseListener(new ImageDownloadListener() {
			
			@Override
			public void downloadSucceded() {
				
				mLoading.setVisibility(View.GONE);
				
			}
			
			@Override
			public void downloadFinishedWithError() {
				mLoading.setVisibility(View.GONE);
				
			}
		});
		
		mPromoImage.
			setImageUrl(thumbUrl, MbDataService.getServiceInstance().getImageLoader());
	}
	
	private void onPromoClick() {
		String link = promo.getLink();
		
		// With no link the tap does nothing, and no analytics event is sent.
		if(link != null && !"".equals(link)){			
			Map<String,String> parameters = new HashMap<String,String>();
			
			String flurryIdentifier = promo.getFlurryIdentifier();
			
			// The Identifier parameter is added only when the identifier is non-empty.
			if(flurryIdentifier != null && !"".equals(flurryIdentifier)){
				parameters.put("Identifier", flurryIdentifier);
			}
			
			AnalyticsManager.getInstance().
				trackEvent("PromoClick", parameters);
			
			((MainNavigationActivity)getActivity()).
				addFragmentToStack(BrowserFragment.getFragment(link));
		}
	}

}
