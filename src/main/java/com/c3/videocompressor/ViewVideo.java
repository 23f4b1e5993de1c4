/*
 * Plays a video handed over by an earlier screen and lets the user mark a slice with a two-thumb
 * seek bar. It then compresses that slice with the bundled ffmpeg library into a small MPEG-4
 * file. onCreate wires the views and ads, then LoadVideoFile1 reads the "videofilename" extra into
 * the static path and loads the player; once the player is prepared it sets up the seek bar and
 * play button. Playback is driven by performVideoViewClick: onEverySecond refreshes the start
 * label and StateObserver polls every 50 ms to stop at the right thumb. The compress button starts
 * TranscdingBackground, which builds the ffmpeg command from the left thumb and Global.difference
 * and reports the result parsed from vk.log.
 */
package com.c3.videocompressor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.util.ArrayList;

public class ViewVideo extends Activity {
	Context ctx;
	VideoView vvScreen;
	Button btnPlay, btnBack;
	TextView tvStartVideo, tv_video_name, tvEndVideo;
	ImageView compress;
	String outputFileName;
	VideoSliceSeekBar seekVideo;
	LinearLayout lv_adview;
	ProfileupdatelistAdpter adpter1;
	/**
	 * Set by LoadVideoFile1 from the intent extra, then read by the player, the compress check and
	 * the ffmpeg input argument; being static, it is shared by every instance of this screen.
	 */
	static String path = null;
	RelativeLayout rl_videoplayer;
	AlertDialog alert;
	ProgressDialog pd;
	// Library
	String demoVideoFolder = null;
	/**
	 * Stays null until LoadVideoFile1.onPostExecute runs; ffmpeg writes this log inside workFolder
	 * and the result status is parsed from it.
	 */
	String vkLogPath = null;
	String workFolder = null;
	/**
	 * Read in TranscdingBackground.onPostExecute; when true it replaces the log-derived status, so
	 * no toast matches and none is shown.
	 */
	private boolean commandValidationFailedFlag = false;

	private AdView mAdView;

	private InterstitialAd mInterstitialAd;

	private VideoPlayerState videoPlayerState = new VideoPlayerState();

	/**
	 * Refreshes the start label with the current playback time and reposts itself on the seek
	 * bar's handler only while the video plays, so the chain ends by itself after a pause.
	 */
	private Runnable onEverySecond = new Runnable() {

		@Override
		public void run() {

			if (seekVideo != null) {

				tvStartVideo.setText(getTimeForTrackFormat(vvScreen
						.getCurrentPosition(), true));
			}

			if (vvScreen.isPlaying()) {

				seekVideo.postDelayed(onEverySecond, 1000);
			}

		}
	};

