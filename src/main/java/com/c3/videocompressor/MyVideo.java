/*
 * An activity that lists the compressed videos in the VideoCompress folder on external storage as
 * a grid. Once read and write storage permissions are granted, either at creation or in the
 * permission result, LoadVedio scans the folder on a background thread. It keeps only files whose
 * names start with "compress", records their full paths in Global.compressedVideoPaths, and binds
 * the names to AlbumAdapter. Tapping a tile stores the chosen path and index in Global and opens
 * VideoPlay. The back button and the back key both return to Start_Activity.
 */
package com.c3.videocompressor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyVideo extends Activity {

	Button b_back;
	Context ctx;
	TextView backheader;
	LinearLayout lv_adview;
	private InterstitialAd mInterstitialAd;
	/**
	 * Assigned from getFileListfromSDCard, which returns flLst, so both names refer to the same
	 * list.
	 */
	private List<String> fileNameList;
	/**
	 * Set in doInBackground right before getFileListfromSDCard reads it; calling that method
	 * earlier would find it still null.
	 */
	private File file;
	List<String> flLst;
	GridView grid_video;
	ProgressDialog pDialog;
	private AdView mAdView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.myvideoxml);

		ctx = this;
		
		lv_adview = (LinearLayout) findViewById(R.id.lv_ad_view);

		mInterstitialAd = new InterstitialAd(ctx);
		mInterstitialAd.setAdUnitId(getResources().getString(
				R.string.ad_unit_id));
		mInterstitialAd.setAdListener(new AdListener() {
			public void onAdLoaded() {
				Log.e("", "Ad Load");
				displayInterstitial();
			}

			public void onAdFailedToLoad(int errorCode) {
				Log.e("", "Ad fail");
			}
		});

		
		grid_video = (GridView) findViewById(R.id.VideogridView);

		backheader = (TextView) findViewById(R.id.tvVideolistname2);
		backheader.setText("My Video");

		b_back = (Button) findViewById(R.id.btnBack);
		b_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) { 
				Global.totalClick++;
				loadAds();
				Intent i 	  =	new Intent(ctx, Start_Activity.class);
				finish();
				startActivity(i);
			}
		});

		// Both permissions are required. If either is missing, both are requested under code 1,
		// and onRequestPermissionsResult repeats the folder check.
		if (checkPermission(MyVideo.this,android.Manifest.permission.READ_EXTERNAL_STORAGE) && (checkPermission(MyVideo.this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE))) {

			File folder = new File(Environment.getExternalStorageDirectory()+"/VideoCompress");

			// Without the folder, only a toast appears and the grid stays empty.
			if (folder.exists() && folder.isDirectory()) {
				new LoadVedio().execute();
			}
			else
			{
			    Toast.makeText(getApplicationContext(), "No Video Found", Toast.LENGTH_LONG).show();
			}

		} else {
			ActivityCompat.requestPermissions(MyVideo.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
		}

		if (isNetworkAvailable()) {
			lv_adview.setVisibility(View.VISIBLE);
			mAdView = (AdView) findViewById(R.id.ad_view);
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
			mAdView.loadAd(adRequest);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				// Index 0 and index 1 follow the request order: read, then write.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

					File folder = new File(Environment.getExternalStorageDirectory()+"/VideoCompress");

					if (folder.exists() && folder.isDirectory()) {
						new LoadVedio().execute();
					}
					else
					{
						Toast.makeText(getApplicationContext(), "No Video Found", Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_LONG).show();
				}
				break;
		}
	}

	private boolean checkPermission(Context context, String permission){
		int result = ContextCompat.checkSelfPermission(context, permission);
		if (result == PackageManager.PERMISSION_GRANTED){

			return true;
		} else {

			return false;
		}
	}
	
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * getView inflates a new row on every call instead of reusing convertView, and decodes a
	 * thumbnail from the file each time.
	 */
	class AlbumAdapter extends BaseAdapter {
		Context mContext;
		private LayoutInflater infalter;
		List<String> name = new ArrayList<String>();

		public AlbumAdapter(Activity act, List<String> files) {
			mContext = act;
			name = files;

			infalter = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return name.size();
		}

		@Override
		public Object getItem(int position) {
			return name.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			convertView = infalter.inflate(R.layout.myvideolistfile, null);

			ViewHolder holder = new ViewHolder();
			holder.ivVideoThumb = (ImageView) convertView
					.findViewById(R.id.image_preview);
			holder.tvVideoName = (TextView) convertView
					.findViewById(R.id.file_name);
			convertView.setTag(holder);

			// MICRO_KIND asks for the smallest thumbnail; createVideoThumbnail returns null when
			// the file cannot be decoded.
			holder.ivVideoThumb.setImageBitmap(ThumbnailUtils
					.createVideoThumbnail(
							"/sdcard/VideoCompress/"+name.get(position),
							MediaStore.Images.Thumbnails.MICRO_KIND));

			holder.tvVideoName.setText(name.get(position));
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					Global.totalClick++;
					loadAds();
					
					Intent 		video_play_activity 	= new Intent(mContext, VideoPlay.class);
					
					// Passes the selection to VideoPlay through Global rather than intent extras.
					// position indexes both flLst and Global.compressedVideoPaths, because
					// getFileListfromSDCard fills them in the same order.
					String        MainFilePath          = Environment.getExternalStorageDirectory() + "/VideoCompress/"+name.get(position);  
                    Global.stopsongstopfinal 		    = 0;             				    
                    Global.output_filepreview_name       = MainFilePath;
                    Global.videofileint                  = position; 
					finish();			
					mContext.startActivity(video_play_activity);
				}
			});
			
			return convertView;
		}

		private class ViewHolder {
			TextView tvVideoName;
			ImageView ivVideoThumb;
		}
	}

	/**
	 * Requires file to be set. If storage is not mounted or file is not a directory, it returns an
	 * empty list and leaves Global.compressedVideoPaths untouched. Otherwise it clears and refills
	 * that list. Example: a folder holding compress_a.mp4 and other.mp4 yields ["compress_a.mp4"],
	 * and the prefix match is case-sensitive.
	 */
	private List<String> getFileListfromSDCard() {
		String state = Environment.getExternalStorageState();
		flLst = new ArrayList<String>();
		if (Environment.MEDIA_MOUNTED.equals(state) && file.isDirectory()) {
			File[] listFile = file.listFiles();
			int length = listFile.length;
			Global.compressedVideoPaths.clear();
		    for (int i = 0; i < length; i++) {
		    	if(listFile[i].getName().startsWith("compress"))
		    	{
		    		flLst.add(listFile[i].getName());
		    		Global.compressedVideoPaths.add(Environment.getExternalStorageDirectory() + "/VideoCompress/"+listFile[i].getName());
		    		
		    	}
		    }
		}
		return flLst;
	}

    /**
     * Shows a non-cancelable progress dialog, scans the folder in the background, then dismisses
     * the dialog and binds the grid on the UI thread.
     */
    class LoadVedio extends AsyncTask<String, String, Boolean> {

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		pDialog = new ProgressDialog(ctx);
		pDialog.setMessage("Please wait...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.show();

	}



    @Override
	protected Boolean doInBackground(String... args) {

		file = new File(Environment.getExternalStorageDirectory()+"/VideoCompress/");
        fileNameList = getFileListfromSDCard();
		// The result is not used; onPostExecute reads flLst directly.
		return null;
	}

	protected void onPostExecute(Boolean result) {

		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}

		grid_video.setAdapter(new AlbumAdapter(MyVideo.this, flLst));
	}
  }

    /**
     * super.onBackPressed already finishes this activity; Start_Activity is then launched in its
     * place.
     */
    public void onBackPressed(){
		super.onBackPressed();
		Intent i	=new Intent(ctx, Start_Activity.class);
		finish();
		startActivity(i);
	}
	
	/**
	 * Same scheme as the exit screen but with a threshold of 5: the fifth counted click resets the
	 * counter to 0 and starts a load.
	 */
	protected void loadAds() {
		if (Global.totalClick == 5) {
			Global.totalClick = 0;
			AdRequest adRequest1 = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest1);
		}
	}
	
	/**
	 * Runs from onAdLoaded and shows the ad only if it is loaded.
	 */
	public void displayInterstitial() {

		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();

		}
	}
}
