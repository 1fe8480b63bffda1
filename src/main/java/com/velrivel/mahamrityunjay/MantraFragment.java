/*
 * Plays one of three mantra recordings a chosen number of times on a pager page, with one-shot
 * conch and bell sounds and a dialog for a daily repeating alarm. onCreateView reads the "aartiid"
 * and "play_sound" arguments, shows the matching asset image, loads a banner ad and wires every
 * button. The pause button starts a run through playAarti, whose completion listener replays the
 * track until repeatCount reaches repeatLimit. The paused, started and playing flags are shared by
 * the button handlers, the completion listener and the page visibility callbacks. Alarm settings
 * persist in the "mantra" SharedPreferences and are shared between the dialog, the pickers and the
 * alarm launch path in onCreateView.
 */
package com.velrivel.mahamrityunjay;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.util.Calendar;

public class MantraFragment extends Fragment implements MantraActivity.PageVisibilityListener {

	TextView countText;
	MediaPlayer mantraPlayer, shankhPlayer, bellPlayer;
	ImageView count10Button, count20Button, count50Button, count107Button, pauseButton, stopButton,
			shankhButton,bellButton;
	ImageView pageImage,setDateButton,setTimeButton,setAlarmButton,cancelButton;
	/**
	 * Cleared in resumeMantra once playback resumes; nothing in this class sets it to true.
	 */
	public static boolean resumePending = false;
	int playSound;
	private AdView adView;
	Context context;
	/**
	 * repeatLimit is the zero-based index of the last play, so the total is repeatLimit + 1. For
	 * example, 10 gives plays 0 to 10, shown as "1/11" up to "11/11".
	 */
	int aartiId = 1,repeatCount = 0, repeatLimit = 10;
	/**
	 * paused starts true, so the first pause-button tap creates a player instead of resuming one.
	 * started means a player exists for the current run. playing selects the stop button's icon
	 * and action.
	 */
	boolean paused = true, started = false, playing = false, unusedFlag = false,alarmEnabled=true;
	private RadioGroup countGroup;
	private RadioButton radioCount10,radioCount20,radioCount50,radioCount107;
	Dialog dialog;
	/**
	 * Alarm fields shared by the dialog, both picker listeners and the set button. month is
	 * zero-based as in Calendar, hour runs from 0 to 23, and hour12 and amPmLabel are only for
	 * display.
	 */
	int year,month,day,hour,minute,amPmIndex,hour12 = 0;  
	boolean futureTime = false;
	String amPmLabel = null;
	public static String prefsName = "mantra";
	int spareCounter = 0;
	boolean playbackRequested = true;
	
	
	final String tag = "MantraFragment";
	
