/*
 * A full-screen activity with no title bar that pages through three help images, with a circle
 * indicator under the pager. HelpAdapter makes one ImageFragment per page. Each fragment stores
 * its page number in its arguments and reads it back in onCreateView to choose its drawable, so a
 * fragment the system rebuilds with the empty constructor still shows the right image.
 */
package com.milavia.face.swap.juggler.manualswap;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.viewpagerindicator.CirclePageIndicator;

public class HelpScreen extends FragmentActivity {
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		                       WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.result_screen);
		setContentView(R.layout.help_layout);
		ViewPager viewPager = (ViewPager)findViewById(R.id.help_pager);
		CirclePageIndicator pagerIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		viewPager.setAdapter(new HelpAdapter(getSupportFragmentManager(),this));
		// The indicator is bound after the adapter is set, so it takes its page count from the
		// adapter.
		pagerIndicator.setViewPager(viewPager);
	}
	
	static class HelpAdapter extends FragmentStatePagerAdapter{
		Context context;

		public HelpAdapter(FragmentManager fm, Context context) {
			super(fm);
			this.context = context;
		}

		@Override
		public Fragment getItem(int position) {
			return new ImageFragment(position);
		}

		@Override
		public int getCount() {
			// The count of 3 matches the three cases in ImageFragment's switch.
			return 3;
		}
		
		public static class ImageFragment extends Fragment {
			int num;

			// The system re-creates a saved page with this constructor; num then comes from the
			// arguments.
			public ImageFragment() {
			}

			public ImageFragment(int num) {
				this.num = num;
				Bundle args = new Bundle();
				args.putInt("num", num);
				setArguments(args);
			}

			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container,
					Bundle savedInstanceState) {
				// Read from the arguments, not the field, because a fragment rebuilt through the
				// empty constructor leaves num at 0.
				num = getArguments().getInt("num");
				View view = inflater.inflate(R.layout.helpitem, container, false);
				ImageView image = (ImageView) view.findViewById(R.id.current_image);
				// A page number outside 0 to 2 leaves the image with no background.
				switch (num) {
				case 0:
					image.setBackgroundResource(R.drawable.help_1);
					break;
				case 1:
					image.setBackgroundResource(R.drawable.help_2);
					break;
				case 2:
					image.setBackgroundResource(R.drawable.help_3);
					break;
				}
				return view;
			}
		}
		
	}

}
