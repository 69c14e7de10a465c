/*
 * Lets the user page through four background drawables and pick one, returning the pick to the
 * caller with result code 2 and the drawable id in the extra "imageId". onCreate builds the
 * drawable array and binds it to a ViewPager through the inner adapter. It ties a circle indicator
 * to the pager and opens on the page matching the shared ResourceIds.backgroundResId. A tap stores
 * that page's id in ResourceIds.backgroundResId, sets the result, finishes, shows an ordinal toast
 * and may show the launch activity's interstitial ad. Back returns the page in view without
 * updating the shared id.
 */
package s.hd_live_wallpaper.lord_krishna_live_wallaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.viewpagerindicator.CirclePageIndicator;

public class BackGroundSelection extends Activity {

	ViewPager pager;
	PagerAdapter pagerAdapter;
	CirclePageIndicator indicator;
	/**
	 * Drawable ids in page order; the page index is the array index, so findSelectedPosition,
	 * onBackPressed and the adapter all depend on this order.
	 */
	int[] backgroundIds;
	 int selectedViewId; 

	/**
	 * Returns the page holding the drawable stored in ResourceIds.backgroundResId. Falls back to
	 * page 0 when that id is not in backgroundIds, as before any pick.
	 */
	private int findSelectedPosition() {
		for (int i = 0; i < backgroundIds.length; i++) {
			if (backgroundIds[i] == ResourceIds.backgroundResId)
				return i;
		}
		return 0;
	}

	@Override
	public void onBackPressed() {
		Intent intentBack = new Intent();

		// Back also returns a result: the drawable of the page in view, under the same extra
		// "imageId" as a tap, even if it was never tapped.
		intentBack.putExtra("imageId", backgroundIds[pager.getCurrentItem()]);
		// Tap and Back both use result code 2, so the caller cannot tell them apart by code.
		setResult(2, intentBack);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clocks);
		backgroundIds = new int[] { R.drawable.bg1, R.drawable.bg2,
				R.drawable.bg3, R.drawable.bg4 };
		
		pager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new ImagePagerAdapter(this, backgroundIds);
		pager.setAdapter(pagerAdapter);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		// Runs after setAdapter, since the pager has no pages before it; with bg3 stored, the loop
		// returns 2 and the third page shows first.
		pager.setCurrentItem(findSelectedPosition());

	}
	
	
	public class ImagePagerAdapter extends PagerAdapter {

		Context context;
		int[] imageIds;
		LayoutInflater inflater;

		public ImagePagerAdapter(Context context, int[] imageIds) {
			this.context = context;
			this.imageIds = imageIds;
		}

		@Override
		public int getCount() {
			return imageIds.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own inflated view (see the return below), so identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(R.layout.viewpager_itembg, container, false);

			ImageView imageView = (ImageView) itemView
					.findViewById(R.id.flag);
			// position comes from the pager and stays below getCount, so it always indexes
			// imageIds within bounds.
			imageView.setImageResource(imageIds[position]);

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Written before finish so that reopening this screen starts on the tapped
					// page through findSelectedPosition.
					ResourceIds.backgroundResId = imageIds[position];
					Intent intentClick = new Intent();
					intentClick.putExtra("imageId", imageIds[position]);
					
					selectedViewId = view.getId();

					setResult(2, intentClick);
					finish();
					
					 // Ordinal for the 1-based page number: position 2 falls to case 2, giving the
					 // toast "3rd Background  Selected".
					 String suffix="st";
			   			  switch(position) 
				    	  {
			   			  	case 0:
			   			  		suffix="st";
			   			  		
				    		    break;
				    		    
				    		case 1:
				    			suffix="nd";
				    			
				    		    break;
				    		    
				    		case 2:
				    			suffix="rd";
				    			
				    		    break;
				    		    
				    		case 3:
				    			suffix="th";
				    			
				    		    break;
				    		    
				    		case 4:
				    			suffix="th";
				    			
				    		    break;
				    		    
				    		case 5:
				    			suffix="th";
				    			
				    		    break;
				    		    
				    		case 6:
				    			suffix="th";
				    			
				    		    break;
				    		    
				    		case 7:
				    			suffix="th";
				    			
				    		    break;
				    	  }
				    	  Toast.makeText(getApplicationContext(), (position+1)+suffix+" Background  Selected ",Toast.LENGTH_SHORT).show();
					
					// The call below runs only if interstitialAd.isLoaded() is true and either the
					// launch timer is unfinished with adCloseCount 0, or the timer has finished with
					// adCloseCount above 0.
					if(((!KrishnalaunchActivity.timerFinished &&	KrishnalaunchActivity.adCloseCount == 0) || (KrishnalaunchActivity.timerFinished &&KrishnalaunchActivity.adCloseCount > 0)) && KrishnalaunchActivity.interstitialAd.isLoaded())
						KrishnalaunchActivity.interstitialAd.show();	
				}
			});

			container.addView(itemView);

			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the view returned by instantiateItem, so the cast holds.
			container.removeView((View) object);

		}

	}

	

}