	/**
	 * Starts a run with no tap, as on the alarm launch path. The flags and icons are set even if
	 * playAarti fails, because playAarti swallows its own exceptions.
	 */
	private void startPlayback() {
		playAarti(aartiId);
		started = true;
		paused = false;
		pauseButton.setBackgroundResource(R.drawable.button_pause);
		playing = true;
		stopButton.setBackgroundResource(R.drawable.button_stop);
		countText.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Syncs the icon with paused before attaching the listener. stopButton also calls it again
	 * after a stop to show the play icon.
	 */
	private void setupPlayButton() {
		if(paused)
			pauseButton.setBackgroundResource(R.drawable.button_play);
		else if(!paused) 
			pauseButton.setBackgroundResource(R.drawable.button_pause);
		pauseButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				
				// Pausing keeps the player and its position, so a later tap resumes mid-track
				// instead of restarting.
				if(!paused) {
					try {
						playbackRequested = false;
						mantraPlayer.pause();
					} catch (Exception e) {
					}
					
					paused = true;
					pauseButton.setBackgroundResource(R.drawable.button_play);

				 } else if(paused) {
					// started separates resuming the current player from beginning a new run,
					// which builds a fresh player through playAarti.
					if (started) {
						try {
							playbackRequested = true;
							mantraPlayer.start();
						} catch (Exception e) {
						}
					 } else {
						playbackRequested = true;
						playAarti(aartiId);
						started = true;
					}
					paused = false;
					pauseButton.setBackgroundResource(R.drawable.button_pause);
				}
				// Both branches end here, so even a pause tap marks playing true and keeps the
				// stop icon. After any tap the stop button stops playback rather than opening the
				// alarm dialog.
				playing = true;
				stopButton.setBackgroundResource(R.drawable.button_stop);
				countText.setVisibility(View.VISIBLE);
			}

		});
	}

	
	/**
	 * One button with two roles: while playing it stops everything and resets the count, otherwise
	 * it opens the alarm dialog.
	 */
	private void setupStopButton() {
		if(playing) 
			stopButton.setBackgroundResource(R.drawable.button_stop);
		else if(!playing) 
			stopButton.setBackgroundResource(R.drawable.button_alarm);
		stopButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				playbackRequested = false;
				if(playing) {
					try {
						// The player is released but the field is not cleared, so later calls on
						// it rely on the surrounding catch blocks.
						mantraPlayer.stop();
						mantraPlayer.release();
					} catch (Exception ignore) {
					}
					if (shankhPlayer != null) {
						try {
							shankhPlayer.stop();
							shankhPlayer.release();
							shankhPlayer = null;
						} catch (Exception ignore) {
						}
					}
					if (bellPlayer != null) {
						try {
							bellPlayer.stop();
							bellPlayer.release();
							bellPlayer = null;
						} catch (Exception ignore) {
						}
					}

					// The run resets to the default 11 plays, so a limit chosen earlier with a
					// count button does not carry over.
					repeatCount = 0;
					repeatLimit = 10;
					paused = true;
					started = false;
					countText.setVisibility(View.INVISIBLE);
					stopButton.setBackgroundResource(R.drawable.button_alarm);
					// setupPlayButton runs after paused is set true, so the pause button shows the
					// play icon again.
					setupPlayButton();
					playing = false;
				 } else if(!playing) 
					 showAlarmDialog();
			}

		});
	}
	
	
	/**
	 * Used by pauseMantra when the page is hidden. Any ad error is swallowed so it cannot stop the
	 * mantra from pausing.
	 */
	private void pauseAd() {
		try {
			if (adView != null)
				adView.pause();
		} catch (Exception e) {}
	}
	
	
	private void resumeAd() {
		try {
			if (adView != null)
				adView.resume();
		} catch (Exception e) {}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getArguments() must be non-null, since both reads happen without a check. play_sound
		// defaults to -1, which means the page was not opened from the alarm.
		aartiId = getArguments().getInt("aartiid");
		playSound = getArguments().getInt("play_sound", -1);
		
		context = this.getActivity();
	    View v = inflater.inflate(R.layout.main, container, false);
		pageImage = v.findViewById(R.id.PageCurlView);
		
		// Each id from 1 to 3 picks its own asset image. Any other id leaves the image empty, and
		// a failed open or decode is ignored.
		if (aartiId == 1) {
			Bitmap bitmap = null;
			try (InputStream image = getActivity().getAssets().open("images1.jpg")) {
				bitmap = BitmapFactory.decodeStream(image);
				pageImage.setImageBitmap(bitmap);
			} catch (Exception ignore) {
			}
		} else if (aartiId == 2) {
			Bitmap bitmap = null;
			try (InputStream image = getActivity().getAssets().open("images2.jpg")) {
				bitmap = BitmapFactory.decodeStream(image);
				pageImage.setImageBitmap(bitmap);
			} catch (Exception ignore) {
			}
		} else if (aartiId == 3) {
			Bitmap bitmap = null;
			try (InputStream image = getActivity().getAssets().open("images3.jpg")) {
				bitmap = BitmapFactory.decodeStream(image);
				pageImage.setImageBitmap(bitmap);
			} catch (Exception ignore) {
			}
		}
		
		
		// The whole ad setup sits in one try, so a missing view or request only skips the ad. The
		// listener's callbacks are all empty.
		try {
			adView = v.findViewById(R.id.adView);
			adView.loadAd(MainActivity.bannerRequest);
			adView.setAdListener(new AdListener() {

				public void onAdLeftApplication() {
				}

				public void onAdFailedToLoad(int arg0) {
				}


				public void onAdClosed() {
				}

				public void onAdLoaded() {
				}
				
				public void onAdOpened() {

				}
			});
		} catch (Exception ignore) {
		}
		
		count10Button = v.findViewById(R.id.img_11); 
		count20Button = v.findViewById(R.id.img_21);
		count50Button = v.findViewById(R.id.img_51);
		count107Button = v.findViewById(R.id.img_108);
		countText = v.findViewById(R.id.text_count);
		count10Button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Each count button changes the limit only while the current play number is within
				// the new total. For example, at repeatCount 15, tapping the 20 button sets 21
				// plays, while the 10 button does nothing.
				if (repeatCount<11) {
					repeatLimit = 10;
					countText.setText((repeatCount + 1) + "/" + (repeatLimit + 1));
				}
			}
		});
		count20Button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (repeatCount<21) {
					repeatLimit = 20;
					countText.setText((repeatCount + 1) + "/" + (repeatLimit + 1));
				}
			}
		});
		count50Button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (repeatCount<51) {
					repeatLimit = 50;
					countText.setText((repeatCount + 1) + "/" + (repeatLimit + 1));
				}
			}
		});
		count107Button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The 107 button gives 108 plays, shown as "/108".
				if (repeatCount<108) {
					repeatLimit = 107;
					countText.setText((repeatCount + 1) + "/" + (repeatLimit + 1));
				}
			}
		});
		pauseButton = v.findViewById(R.id.pause);  
		stopButton = v.findViewById(R.id.stop);
		
		shankhButton = v.findViewById(R.id.shankh);
		bellButton = v.findViewById(R.id.bel);

		shankhButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playShankh();
			}
		});
		bellButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playBell();
			}
		});

		
		try {
			// The alarm launch path: a play_sound of -1 or more means the page was opened to play
			// a stored count.
			SharedPreferences alarmPrefs = getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE);

			// opened from the alarm: reset the saved alarm and start playing if it was active
			if (playSound > -1) {

				// Read before it is overwritten below, so playback still depends on the value
				// stored before this launch.
				boolean alarmStatus = alarmPrefs.getBoolean("alarm_activate", false);
				
			    SharedPreferences.Editor editor = alarmPrefs.edit();
			    // This clears the saved alarm, and cancels its registration, so the dialog reopens
			    // in its "no alarm" state, using id 1000 and picker sources reset to 0.
			    cancelAlarm();
			    editor.putInt("id", 1000);
			    editor.putInt("dt",0);
				editor.putInt("tt",0);
			    editor.putBoolean("alarm_activate", false);
			    editor.commit();
				
			    // The stored count becomes the limit directly, so 20 gives 21 plays.
			    repeatLimit = playSound;
			    if (alarmStatus) {
			    	startPlayback();
			    }
			}
				
		} catch (Exception e) {}

		
		// These run after the alarm path, so the icons already reflect a run that startPlayback
		// may have begun.
		setupPlayButton();  
		setupStopButton();
		
		reserved();
		return v;
	}
	
	private void showAlarmDialog() {

		// The dialog's views are stored in fields so setControlsEnabled and the picker listeners
		// can reach them. Each opening replaces them.
		final Dialog alarmDialog = new Dialog(this.getActivity(),R.style.FullHeightDialog);
		alarmDialog.setContentView(R.layout.alarmdialog);
		final CheckBox checkBox = alarmDialog.findViewById(R.id.checkBox);
		
		
		final SharedPreferences prefs = this.getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		
		// 1111 while an alarm is saved, 1000 otherwise
		final int savedAlarmId = prefs.getInt("id",1000);
		
		setDateButton = alarmDialog.findViewById(R.id.setDate);
		setTimeButton = alarmDialog.findViewById(R.id.setTime);
		setAlarmButton = alarmDialog.findViewById(R.id.set);
		cancelButton  = alarmDialog.findViewById(R.id.cancel);  
		dateText = alarmDialog.findViewById(R.id.currentDate);
		timeText = alarmDialog.findViewById(R.id.currentTime);	  
		
		countGroup= alarmDialog.findViewById(R.id.radioGroup1);
		radioCount10 = alarmDialog.findViewById(R.id.radio0);
		radioCount20 = alarmDialog.findViewById(R.id.radio1);
		radioCount50 = alarmDialog.findViewById(R.id.radio2);
		radioCount107 = alarmDialog.findViewById(R.id.radio3);	  		  
		
		// The shared alarm fields start at the current time. The saved branch below overwrites
		// them when an alarm is stored.
		Calendar cal = Calendar.getInstance();
		
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DATE);
		hour = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);
		amPmIndex = cal.get(Calendar.AM_PM);
		
		if (cal.get(Calendar.AM_PM)==0) {
			amPmIndex=0;
			amPmLabel="AM";
		} else if(cal.get(Calendar.AM_PM)==1) {
			amPmIndex=1;
			amPmLabel="PM";
		}
					
		// Converts to 12-hour display: 15 becomes 3, while 12 stays 12 with "PM".
		if(hour > 12) 
			hour12 = hour-12;
		else hour12 = hour;  
		
		// updating alarm dialog depend on previous settings
		
		System.out.println("MantraFragment : " + savedAlarmId+ " " + cal.getTime() + " " + month);
		// With a saved alarm the dialog shows the stored date and time strings and count.
		// Otherwise it shows the current time with the controls greyed out.
		if (savedAlarmId != 1000) {

			year = prefs.getInt("year", cal.get(Calendar.YEAR));
			month = prefs.getInt("month", cal.get(Calendar.MONTH));
			day = prefs.getInt("day", cal.get(Calendar.DATE));
			hour = prefs.getInt("hour", cal.get(Calendar.HOUR_OF_DAY));
			minute = prefs.getInt("minute", cal.get(Calendar.MINUTE));
			hour12 = hour > 12 ? hour - 12 : hour;
			amPmLabel = hour < 12 ? "AM" : "PM";
			int count = prefs.getInt("count", 10);
			
			// A stored count that matches none of the four values leaves every radio button
			// unchecked.
			if (count == 10)
				radioCount10.setChecked(true);
			else if (count == 20)
				radioCount20.setChecked(true);
			else if (count == 50)
				radioCount50.setChecked(true);
			else if (count == 107)
				radioCount107.setChecked(true);

			checkBox.setChecked(true);
			setControlsEnabled(true);
			
			String date = prefs.getString("date", "-/-/-");
			dateText.setText(date);

			String time = prefs.getString("time", "--:--:--");
			timeText.setText(time);

		} else {			
			checkBox.setChecked(false);
			setControlsEnabled(false);
			
			// month is zero-based, so indexes below 9 are months 1 to 9 and need a leading zero.
			// Month index 2 and day 5 give "5/03/" followed by the year. The day itself is not
			// padded.
			if (month < 9)
				dateText.setText(day + "/" + "0" + (month + 1) + "/" + year);
			else
				dateText.setText(day + "/" + (month + 1) + "/" + year);

			if (minute < 10)
				timeText.setText(hour12 + ":0" + minute + " " + amPmLabel);
			else
				timeText.setText(hour12 + ":" + minute + " " + amPmLabel);
		}
		
		  
		
		// alarmEnabled mirrors the checkbox, but the set button reads the checkbox directly.
		checkBox.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (checkBox.isChecked()) {
					setControlsEnabled(true);
					alarmEnabled=true;
				} else {
					setControlsEnabled(false);
					alarmEnabled=false;
				}

			}
		});		
				
		setDateButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				
				// "dt" chooses where the date picker starts: 0 means today, 2 means the last
				// picked date (the "…1" keys), and any other value, such as 1, means the saved
				// alarm date.
				if (prefs.getInt("dt", 0) == 0) {
					dialog = new DatePickerDialog(context, dateSetListener,cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DATE));
				} else if (prefs.getInt("dt", 0) == 2) {
					dialog = new DatePickerDialog(context, dateSetListener,prefs.getInt("year1", cal.get(Calendar.YEAR)),prefs.getInt("month1", cal.get(Calendar.MONTH)),prefs.getInt("day1", cal.get(Calendar.DATE)));
				} else {
					dialog = new DatePickerDialog(context, dateSetListener,prefs.getInt("year", cal.get(Calendar.YEAR)),prefs.getInt("month", cal.get(Calendar.MONTH)),prefs.getInt("day", cal.get(Calendar.DATE)));
				}
					dialog.show();
			}
		});

		setTimeButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Calendar cal = Calendar.getInstance();
						
						// "tt" chooses the time picker's start in the same way as "dt": now, the
						// last picked time or the saved alarm time. The false argument selects
						// 12-hour mode.
						if (prefs.getInt("tt", 0) == 0) {
							dialog = new TimePickerDialog(context,timeSetListener,cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE),	false);		
						} else if (prefs.getInt("tt", 0) == 2) {
							dialog = new TimePickerDialog(context,timeSetListener,prefs.getInt("hour1", cal.get(Calendar.HOUR_OF_DAY)),prefs.getInt("minute1", cal.get(Calendar.MINUTE)),false);		
						} else {
							dialog = new TimePickerDialog(context,timeSetListener,prefs.getInt("hour", cal.get(Calendar.HOUR_OF_DAY)),prefs.getInt("minute", cal.get(Calendar.MINUTE)),false);		
						}
						dialog.show();
					}
				});
		
		setAlarmButton.setOnClickListener(new View.OnClickListener() {
			// if user is on future time then alarm is being activated...

			public void onClick(View v) {
				if (checkBox.isChecked()) {
					Calendar cal = Calendar.getInstance();
					Calendar userCal = Calendar.getInstance();

					// Builds the target from the shared fields. Seconds are zeroed, but
					// milliseconds keep their current value.
					userCal.set(Calendar.YEAR, year);
					userCal.set(Calendar.MONTH, month);
					userCal.set(Calendar.DATE, day);
					userCal.set(Calendar.HOUR_OF_DAY, hour);
					userCal.set(Calendar.MINUTE, minute);
					userCal.set(Calendar.SECOND, 0);

					// A target equal to or after now counts as future. For example, at 10:30:45 a
					// pick of 10:30 becomes 10:30:00, which is earlier, so it is rejected.
					if (userCal.before(cal)) {
						futureTime = false;
					} else {
						futureTime = true;
					}

					if (futureTime) { // when user select future time..
						//	here we are getting user selected count value.  
						int selectedCountRadioId = countGroup.getCheckedRadioButtonId();
						// The alarm is registered before anything is saved, so the preferences
						// describe an alarm that already exists.
						scheduleAlarm(userCal);
						
						editor.putBoolean("alarmSet", true);  
						// This value is overwritten below by the radio-check chain.
						// countFromRadioId returns 11 when no button is checked, and that fallback
						// never reaches the stored count.
						editor.putInt("count", countFromRadioId(selectedCountRadioId));
						
						if (month < 9)
							editor.putString("date", day + "/" + "0" + (month + 1) + "/" + year);
						else
							editor.putString("date", day + "/" + (month + 1) + "/" + year);
						
						if (minute < 10)
							editor.putString("time",hour12+":0"+minute+" "+amPmLabel);
						else
							editor.putString("time",hour12+":"+minute+" "+amPmLabel);

						editor.putInt("year", year);
						editor.putInt("day",day);
						editor.putInt("month",month);
						editor.putInt("hour",hour);
						editor.putInt("minute",minute);
						// id 1111 marks an alarm as saved. dt and tt set to 1 make the pickers
						// open at this saved alarm next time.
						editor.putInt("id",1111);
						editor.putInt("dt",1);
						editor.putInt("tt",1);						
						// The recording id is stored alongside the alarm under "repeatid".
						editor.putInt("repeatid",aartiId);

						// These checks decide the stored count, and it becomes repeatLimit when
						// the alarm fires.
						if (radioCount20.isChecked())
							editor.putInt("count", 20);
						 else if (radioCount50.isChecked())
							editor.putInt("count", 50);
						  else if (radioCount107.isChecked())
							editor.putInt("count", 107);
						   else editor.putInt("count", 10);

						// onCreateView reads this flag on the alarm launch path to decide whether
						// to start playing.
						editor.putBoolean("alarm_activate", true);
						editor.commit();
						
						Toast.makeText(getActivity().getApplicationContext(), "Alarm has been setted.",Toast.LENGTH_SHORT).show();
						alarmDialog.dismiss();
					} else {
						Toast.makeText(getActivity().getApplicationContext(),
								"Please enter correct date and time.",
								Toast.LENGTH_SHORT).show();
					}

				} else if (!checkBox.isChecked()) {
					// Unchecking cancels the alarm only if one was saved when the dialog opened.
					// The savedAlarmId value is read once, at dialog creation.
					if (savedAlarmId == 1111) {
						// Cancels the registration, then marks the preferences as holding no
						// alarm.
						cancelAlarm();
						editor.putInt("id", 1000);
						editor.putInt("dt",0);
						editor.putInt("tt",0);
						editor.commit();
						Toast.makeText(getActivity().getApplicationContext(),
								"Alarm has been cancelled.", Toast.LENGTH_SHORT)
								.show();
						alarmDialog.dismiss();
					} else {
						Toast.makeText(getActivity().getApplicationContext(),
								"Please enter correct date and time.",
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
		
		// Closing without setting discards picks made in this session: dt and tt go back to the
		// saved alarm (1) or to now (0). The cancel listener below does the same for back or
		// outside taps.
		cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (prefs.getInt("id", 1000)==1111) {
					editor.putInt("dt",  1);
					editor.putInt("tt", 1);
					editor.commit();
				} else {
					editor.putInt("dt",  0);
					editor.putInt("tt", 0);
					editor.commit();
				}
				
				alarmDialog.dismiss();
			}
		});

		alarmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface arg0) {
				if (prefs.getInt("id", 1000)==1111) {
					editor.putInt("dt",  1);
					editor.putInt("tt", 1);
					editor.commit();
				} else {
					editor.putInt("dt",  0);
					editor.putInt("tt", 0);
					editor.commit();
				}
			}
		});

		
		alarmDialog.show();
		
	} 
		
	/**
	 * Schedules a daily RTC_WAKEUP broadcast to RepeatAlarm at the given time. Failures are only
	 * printed, while the caller still saves the alarm and shows its success toast.
	 */
	public void scheduleAlarm(Calendar cal) {
        // creating pending intent and starting alarm manager
		try {
			Intent repeatIntent = new Intent(this.getActivity(), RepeatAlarm.class);
			repeatIntent.putExtra("alarm_message", "hi!");
			// Request code 99 and a RepeatAlarm intent identify the single alarm.
			// FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras.
			PendingIntent pendingAlarm = PendingIntent.getBroadcast(this.getActivity() , 99, repeatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			AlarmManager alarmMgr = (AlarmManager)this.getActivity().getSystemService(Context.ALARM_SERVICE);
			
			// Clears any earlier registration with the same intent, so only one daily alarm
			// exists.
			alarmMgr.cancel(pendingAlarm); 
			// The alarm repeats every day, starting at the chosen time.
			alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingAlarm);
			
		} catch (Exception e) {
			e.printStackTrace();
		}  
	  }

	/**
	 * Rebuilds the same component and request code 99 so AlarmManager.cancel matches the scheduled
	 * alarm, since intent matching ignores extras. FLAG_CANCEL_CURRENT first cancels any existing
	 * PendingIntent.
	 */
	private void cancelAlarm() {
		
		Intent cancelIntent = new Intent(this.getActivity(), RepeatAlarm.class);
		cancelIntent.putExtra("alarm_message", "hi!");
		PendingIntent pendingAlarm = PendingIntent.getBroadcast(this.getActivity(), 99, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		AlarmManager alarmMgr = (AlarmManager)this.getActivity().getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(pendingAlarm);
	}

	/**
	 * Maps a radio id to its stored count. An unmatched id, such as -1 when nothing is checked,
	 * returns 11.
	 */
	private int countFromRadioId(int radioID) {
		int count =11;
		
		switch(radioID) {
		case R.id.radio0: 
		    count = 10;
		    break;
		case R.id.radio1:
		    count = 20;
		    break;
		case R.id.radio2:
		    count = 50;
		    break;
		case R.id.radio3:
		    count = 107;
		    break;
		}

		return count;
	}
	
	/**
	 * Needs showAlarmDialog to have looked up the dialog's views first, because every field used
	 * here comes from that lookup. Disabling greys the text and blocks clicks and focus on both
	 * picker buttons and all four radio buttons.
	 */
	private void setControlsEnabled(boolean value) {
		if (value) {
			setDateButton.setEnabled(true);
			setDateButton.setClickable(true);
			setDateButton.setFocusable(true);

			setTimeButton.setEnabled(true);
			setTimeButton.setClickable(true);
			setTimeButton.setFocusable(true);

			
			dateText.setTextColor(getResources().getColor(R.color.text_sel));
			timeText.setTextColor(getResources().getColor(R.color.text_sel));
			
			radioCount10.setEnabled(true);
			radioCount10.setClickable(true);
			radioCount10.setFocusable(true);
			radioCount10.setTextColor(getResources().getColor(R.color.text_sel));

			radioCount20.setEnabled(true);
			radioCount20.setClickable(true);
			radioCount20.setFocusable(true);
			radioCount20.setTextColor(getResources().getColor(R.color.text_sel));
			
			radioCount50.setEnabled(true);
			radioCount50.setClickable(true);
			radioCount50.setFocusable(true);
			radioCount50.setTextColor(getResources().getColor(R.color.text_sel));
			
			radioCount107.setEnabled(true);
			radioCount107.setClickable(true);
			radioCount107.setFocusable(true);
			radioCount107.setTextColor(getResources().getColor(R.color.text_sel));
			
		} else {
            setDateButton.setEnabled(false);
			setDateButton.setClickable(false);
			setDateButton.setFocusable(false);

			setTimeButton.setEnabled(false);
			setTimeButton.setClickable(false);
			setTimeButton.setFocusable(false);

			dateText.setTextColor(getResources().getColor(R.color.text_unsel));
			timeText.setTextColor(getResources().getColor(R.color.text_unsel));
			
			radioCount10.setEnabled(false);
			radioCount10.setClickable(false);
			radioCount10.setFocusable(false);
			radioCount10.setTextColor(getResources().getColor(R.color.text_unsel));

			radioCount20.setEnabled(false);
			radioCount20.setClickable(false);
			radioCount20.setFocusable(false);
			radioCount20.setTextColor(getResources().getColor(R.color.text_unsel));

			radioCount50.setEnabled(false);
			radioCount50.setClickable(false);
			radioCount50.setFocusable(false);
			radioCount50.setTextColor(getResources().getColor(R.color.text_unsel));

			radioCount107.setEnabled(false);
			radioCount107.setClickable(false);
			radioCount107.setFocusable(false);
			radioCount107.setTextColor(getResources().getColor(R.color.text_unsel));
		}
	}
	
private TextView dateText,timeText;
	
	private void reserved() {
	}
	
	/**
	 * Stores the pick under "hour1" and "minute1" and sets "tt" to 2, so the next time picker
	 * opens at this time. The parameter minute shadows the field, hence
	 * MantraFragment.this.minute.
	 */
	private TimePickerDialog.OnTimeSetListener timeSetListener = 
		new TimePickerDialog.OnTimeSetListener() {

			public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
				hour = hourOfDay;
				MantraFragment.this.minute= minute;
				
				SharedPreferences prefs = getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();

				editor.putInt("hour1",hour);
				editor.putInt("minute1",MantraFragment.this.minute);
				editor.putInt("tt", 2);
				editor.commit();
				
				if (hour<12)
					amPmLabel ="AM";
				else
					amPmLabel ="PM";
					
				// Same 12-hour conversion as in showAlarmDialog: 21 shows as 9 with "PM".
				if(hour > 12) 
					hour12=hour-12;
				else hour12 =hour;
				
				if (MantraFragment.this.minute < 10) 
					timeText.setText(hour12+":0"+MantraFragment.this.minute+" "+amPmLabel);
				else
					timeText.setText(hour12+":"+MantraFragment.this.minute+" "+amPmLabel);
							
			}
		};
	
		/**
		 * Stores the pick under the "…1" keys and sets "dt" to 2, so the next date picker reopens
		 * at it. The fields are set first because the set button builds its target from them.
		 */
		private DatePickerDialog.OnDateSetListener dateSetListener =
			new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month,int day) {
					MantraFragment.this.year = year;
					MantraFragment.this.month = month;
					MantraFragment.this.day = day;
					
					SharedPreferences prefs = getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();

				    editor.putInt("year1",MantraFragment.this.year);
				    editor.putInt("day1",MantraFragment.this.day);
				    editor.putInt("month1", MantraFragment.this.month);
				    editor.putInt("dt", 2);
				    editor.commit();
				    
				    // The picker gives a zero-based month. Adding one before the padding check
				    // means index 8 shows as "09".
				    int displayMonth = MantraFragment.this.month+1;
				    
				    if (displayMonth < 10) 
				    	dateText.setText(MantraFragment.this.day + "/" + "0"+displayMonth+ "/" + MantraFragment.this.year);
				    else 
				    	dateText.setText(MantraFragment.this.day + "/" + displayMonth + "/" + MantraFragment.this.year);
		
					}
			};
			
		/**
		 * Reuses a live player and restarts it from zero, so repeated taps restart the sound
		 * instead of overlapping it. On completion the player is released and nulled, so the next
		 * tap creates a new one.
		 */
		private void playShankh() {
			try {  

				if (shankhPlayer == null)
					shankhPlayer = MediaPlayer.create(context,R.raw.shankh);
				// A null from MediaPlayer.create throws here, and the outer catch swallows it.
				shankhPlayer.seekTo(0);
				shankhPlayer.setLooping(false);
				shankhPlayer.start();
				shankhPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					public void onCompletion(MediaPlayer arg0) {
						try {
							shankhPlayer.stop();
							shankhPlayer.release();
							shankhPlayer = null;
						} catch (Exception ignore) {
						}
					}
				});
			} catch (Exception e) {
			}
		}
		/**
		 * Same lifecycle as playShankh for the bell sound, except that failures are printed.
		 */
		private void playBell() {
			try {

				if (bellPlayer == null)
					bellPlayer = MediaPlayer.create(context,R.raw.bell);
				bellPlayer.seekTo(0);
				bellPlayer.setLooping(false);
				bellPlayer.start();
				bellPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					public void onCompletion(MediaPlayer arg0) {
						try {
							bellPlayer.stop();
							bellPlayer.release();
							bellPlayer = null;
						} catch (Exception ignore) {
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	/**
	 * Called when the page is hidden. It pauses only a running mantra, so a run the user paused
	 * stays paused and keeps its position.
	 */
	public void pauseMantra() {
		System.out.println("MantraFragment onPause " + paused);
		pauseAd();
		if (!paused) {
			try {
				mantraPlayer.pause();
			} catch (Exception e) {
				System.out.println("MantraFragment onPause " + e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Resumes only if the user had not paused. The count text is restored first, and start is
	 * skipped when the player is already playing.
	 */
	public void resumeMantra() {
		resumeAd();
		if (!paused) {
			try {
				countText.setText((repeatCount + 1) + "/" + (repeatLimit + 1));
				countText.setVisibility(View.VISIBLE);
				if (!mantraPlayer.isPlaying())
					mantraPlayer.start();
				resumePending = false;
			} catch (Exception ignore) {
			}
		}
	}
	
	/**
	 * Creates a new player for the id, from 1 to 3, and starts it. The counter shows before
	 * creation, so it appears even if creation fails and the catch swallows the error.
	 */
	public void playAarti(int aartiId) {
		try { 
			countText.setVisibility(View.VISIBLE);
			countText.setText((repeatCount + 1) + "/" + (repeatLimit + 1));
			if (aartiId == 1)
				mantraPlayer = MediaPlayer.create(context,R.raw.mantra_male);
			else if (aartiId == 2)
				mantraPlayer = MediaPlayer.create(context,R.raw.mantra_female);
			else if (aartiId == 3)
				mantraPlayer = MediaPlayer.create(context,R.raw.mahamritunjay_mantra);
			mantraPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				public void onCompletion(MediaPlayer player) {
					// Each completion replays from zero until repeatCount equals repeatLimit. With
					// limit 10, the track plays 11 times before the else branch ends the run.
					if (repeatCount < repeatLimit) {
						repeatCount++;
						player.seekTo(0);
						player.start();
						countText.setText((repeatCount + 1) + "/"+ (repeatLimit + 1));
						countText.setVisibility(View.VISIBLE);
					} else {
						try {
							
							// onFinished is called first. It is empty here, so the reset below
							// always follows it.
							onFinished(true);
							
							// Resets the same state as the stop button, except repeatLimit, so the
							// next run keeps the chosen count.
							repeatCount = 0;
							player.stop();
							player.release();
							started = false;
							paused = true;
							playing = false;
							setupPlayButton();
							countText.setVisibility(View.INVISIBLE);
							stopButton.setBackgroundResource(R.drawable.button_alarm);
						} catch (Exception ignore) {
						}
					}

				}
			});
			mantraPlayer.setLooping(false);
			mantraPlayer.start();
		} catch (Exception ignore) {
		}
	}
	
	Intent alarmIntent = null;
	String logTag="MantraFragment";

	/**
	 * Page visibility callbacks from MantraActivity. The ad is paused or resumed both inside
	 * pauseMantra and resumeMantra and again here.
	 */
	@Override
	public void onPageHidden() {
		Log.i(logTag, "onPauseFragment() " + paused);
		pauseMantra();
		if (adView != null)
			adView.pause();
	}
	
	@Override
	public void onPageShown() {
		Log.i(logTag, "onResumeFragment() " + paused);
		resumeMantra();
		if (adView != null)
			adView.resume();
	}
	
	public void onFinished(boolean canceled) {
	}

	
	/**
	 * Destroys the ad with the fragment. Clearing the field makes the later null checks in pause
	 * and resume skip it.
	 */
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Each player is stopped and released in its own try, so a null or already released player
		// does not stop the others from being released.
		try {
			mantraPlayer.stop();
			mantraPlayer.release();
		} catch (Exception ignore) {
		}
		try {
			shankhPlayer.stop();
			shankhPlayer.release();
		} catch (Exception ignore) {
		}
		try {
			bellPlayer.stop();
			bellPlayer.release();
		} catch (Exception ignore) {
		}
	}
	
}
