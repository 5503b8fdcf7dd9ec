/*
 * Picks one random mood when constructed and keeps it; the getters then return that result. A draw
 * below 0.75 takes a description from the good_mood string array and the image at the same index,
 * otherwise from mood_array and the bad images. Gender is settled before the draw, because two bad
 * images have a separate female version.
 */
package com.rennenia.moodscanner.logic;

import android.content.Context;

import com.rennenia.moodscanner.R;

import java.util.Random;

public class Mood {
	public static final int GENDER_FEMALE=0;
	public static final int GENDER_MALE=1;
	public static final int GENDER_WHATEVER=2;
	private double positive_probab=0.75;	
	private int mood_img=0;
	private String mood_descr="";
	private int gender=0;
	/**
	 * Entry i must match entry i of the good_mood string array, since one random index selects
	 * both.
	 */
	private static final int good_mood_imgs[]={R.drawable.mood_blissful, 
		R.drawable.mood_confident, 
		R.drawable.mood_curious, 
		R.drawable.mood_exited, 
		R.drawable.mood_happy, 
		R.drawable.mood_innocent, 
		R.drawable.mood_joyfull, 
		R.drawable.mood_lovestruck, 
		R.drawable.mood_mediative, 
		R.drawable.mood_mischievous, 
		R.drawable.mood_optimistic, 
		R.drawable.mood_relaxed, 
		R.drawable.mood_satisfied, 
		R.drawable.mood_pleased,
		R.drawable.mood_cheerful,
		R.drawable.mood_rocknroll
		};
	
	/**
	 * Entry i must match entry i of mood_array; indexes 3 and 17 get a female image instead.
	 */
	private static final int bad_mood_imgs[]={
		R.drawable.mood_aggresive, 
		R.drawable.mood_overvelmed, 
		R.drawable.mood_anxious, 
		R.drawable.mood_arrogant_b, 
		R.drawable.mood_apologetic, 
		R.drawable.mood_bashful, 
		R.drawable.mood_bored, 
		R.drawable.mood_cautious, 
		R.drawable.mood_concentrating, 
		R.drawable.mood_demure, 
		R.drawable.mood_dissapointed,
		R.drawable.mood_disbeliving,
		R.drawable.mood_hangover,
		R.drawable.mood_mad,
		R.drawable.mood_envious,
		R.drawable.mood_exhausted,
		R.drawable.mood_frightened,
		R.drawable.mood_frustrated,
		R.drawable.mood_horified,
		R.drawable.mood_lonely,
		R.drawable.mood_perplexed,
		R.drawable.mood_puzzled,
		R.drawable.mood_sad,
		R.drawable.mood_mean,
		R.drawable.mood_undecided,
		R.drawable.mood_alienated,
		R.drawable.mood_enraged,
		};
	public Mood(Context context, int gender){
		Random r=new Random();
		double mood=r.nextDouble();
		// GENDER_WHATEVER (2) or higher becomes 0 or 1 at random, so getGender never returns 2;
		// negative values are kept as given.
		if(gender>1){			
			this.gender=r.nextInt(2);
		}
		else{
			this.gender=gender;
		}
		if(mood<positive_probab){
			String[] arr=context.getResources().getStringArray(R.array.good_mood);
			int rnd=r.nextInt(arr.length);
			this.mood_img=Mood.good_mood_imgs[rnd];
			this.mood_descr=arr[rnd];
		}
		else{
			String[] arr=context.getResources().getStringArray(R.array.mood_array);
			int rnd=r.nextInt(arr.length);
			// For example, rnd 3 with a female gender gives mood_arrogant_g in place of
			// bad_mood_imgs[3].
			if(this.gender==GENDER_FEMALE && (rnd==3 || rnd==17)){
				this.mood_img=rnd==3?R.drawable.mood_arrogant_g:R.drawable.mood_frustrated_g;
			}
			else
				this.mood_img=Mood.bad_mood_imgs[rnd];
			this.mood_descr=arr[rnd];
		}
	}
	public int getMoodImgID(){
		return this.mood_img;
	}
	public String getMoodDescr(){
		return this.mood_descr;
	}
	public int getGender(){
		return this.gender;
	}	
}
