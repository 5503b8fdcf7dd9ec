/*
 * Runs a hold-to-scan screen that ends in a mood result. Pressing the scanner box starts a looping
 * ray animation, and every second animation repeat lights one of ten progress bars. Releasing,
 * pausing or reaching the last bar calls finishScan. Only a hold longer than SCAN_TIME starts
 * CalculatingTask, which counts a percentage to 100 and then builds a Mood from the gender stored
 * in default shared preferences. scanFlipper moves through three children (0 scanner, 1
 * calculating, 2 result), and the back key, the try-again button and the share methods all depend
 * on which child is showing.
 */
package com.rennenia.moodscanner.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rennenia.applib.activity.ParentMainActivity;
import com.rennenia.applib.logic.Settings;
import com.rennenia.moodscanner.R;
import com.rennenia.moodscanner.logic.Mood;

/**
 * Calls inherited helpers such as interstitial, fblike, share, otherApps, buyAdblock and the store
 * link getters; the scanner, gender choice and result display are handled here.
 */
public class MainActivity extends ParentMainActivity {

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private SideMenuAdapter mMenuAdapter;
	Typeface tf;
	private ImageView scanRay;
	private TranslateAnimation scanAnimation;
	/**
	 * Length in ms of one ray sweep; the animation repeats in reverse, so the repeat callback
	 * fires about every 300 ms.
	 */
	private int ANIM_TIME = 300;
	/**
	 * A scan must last strictly longer than this many ms to produce a result; shorter holds are
	 * discarded in finishScan.
	 */
	private int SCAN_TIME = 6000;
	/**
	 * Total ms of the percentage count; CalculatingTask splits it into 100 steps of 20 ms.
	 */
	private int CALC_TIME = 2000;
	private View[] bars;
	private ImageButton menuButton;
	private SoundPool attentionPool;
	/**
	 * Counts animation repeats within one scan, from 0 to 19; even values light bar scanlvl/2, so
	 * values 0, 2, …, 18 light bars 0 to 9.
	 */
	private int scanlvl = 0;
	private int start_sound_id;
	private int stop_sound_id;
	/**
	 * Set by the load listener; both sounds are played only once it is true.
	 */
	protected boolean attentionPoolLoaded;
	private TextView percentView;
	private ViewFlipper scanFlipper;
	private ViewFlipper resultFlipper;
	/**
	 * Index order is female, male, whatever, matching the three click listeners and initGender.
	 */
	ImageView[] genderImages = new ImageView[3];
	private int gender_selected = 0;
	private String GENDER_PREF = "gender_pref";
	/**
	 * Null until the first CalculatingTask completes; shareResult and shareResultMail dereference
	 * it, so sharing relies on a result having been shown.
	 */
	private Mood current_mood = null;
	private TextView resultDescription;
	private ImageView resultGender;
	private ImageView resultMood;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, FEATURE_ALL);
		setContentView(R.layout.activity_main);
		// initViews looks up views in activity_main, so it must run after setContentView.
		initViews();		
	}


	@Override
	public void onBackPressed() {
		// An open drawer takes the back press first; otherwise the action depends on the scanner
		// page.
		if(mDrawerLayout.isDrawerOpen(mDrawerList))
		{
			mDrawerLayout.closeDrawers();
		}
		else
		{
			// On child 1 (calculating) back does nothing, so the calculation cannot be left this
			// way; on the result page it returns to the scanner instead of leaving.
			int id = scanFlipper.getDisplayedChild();
			if(id==0) super.onBackPressed();
	 		else if(id==2)
	 		{
	 			interstitial();
	 			reset();
	 		}
		}
	}
	
	 @Override
	protected void onPause() {
		// Ends any running scan so vibration and the ray stop when the activity leaves the
		// foreground; a hold already longer than SCAN_TIME still starts the calculation here.
		finishScan();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The sound pool holds native audio resources; each activity instance releases its own.
		attentionPool.release();
		super.onDestroy();
	}


	private void initViews() {
		// Loaded once and applied to the drawer header, menu items, result texts and buttons.
		tf = Typeface.createFromAsset(getAssets(), "font.ttf");
		mDrawerLayout = findViewById(R.id.drawer_layout);
		mDrawerList = findViewById(R.id.listview_drawer);

		mMenuAdapter = new SideMenuAdapter();

		TextView header = (TextView) getLayoutInflater().inflate(R.layout.menu_title_element, mDrawerList, false);
		header.setTypeface(tf);
		// Header and footer are added before setAdapter, which older Android versions require.
		mDrawerList.addHeaderView(header);
			
			View footer = getLayoutInflater().inflate(R.layout.portals_layout, mDrawerList, false);
			footer.findViewById(R.id.button_facebook).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					fblike();
				}
			});
			mDrawerList.addFooterView(footer);

		mDrawerList.setAdapter(mMenuAdapter);


		scanFlipper = findViewById(R.id.scanner_flipper);
		scanFlipper.setInAnimation(this, android.R.anim.slide_in_left);
		scanFlipper.setOutAnimation(this, android.R.anim.slide_out_right);
		percentView = findViewById(R.id.percent);
		// Lit in array order by the repeat listener; ten entries cover scanlvl/2 for scanlvl 0 to
		// 18.
		bars = new View[] { findViewById(R.id.bar0), findViewById(R.id.bar1), findViewById(R.id.bar2), findViewById(R.id.bar3), findViewById(R.id.bar4), findViewById(R.id.bar5), findViewById(R.id.bar6), findViewById(R.id.bar7), findViewById(R.id.bar8), findViewById(R.id.bar9) };

		resultDescription = findViewById(R.id.resultText);
		resultDescription.setTypeface(tf);
		resultGender = findViewById(R.id.result_gender);
		resultMood = findViewById(R.id.result_mood);
		((TextView) findViewById(R.id.calculatin_view)).setTypeface(tf);
		((TextView) findViewById(R.id.choose_text)).setTypeface(tf);
		
		resultFlipper = findViewById(R.id.resultFlipper);
		resultFlipper.setInAnimation(this, android.R.anim.fade_in);
		resultFlipper.setOutAnimation(this, android.R.anim.fade_out);
		
		menuButton = findViewById(R.id.menu_button);
		menuButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				mDrawerLayout.openDrawer(mDrawerList);

			}
		});
		
		// Returning true consumes the gesture so ACTION_UP is also delivered here;
		// initScannerView, called later, sets an identical listener on the same view, and that one
		// is kept.
		findViewById(R.id.scaner_box).setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {	
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					startScan();
				}
				else if(event.getAction()==MotionEvent.ACTION_UP)
				{
					finishScan();
				}
				return true;
			}
		});
		
		genderImages= new ImageView[] { findViewById(R.id.button_fem), findViewById(R.id.button_mal), findViewById(R.id.button_wha) };
		genderImages[0].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectGender(Mood.GENDER_FEMALE);
			}
		});
		genderImages[1].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectGender(Mood.GENDER_MALE);
			}
		});
		genderImages[2].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectGender(Mood.GENDER_WHATEVER);
			}
		});
		TextView shareButton = findViewById(R.id.share_button);
		shareButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareMain();
				
			}
		});
		shareButton.setTypeface(tf);
		TextView tryAgainButton = findViewById(R.id.try_again_button);
		tryAgainButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				interstitial();
				reset();
			}
		});
		tryAgainButton.setTypeface(tf);
		initAttentionMusic();
		initScannerView();
		// Runs after genderImages is filled, because it sets their images.
		initGender();
	}


	/**
	 * Returns both flippers to their first page and clears the percentage so the next scan starts
	 * from the scanner view.
	 */
	private void reset() {
		resultFlipper.setDisplayedChild(0);
		scanFlipper.setDisplayedChild(0);
		percentView.setText("0%");
	}


	/**
	 * Positions 0 to 3 map to about, share, other apps and remove ads, in the same order as
	 * SideMenuAdapter's menu and imgs arrays; any other position gets no listener. Each action
	 * also closes the drawer.
	 */
	private void setClickListener(View v, int id){
		switch(id)
		{
		case 0:		
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {				
					showAboutUs();
					mDrawerLayout.closeDrawers();
				}
			});				
			break;
		case 1:
			v.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {				
					share();
					mDrawerLayout.closeDrawers();
				}
			});	
			break;
		case 2:
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {				
					otherApps();
					mDrawerLayout.closeDrawers();				
				}
			});	
			break;
		case 3:
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					buyAdblock();
					mDrawerLayout.closeDrawers();				
				}
			});	
			break;
		}
	}

    
 private void initGender()
 {
		// Also refreshes gender_selected, which CalculatingTask reads when building the Mood.
		gender_selected = getGender();
		// Exactly one button shows its "on" image when the stored value equals one of the three
		// Mood constants.
		genderImages[0].setImageResource(gender_selected==Mood.GENDER_FEMALE?R.drawable.female_on:R.drawable.female_off);
		genderImages[1].setImageResource(gender_selected==Mood.GENDER_MALE?R.drawable.male_on:R.drawable.male_off);
		genderImages[2].setImageResource(gender_selected==Mood.GENDER_WHATEVER?R.drawable.whatever_on:R.drawable.whatever_off);
 }
	

	protected void showAboutUs() {
		Dialog dialog = new Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		// The transparent window background lets the layout's own background show through the
		// full-screen dialog.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.alert_aboutus);
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Builds "<version label> <versionName>.<applib_version integer>".
			String ver = getString(R.string.applib_version_nr) + " " + pInfo.versionName + "." + getResources().getInteger(R.integer.applib_version);
			((TextView) dialog.findViewById(R.id.about_us_ver)).setText(ver);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the version view keeps its layout text and the dialog
			// is still shown.
			e.printStackTrace();
		}
		dialog.show();
		
	}
	
	private void selectGender(int id)
	{
		// commit writes synchronously, so the read in initGender already sees the new value.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(GENDER_PREF, id).commit();
		initGender();
	}
	private int getGender()
	{
		// Female is the default when no choice has been stored.
		return PreferenceManager.getDefaultSharedPreferences(this).getInt(GENDER_PREF, Mood.GENDER_FEMALE);
	}
	private void shareMain(){
		String question=getString(R.string.applib_share_alert_title); 
		String def_title = getString(R.string.app_name)+getString(R.string.applib_share_subject); 
		// Plain text goes to most targets and the HTML variant to mail; Settings.share receives
		// both.
		String def_message = shareResult();
		String gmail_message = shareResultMail();
		Settings.share(this,question,def_message,def_title,gmail_message);
	}


	private String shareResult() {
		Resources res = getResources();
		String intro = res.getString(R.string.share_intro);		
		String content = current_mood.getMoodDescr();
		String google_link = getGooglePlayLink();
		String samsung_link = getSamsungAppsLink();
		String appstore_link = getAppStoreLink();
		// A link equal to "nolink" is left out, so with only a Google Play link the outro is
		// share_outro, then "\nGoogle Play:<link>\n", then part3.
		String outro = res.getString(R.string.share_outro)
				+(google_link.equals("nolink")?"":"\nGoogle Play:"+google_link+"\n")
				+(samsung_link.equals("nolink")?"":"\nSamsung Apps:"+samsung_link+"\n")
				+(appstore_link.equals("nolink")?"":"\nAppStore:"+appstore_link+"\n")
				+ res.getString(R.string.applib_share_other_part3);
		
		return intro + "\n" + content + "\n" + outro;
	}
	
	private String shareResultMail() {
		Resources res = getResources();
		String intro = res.getString(R.string.share_intro_mail);		
		// HTML markup is used because this text is meant for a mail body; the links below become
		// anchor tags labelled with appName().
		String content = "<br /><br/><b><h2>"+current_mood.getMoodDescr()+"</h2></b>";
		String appName = appName();
		String google_link = getGooglePlayLink();
		String samsung_link = getSamsungAppsLink();
		String appstore_link = getAppStoreLink();
		String outro = res.getString(R.string.share_outro_mail) 
				+ (google_link.equals("nolink") ? "" : "<br />Google Play:<a href=\"" + google_link + "\">" + appName + "</a>")
				+ (samsung_link.equals("nolink") ? "" : "<br />Samsung Apps:<a href=\"" + samsung_link + "\">" + appName + "</a>")
				+ (appstore_link.equals("nolink") ? "" : "<br />AppStore:<a href=\"" + appstore_link + "\">" + appName + "</a>")
				+ res.getString(R.string.applib_share_mail_part2);
		
		return intro + content + outro;
	}
	private void initAttentionMusic()
    {
            // Makes the hardware volume keys adjust the music stream that these sounds play on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            attentionPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
            attentionPool.setOnLoadCompleteListener(new OnLoadCompleteListener()
            {
                    public void onLoadComplete(SoundPool soundPool,
                                    int sampleId, int status)
                    {
                            // The flag is set on the first completion callback for either sample,
                            // without checking sampleId or status.
                            attentionPoolLoaded = true;
                    }
            });
            // The returned sample IDs are played in startScan and finishScan.
            start_sound_id = attentionPool.load(this, R.raw.scan_01, 1);
            stop_sound_id = attentionPool.load(this, R.raw.scan_02, 1);
    }

	
	/**
	 * 0 means no scan is running; startScan and finishScan both test it.
	 */
	private long scan_starttime;
	private void initScannerView() {
		scanRay = findViewById(R.id.scaner_ray);
		// Moves the ray vertically from the top of its parent to 85% of the parent's height; there
		// is no horizontal movement.
		scanAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.85f);
		scanAnimation.setRepeatCount(Animation.INFINITE);
		scanAnimation.setRepeatMode(Animation.REVERSE);
		scanAnimation.setDuration(ANIM_TIME);
		scanAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
					
			@Override
			public void onAnimationRepeat(Animation animation) {
				// every second repeat lights up the next progress bar
				if (scanlvl >= 0 && scanlvl < 19) {
				     if(scanlvl %2==0) bars[scanlvl / 2].setBackgroundResource(R.drawable.blue_shape);
                     scanlvl++;   
                } else if (scanlvl == 19)
                        finishScan();
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		findViewById(R.id.scaner_box).setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {	
				
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					startScan();
				}
				else if(event.getAction()==MotionEvent.ACTION_UP)
				{
					finishScan();
				}
				return true;
			}
		});
	
	}
	
	private void resetScan() {
		// Whitens all ten bars and sets scanlvl back to 0 so the next scan lights bars from the
		// first one again.
		for (View v : bars)
		{
			v.setBackgroundResource(R.drawable.white_shape);
			scanlvl = 0;
		}
	}
	
	private void startScan(){	
		// A second ACTION_DOWN during a running scan is ignored, because scan_starttime is then
		// non-zero.
		if(scan_starttime==0)
		{
			long [] pattern = {0, 50, 0};
			Settings.vibrate(this, pattern, 0);
			scan_starttime = System.currentTimeMillis();
			scanAnimation.reset();
			scanRay.setVisibility(View.VISIBLE);
			scanRay.setAnimation(scanAnimation);
			scanAnimation.start();
            // The start sound plays only if a sample has loaded and the sound-effects setting is
            // on.
            if (attentionPoolLoaded && Settings.isSoundFXOn(getApplicationContext()))
                    attentionPool.play(start_sound_id, 1, 1, 1, 0, 1f);

		}
		
	}
	
	private void finishScan(){
		// Cancelling the vibration and clearing the bars happen even when no scan is running, as
		// when onPause calls this.
		Settings.cancelVibration(this);
		resetScan();
		if(scan_starttime!=0)
		{		
			long scanTime = System.currentTimeMillis()-scan_starttime;
			// Clearing the start time first makes later calls, such as ACTION_UP after an
			// automatic finish, skip this block.
			scan_starttime = 0;
			scanAnimation.cancel();
			scanAnimation.reset();
			scanRay.clearAnimation();
			scanRay.setVisibility(View.INVISIBLE);
			scanRay.invalidate();
			// Example: release after 4500 ms only stops the ray; release after 6500 ms plays the
			// stop sound and starts the calculation.
			if(scanTime>SCAN_TIME)
				{
				   if (attentionPoolLoaded && Settings.isSoundFXOn(getApplicationContext()))
                        attentionPool.play(stop_sound_id, 1, 1, 1, 0, 1f);
					new CalculatingTask().execute();
				}
		
		}
	}


	private class SideMenuAdapter extends BaseAdapter  {

		/**
		 * Each label gets a space and the gt string appended; the order must match
		 * setClickListener's cases.
		 */
		String[] menu = { getString(R.string.applib_sidemenu_about_us_button)+" "+getString(R.string.gt), 
				getString(R.string.applib_sidemenu_share_button)+" "+getString(R.string.gt),
				getString(R.string.applib_sidemenu_otherapps_button)+" "+getString(R.string.gt),
				getString(R.string.applib_sidemenu_remove_ads_button)+" "+getString(R.string.gt)};
		int[] imgs = new int[] {R.drawable.applib_menu_about_us, R.drawable.applib_menu_share, R.drawable.applib_menu_otherapps, R.drawable.applib_menu_shop };

		/**
		 * position indexes both menu and imgs, so those arrays must have equal length and matching
		 * order.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// convertView is not reused; every call inflates a new row and attaches a new click
			// listener.
			TextView menuItem = (TextView) getLayoutInflater().inflate(R.layout.menu_elem, parent, false);
			menuItem.setText(getItem(position));		
			menuItem.setCompoundDrawablesWithIntrinsicBounds(imgs[position], 0, 0, 0);
			setClickListener(menuItem,position);
			menuItem.setTypeface(tf);

			return menuItem;
		}

		@Override
		public int getCount() {
			return menu.length;
		}

		@Override
		public String getItem(int position) {
			return menu[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
	
	class CalculatingTask extends AsyncTask<Void, Void, Void> {
		/**
		 * 2000 / 100 = 20 ms between percentage steps.
		 */
		int calc_wait = CALC_TIME/100;
		int percent = 0;
		
		
		@Override
		protected void onPreExecute() {
			percentView.setText("0%");
			scanFlipper.setDisplayedChild(1);
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// percent is raised only on the UI thread; this loop polls it and sleeps 20 ms per
			// pass, so it ends roughly 2 s later, once the posted updates reach 100.
			while (percent<100)
			{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// More runnables can be queued than needed, so the value is clamped at
						// 100.
						percent = (percent<100)?percent+1:100;
						percentView.setText(percent+"%");
						
					}
				});
				try {
					Thread.sleep(calc_wait);
				} catch (InterruptedException e) {				
					e.printStackTrace();
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Uses gender_selected as it is when the count finishes.
			Mood m = new Mood(getApplicationContext(),gender_selected);
			current_mood = m;
			resultDescription.setText(m.getMoodDescr());
			// The boy image is shown only for GENDER_MALE; female and whatever both show the girl
			// image.
			resultGender.setImageResource(m.getGender()==Mood.GENDER_MALE?R.drawable.boy:R.drawable.girl);
			resultMood.setImageResource(m.getMoodImgID());
			resultFlipper.setDisplayedChild(1);
			// Switching to child 2 lets onBackPressed and the try-again button reset to the
			// scanner.
			scanFlipper.setDisplayedChild(2);
			super.onPostExecute(result);
		}
		
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Intents with the plus-one undo action are dropped silently; all others are passed to the
		// parent.
		if (intent != null && intent.getAction() != null &&
				intent.getAction().equals("com.google.android.gms.plus.action.UNDO_PLUS_ONE")){
			return; //gplus
		}
		super.startActivityForResult(intent, requestCode);
	}


}
