/*
 * An exit screen that, only while a network is connected, shows a banner ad and loads a list of
 * promoted apps. LongOperation fetches JSON on a background thread through callAPIService, and
 * setData parses it into ourApps and shuffles it. onPostExecute then calls getData on the UI
 * thread, which inflates one row per app; tapping a row or its button opens that app's store page.
 * The exit and cancel buttons both increment the shared Global.totalClick counter and may request
 * an interstitial, which shows itself once loaded. Cancel then goes back to Start_Activity, and
 * the back key does nothing.
 */
package com.c3.videocompressor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Exit_Layout extends AppCompatActivity {
	TextView tv_cancel, tv_exit;
    /**
     * Filled by setData on the background thread, then read by getData and getView on the UI
     * thread only after onPostExecute, so the two never touch it at the same time.
     */
    ArrayList<OurApps> ourApps = new ArrayList<OurApps>();
    LinearLayout lnr_moreapps;
    LayoutInflater layoutInflater;
    private InterstitialAd mInterstitialAd;
    LinearLayout lv_adview;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_xml);

        lnr_moreapps = (LinearLayout) findViewById(R.id.lnr_moreapps);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater = LayoutInflater.from(this);

        lv_adview=(LinearLayout)findViewById(R.id.lv_adview);
        // When offline, lv_adview and lnr_moreapps keep the visibility set in the layout, no
        // request is made, and ourApps stays empty.
        if (isNetworkAvailable()) {
            lv_adview.setVisibility(View.VISIBLE);

            mAdView = (AdView)findViewById(R.id.adView);
            AdRequest adRequest =new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
            mAdView.loadAd(adRequest);

            lnr_moreapps.setVisibility(View.VISIBLE);

            // The string argument is ignored by doInBackground.
            new LongOperation().execute("");
        }

        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_exit = (TextView) findViewById(R.id.tv_exit);

        // Created on every visit, but loadAd is only called from loadAds. The listener shows the
        // ad as soon as a load completes, so display depends on a click reaching the threshold.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ad_unit_id));

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded()
            {
                Log.e("", "Ad Load");
                displayInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("", "Ad fail");
            }
        });

        tv_exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// This counter is shared with other screens through Global; loadAds here reacts
            	// only when it reaches 3.
            	Global.totalClick++;
            	loadAds();	
            	finish();
            }
        });

        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	Global.totalClick++;
				loadAds();
				  finish();
                // finish() only schedules this activity to close, so startActivity still launches
                // Start_Activity from it.
                Intent i	=new Intent(Exit_Layout.this, Start_Activity.class);
				startActivity(i);
			}
		});

    }

    /**
     * Clears the container before adding rows, so a second call rebuilds the list instead of
     * duplicating it. It touches views, so it must run on the UI thread.
     */
    void getData() {
        lnr_moreapps.removeAllViews();
        for (int i = 0; i < ourApps.size(); i++) {
            lnr_moreapps.addView(getView(i));
        }
    }
    /**
     * Inflates a fresh row for the app at position and wires the row click and the install button
     * to the same store-opening action.
     */
    public View getView(final int position) {

        View convertView = layoutInflater.inflate(
                R.layout.custom_data_view, null);

        TextView appname = (TextView) convertView
                .findViewById(R.id.tv_appname);

        Button bv_install = (Button) convertView.findViewById(R.id.btn_install);

        ImageView imageView = (ImageView) convertView
                .findViewById(R.id.iv_app);

        OurApps app = ourApps.get(position);
        appname.setText(app.getApps_name());
        Picasso.with(getApplicationContext()).load(app.getLogo()).into(imageView);


        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tries the market: scheme first. If no installed activity handles it,
                // ActivityNotFoundException is caught and the https store page is opened instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id="
                                    + ourApps.get(position).getPackage_name())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="
                                    + ourApps.get(position).getPackage_name())));
                }
            }
        });


        bv_install.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id="
                                    + ourApps.get(position).getPackage_name())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="
                                    + ourApps.get(position).getPackage_name())));
                }
            }
        });
        return convertView;
    }
    // Back is disabled on this screen; the user leaves via the exit or cancel buttons.
    @Override
    public void onBackPressed() {
    }

    /**
     * Called from onAdLoaded, so isLoaded is normally true here; otherwise nothing is shown.
     */
    public void displayInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Works on exact equality: clicks 1 and 2 do nothing, the third resets the counter to 0 and
     * starts a load, and the listener then shows the ad.
     */
    protected void loadAds() {
        if (Global.totalClick == 3) {
            Global.totalClick = 0;
            AdRequest adRequest1 = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest1);
        }
    }

    /**
     * True only when there is an active network that also reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Runs the network call and parsing off the UI thread, and hands the view work to
     * onPostExecute.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Sends this app's own package name as the only query parameter.
            JSONObject obj = callAPIService("http://apps.example/randomapps/json_zipper_randomapps.php?package_name="+ getPackageName(),"GET");
            setData(obj);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            getData();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Opens a connection with the given method, reads the whole body, and parses its first JSON
     * value. It returns a JSONObject only when the top-level value is an object. An array, other
     * value, any I/O error or a parse failure all give null. The finally block closes the stream
     * and disconnects on every path.
     */
    public JSONObject callAPIService(String str_url, String Type) {

        URL url;
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        try {
            url = new URL(str_url);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(Type);
            // Output is enabled for every method except GET.
            urlConnection.setDoOutput(!Type.equals("GET"));
            urlConnection.setDoInput(true);
            urlConnection.connect();
            in = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String temp, response = "";
            while ((temp = reader.readLine()) != null) {
                // readLine strips line breaks, which is harmless for JSON because newlines there
                // are only whitespace.
                response += temp;
            }
            Object json = new JSONTokener(response).nextValue();
            if (json instanceof JSONObject) {
                return (JSONObject) json;
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException prev) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Expects success equal to "1" and a product value holding an array of app objects. Any other
     * status leaves ourApps unchanged. If product is missing, optString gives "" and new
     * JSONArray("") throws, which is caught. If a later element fails, the apps added before it
     * stay in the list unshuffled.
     */
    void setData(JSONObject data) {
        if (data == null) {
            return;
        }
        try {
            String status = data.getString("success");
            if (status.equals("1")) {
                String product = data.optString("product");

                JSONArray jsonArray = new JSONArray(product);
                for (int i = 0; i < jsonArray.length(); i++) {
                    OurApps app = new OurApps(jsonArray.getJSONObject(i));
                    ourApps.add(app);
                }

                // Seeding from nanoTime gives a different row order on each visit.
                long seed = System.nanoTime();
                Collections.shuffle(ourApps, new Random(seed));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