	private StateObserver videoStateObserver = new StateObserver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cut_view);
		ctx = this;
		lv_adview = (LinearLayout) findViewById(R.id.lv_ad_view);
		rl_videoplayer = (RelativeLayout) findViewById(R.id.rl_videoplayer);
		vvScreen = (VideoView) findViewById(R.id.videoView1);
		btnPlay = (Button) findViewById(R.id.buttonply);
		tv_video_name = (TextView) findViewById(R.id.tv_video_name);
		tvStartVideo = (TextView) findViewById(R.id.left_pointer);
		tvEndVideo = (TextView) findViewById(R.id.right_pointer);

		seekVideo = (VideoSliceSeekBar) findViewById(R.id.sbVideo);

		compress = (ImageView) findViewById(R.id.b_compress);

		btnBack = (Button) findViewById(R.id.btnBack);

		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back, play and compress clicks all add to the shared counter that loadAds
				// checks.
				Global.totalClick = Global.totalClick + 1;
				loadAds();
				finish();

			}
		});

		mInterstitialAd = new InterstitialAd(ctx);

		mInterstitialAd.setAdUnitId(getResources().getString(
				R.string.ad_unit_id));

		mInterstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				Log.e("", "Ad Load");
				displayInterstitial();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.e("", "Ad fail");
			}
		});
		// The banner is requested only when a connected network exists; otherwise lv_adview keeps
		// the visibility set by the layout.
		if (isNetworkAvailable()) {
			lv_adview.setVisibility(View.VISIBLE);
			mAdView = (AdView) findViewById(R.id.ad_view);
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)

					.build();
			mAdView.loadAd(adRequest);

		}

		new LoadVideoFile1().execute();

	}

	/**
	 * Returns false when there is no active network at all (null) as well as when one exists but
	 * is not connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Toggles playback; playing always restarts from the left thumb rather than resuming, and the
	 * slice thumbs are locked while the video runs.
	 */
	private void performVideoViewClick() {

		if (vvScreen.isPlaying()) {

			// Posting here lets the label update once to the paused position; the runnable sees
			// the video is not playing and does not repost.
			seekVideo.postDelayed(onEverySecond, 1000);
			vvScreen.pause();
			seekVideo.setSliceBlocked(false);
			seekVideo.removeVideoStatusThumb();

			btnPlay.setBackgroundResource(R.drawable.mirror_play);
		} else {

			btnPlay.setBackgroundResource(R.drawable.mirror_pause);

			seekVideo.postDelayed(onEverySecond, 1000);

			vvScreen.seekTo(seekVideo.getLeftProgress());
			vvScreen.start();
			seekVideo.setSliceBlocked(true);
			seekVideo.videoPlayingProgress(seekVideo.getLeftProgress());
			// Starts the 50 ms poll that stops playback when the right thumb is reached.
			videoStateObserver.startVideoProgressObserving();
		}
	}

	/**
	 * Truncates to whole minutes and seconds with no hour field, e.g. 125,400 ms gives minutes 2
	 * and seconds (125400-120000)/1000 = 5, so "02:05" with the flag and "2:05" without; 3,720,000
	 * ms gives "62:00". The output also feeds ffmpeg's -ss and -t values.
	 */
	public static String getTimeForTrackFormat(int timeInMills,
			boolean display2DigitsInMinsSection) {
		String finalTimerString = "";
		String minutesString = "";
		String secondsString = "";

		int minutes = timeInMills / (1000 * 60);
		int seconds = (timeInMills - (minutes * 60 * 1000)) / 1000;

		if (display2DigitsInMinsSection) {
			if (minutes < 10) {
				minutesString = "0" + minutes;
			} else {
				minutesString = "" + minutes;
			}
		} else {
			minutesString = "" + minutes;
		}

		finalTimerString = finalTimerString + minutesString + ":";
		if (seconds < 10) {
			secondsString = "0" + seconds;
		} else {
			secondsString = "" + seconds;
		}

		finalTimerString = finalTimerString + secondsString;

		return finalTimerString;

	}

	/**
	 * Fires only when the counter equals exactly 5, then resets it; the interstitial is shown from
	 * the listener's onAdLoaded once the request completes.
	 */
	@SuppressWarnings("static-access")
	protected void loadAds() {

		if (Global.totalClick == 5) {
			Global.totalClick = 0;
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);

		}

	}

	public void displayInterstitial() {
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}

	/**
	 * Adapter over a list of title strings; getItem and getItemId return placeholders, so only
	 * getCount and getView carry data.
	 */
	public class ProfileupdatelistAdpter extends BaseAdapter {
		Activity context;
		ArrayList<String> titles = new ArrayList<String>();

		public ProfileupdatelistAdpter(Context activity,
				ArrayList<String> titles) {
			context = (Activity) activity;
			this.titles = titles;

		}

		public int getCount() {
			return titles.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			LayoutInflater inflater = context.getLayoutInflater();
			// A new row is inflated once and its holder stored as the tag; recycled rows reuse
			// that holder to skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.profile_update, null);
				holder = new ViewHolder();
				holder.txtViewTitle = (TextView) convertView
						.findViewById(R.id.txtprofileupdatelist);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txtViewTitle.setText(titles.get(position));
			return convertView;
		}

		private class ViewHolder {
			TextView txtViewTitle;
		}
	}

	/**
	 * Created with the activity on the main thread, so its messages and posted runnables run there
	 * and may touch the views directly.
	 */
	private class StateObserver extends Handler {

		private boolean alreadyStarted = false;

		private Runnable observerWork = new Runnable() {
			@Override
			public void run() {
				// Clearing the flag first is what lets the call below send the next message.
				alreadyStarted = false;
				startVideoProgressObserving();
			}
		};

		/**
		 * The flag stops a second start from creating a parallel chain of 50 ms polls.
		 * It stays set while a poll is pending and is cleared when the chain stops.
		 */
		private void startVideoProgressObserving() {
			if (!alreadyStarted) {
				alreadyStarted = true;
				sendEmptyMessage(0);
			}
		}

		/**
		 * Moves the playing marker to the current position, then keeps polling while the video
		 * plays and is before the right thumb. For example, with the right thumb at 30,000 ms, a
		 * poll at 30,020 ms pauses the video and unlocks the thumbs.
		 */
		@Override
		public void handleMessage(Message msg) {

			seekVideo.videoPlayingProgress(vvScreen.getCurrentPosition());

			if (vvScreen.isPlaying()
					&& vvScreen.getCurrentPosition() < seekVideo
							.getRightProgress()) {
				postDelayed(observerWork, 50);
			} else {
				alreadyStarted = false;
				if (vvScreen.isPlaying()) {
					vvScreen.pause();

				}
				seekVideo.setSliceBlocked(false);
				seekVideo.removeVideoStatusThumb();

			}
		}
	}

	/**
	 * The background step only reads the intent extra, and its null result is ignored; all player
	 * and listener setup happens in onPostExecute on the main thread.
	 */
	class LoadVideoFile1 extends AsyncTask<String, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(ctx);
			pd.setMessage("Please wait...");
			pd.setIndeterminate(false);
			pd.setCancelable(false);
			pd.show();

		}

		@Override
		protected Boolean doInBackground(String... args) {

			path = ViewVideo.this.getIntent().getExtras()
					.getString("videofilename");

			return null;
		}

		@Override
		protected void onPostExecute(Boolean paramBoolean) {

			if (pd.isShowing()) {
				pd.dismiss();
			}

			tv_video_name.setText(Global.video_name);
			videoPlayerState.setFilename(path);

			vvScreen.setVideoPath(videoPlayerState.getFilename());

			vvScreen.seekTo(100);

			// Output files and the copied log go in this external folder; the mkdir result is not
			// checked.
			File dir = new File(Environment.getExternalStorageDirectory()
					+ "/VideoCompress");

			if (!dir.exists())
				dir.mkdir();

			demoVideoFolder = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/VideoCompress/";

			// ffmpeg runs with this internal files directory as its working folder, and the
			// license copy just below is placed there before any run.
			workFolder = getApplicationContext().getFilesDir() + "/";
			vkLogPath = workFolder + "vk.log";

			GeneralUtils.copyLicenseFromAssetsToSDIfNeeded(ViewVideo.this,
					workFolder);

			vvScreen.setOnErrorListener(new OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Toast.makeText(getApplicationContext(),
							"Video Player Not Supproting", Toast.LENGTH_LONG)
							.show();
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// a completion listener.
					return true;
				}
			});
			// The seek bar range depends on the duration, which is known only once the player is
			// prepared. The play button gets its listener here too, so taps before preparation do
			// nothing.
			vvScreen.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					seekVideo
							.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
								@Override
								public void SeekBarValueChanged(
										int leftThumb,
										int rightThumb) {
									
		                           // Slice length in ms, later used as ffmpeg's -t value; in the
		                           // shown code it is assigned only in this callback.
		                           Global.difference = rightThumb-leftThumb;
									

									tvStartVideo
											.setText(getTimeForTrackFormat(
													leftThumb, true));
									tvEndVideo.setText(getTimeForTrackFormat(
											rightThumb, true));

								}
							});
					seekVideo.setMaxValue(mp.getDuration());
					seekVideo.setLeftProgress(0);
					seekVideo.setRightProgress(mp.getDuration());
					// Passes a tenth of the duration as the minimum thumb gap, e.g. 6,000 for a
					// 60,000 ms video.
					seekVideo.setProgressMinDiff(mp.getDuration() / 10);
					btnPlay.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Global.totalClick = Global.totalClick + 1;
							loadAds();
							performVideoViewClick();

						}
					});
				}
			});
			vvScreen.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Returning false leaves the touch unconsumed so the view's default handling
					// still runs.
					return false;
				}
			});

			compress.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Global.totalClick = Global.totalClick + 1;
					loadAds();
					// Runs ffmpeg only when the input file exists and is non-empty; otherwise the
					// toast names the missing path.
					if (GeneralUtils.checkIfFileExistAndNotEmpty(path)) {

						new TranscdingBackground(ViewVideo.this).execute();
					} else {
						Toast.makeText(getApplicationContext(),
								path + " not found", Toast.LENGTH_LONG).show();

					}
				}
			});

		}
	}

	/**
	 * Runs the ffmpeg compression off the main thread behind a progress dialog, then reports the
	 * status read from the log.
	 */
	public class TranscdingBackground extends
			AsyncTask<String, Integer, Integer> {
		private ProgressDialog progressDialog;
		private Activity _act;

		public TranscdingBackground(Activity act) {
			_act = act;

		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(_act);
			progressDialog
					.setMessage("Compress Video Please Wait a Moment...");
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(String... paths) {

			Log.i("ffmpeg4android", "doInBackground started...");

			PowerManager powerManager = (PowerManager) _act
					.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running if the screen turns off during
			// transcoding; the finally block releases it whether or not the run throws.
			PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
			Log.d("ffmpeg4android", "Acquire wake lock");
			wakeLock.acquire();

			// Cut the selected slice: start at the left thumb, last for the slice length
			String start = getTimeForTrackFormat(seekVideo.getLeftProgress(), true);
			System.out.println("hrllo"+Global.difference);
			// Both values lose their milliseconds, e.g. left thumb 12,700 and difference 45,500
			// give "00:12" and "00:45".
			String duration = getTimeForTrackFormat(Global.difference, true);
			outputFileName = "compress" + System.currentTimeMillis()
					+ "output.mp4";

			// Scales to 160x120 at 25 fps, MPEG-4 video at 150k, stereo audio at 22050 Hz. -ss and
			// -t come after the input, so they trim the output, and -y overwrites an existing
			// file; the timestamped name keeps runs from colliding.
			String[] complexCommand = {
					"ffmpeg",
					"-y",
					"-i",
					path,
					"-strict",
					"experimental",
					"-s",

					"160x120",
					"-r",

					"25",
					"-vcodec",
					"mpeg4",
					"-b",
					"150k",
					"-ab",
					"48000",
					"-ac",
					"2",
					"-ar",
					"22050",
					"-ss",
					start,
					"-t",
					duration,
					Environment.getExternalStorageDirectory().getPath()
							+ "/VideoCompress/" + outputFileName };

			LoadJNI vk = new LoadJNI();
			try {
				vk.run(complexCommand, workFolder, getApplicationContext());
				GeneralUtils.copyFileToFolder(vkLogPath, demoVideoFolder);

			} catch (Throwable e) {
				Log.e("ffmpeg4android", "vk run exeption.", e);
			} finally {
				if (wakeLock.isHeld())
					wakeLock.release();
				else {
					Log.i("ffmpeg4android",
							"Wake lock is already released, doing nothing");
				}
			}
			Log.i("ffmpeg4android", "doInBackground finished");
			return 0;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onCancelled() {
			Log.i("ffmpeg4android", "onCancelled");
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			Log.i("ffmpeg4android", "onPostExecute");

			progressDialog.dismiss();
			super.onPostExecute(result);

			String resultStr = "";
			if (commandValidationFailedFlag) {
				resultStr = "Command Vaidation Failed";
			} else {
				resultStr = GeneralUtils.getReturnCodeFromLog(vkLogPath);
			}

			final String status = resultStr;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Only these two exact status strings produce feedback; any other status
					// leaves the screen as it is with no message.
					if (status.equals("Transcoding Status: Failed")) {
						Toast.makeText(
								ctx,
								"Check: " + vkLogPath
										+ " for more information.",
								Toast.LENGTH_LONG).show();

					} else if (status.equals("Transcoding Status: Finished OK")) {
						Toast.makeText(
								ctx,
								"Successfully  Created "
										+ Environment
												.getExternalStorageDirectory()
												.getPath()
										+ "/VideoCompress/"
										+ outputFileName, Toast.LENGTH_LONG)
								.show();

						Intent i = new Intent(ctx, MyVideo.class);
						// NEW_TASK with CLEAR_TASK replaces the whole task with MyVideo, so Back
						// does not return to this screen.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);
						finish();

					}
				}
			});
		}
	}

}
