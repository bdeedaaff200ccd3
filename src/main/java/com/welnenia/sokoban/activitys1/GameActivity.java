/*
 * Runs the playing screen around a GameView. onCreate connects the restart and next-level buttons
 * to the view's controller, starts looping background music when the shared GameConfig volume is
 * above zero, places the buttons according to the display size and requests text ads. Menu items
 * send pause, restart, step-back and debug-toggle commands to the same controller. The step-back
 * item also counts uses in the default shared preferences, and from the third count on it shows a
 * purchase notice, blocks clicks on the game view and starts PayPal setup. That setup runs on a
 * worker thread, its checkout button is attached through mHandler on the UI thread, and the
 * checkout result comes back through onActivityResult, where success unblocks the view.
 */
package com.welnenia.sokoban.activitys1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;
import com.welnenia.sokoban.keep.GameConfig;
import com.welnenia.sokoban.viewer.GameView;
import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalActivity;
import com.paypal.android.MEP.PayPalPayment;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class GameActivity extends Activity implements OnClickListener {

	private boolean backEnabled = false;
	private MediaPlayer mp;
	private MediaPlayer sucAudio;
	private GameView gview;
	private Button bRestart;
	private Button bNext;
	private Menu menu;
	/**
	 * Singleton shared with the other activities; this screen reads audioVolume from it and clears
	 * gdc on pause.
	 */
	private GameConfig gc = GameConfig.getInstance();
	private boolean backEnable = false;
	
	public static final int METHOD_PICKUP = 0;
	public static final int METHOD_DELIVERY = 1;
	private int _number = 1;
	/**
	 * Controls both whether PayPal asks for shipping in initPayPal and whether onClick adds a
	 * shipping charge; nothing in this class assigns it, so it stays METHOD_PICKUP.
	 */
	private int _method = METHOD_PICKUP;
	/**
	 * Stops repeated taps from opening more than one PayPal screen; onActivityResult clears it
	 * when that screen returns.
	 */
	private boolean _launchedPayment = false;

    private static final String CHANNEL_ID = "0000000000";
    private static final String COMPANY_NAME = "Example Games, Inc";
    private static final String APP_NAME = "Transformers";
    private static final String KEYWORDS = "game";
    private static final String CLIENT_ID = "ca-mb-app-pub-0000000000000000";
	
	private CheckoutButton _launchPayPalButton;
	/**
	 * _df, _theSubtotal and _taxAmount are set by loadReviewPage and read by onClick; the checkout
	 * button only exists after loadReviewPage has run, so they are filled before any tap.
	 */
	private NumberFormat _df;
	private double _theSubtotal;
	private double _taxAmount;

	/**
	 * Created while the activity is being constructed on the main thread, so runnables posted to
	 * it run on the UI thread.
	 */
	final Handler mHandler = new Handler();
	private ProgressDialog _progressDialog;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Window features must be requested before setContentView, or the request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.game);
		gview = (GameView)findViewById(R.id.GameView);
		bRestart = (Button)findViewById(R.id.BRestart);
		bRestart.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				gview.getControler().restart();
			}
		});
		bNext = (Button)findViewById(R.id.BNext);
		bNext.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				gview.getControler().nextLevel();
			}
		});
		
		// Both players are created only under this check, so at zero volume mp and sucAudio stay
		// null; onPause, onResume and onDestroy test mp before using either one.
		if(gc.audioVolume > 0.0f) {
			mp = MediaPlayer.create(this, R.raw.game_loop);
			sucAudio = MediaPlayer.create(this, R.raw.crowd_applause);
			mp.setVolume(gc.audioVolume, gc.audioVolume);
			mp.setLooping(true);
			mp.start();
		}
		
		
		// Example for a 480x800 portrait screen: bRestart at x=(480-300)/2=90 and y=400+150=550,
		// bNext 200 px further at x=290; with 100 px wide buttons this leaves a 100 px gap, and in
		// landscape the row sits only 80 px below the centre.
		int w = getWindowManager().getDefaultDisplay().getWidth();
		int h = getWindowManager().getDefaultDisplay().getHeight();
		if(h>w) {
			bRestart.setLayoutParams(new AbsoluteLayout.LayoutParams(100, 50, (w-300)/2, h/2+150));
			bNext.setLayoutParams(new AbsoluteLayout.LayoutParams(100, 50, (w-300)/2+200, h/2+150));
		}else {
			bRestart.setLayoutParams(new AbsoluteLayout.LayoutParams(100, 50, (w-300)/2, h/2+80));
			bNext.setLayoutParams(new AbsoluteLayout.LayoutParams(100, 50, (w-300)/2+200, h/2+80));
		}
		
        GoogleAdView ad = (GoogleAdView)this.findViewById(R.id.adview);
        AdSenseSpec adSpec = new AdSenseSpec(CLIENT_ID) // ca-mb-app-pub- for mobile apps
                .setCompanyName(COMPANY_NAME)
                .setAppName(APP_NAME)
                .setKeywords(KEYWORDS)
                .setChannel(CHANNEL_ID)
                .setAdType(AdSenseSpec.AdType.TEXT)
               .setAdTestEnabled(false);

        ad.showAds(adSpec);


	}
	private static final int MENU_START = 0;
	private static final int MENU_PAUSE = 1;
	private static final int MENU_RESTART = 2;
	private static final int MENU_BACK = 3;
	private static final int MENU_EXIT = 4;
	private static final int MENU_DEBUG_INFO = 9;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		Log.w("Menu", "Creat");
		// Keeping the menu here also changes enableBack and disableBack, which only update
		// backEnable while this field is still null, meaning before the options menu has first
		// been built.
		this.menu = menu;
		this.menu.add(0, MENU_RESTART, 0, R.string.game_menu_restart);
		this.menu.add(0, MENU_PAUSE, 0, R.string.game_menu_pause);
		this.menu.add(0, MENU_BACK, 0, R.string.game_menu_back);
		this.menu.add(0, MENU_DEBUG_INFO, 0, R.string.game_menu_debug_info);
		return true;
	}
	
	/**
	 * Reapplies the current volume before each play so later changes in GameConfig take effect; at
	 * zero volume nothing plays.
	 */
	public void playSuccessAudio() {
		if(gc.audioVolume > 0.0f) {
			sucAudio.setVolume(gc.audioVolume, gc.audioVolume);
			sucAudio.start();
		}
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		switch(mi.getItemId()){
			case MENU_PAUSE:
				gview.getControler().pause();
				return true;
			case MENU_BACK:				
				SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(GameActivity.this);
				// Defaults to 1 when unset, so the first back press stores 2 and the second stores
				// 3, which triggers the notice; the count only grows and is committed to storage,
				// so every later press, even after a restart, triggers it too.
				int startedcount = mPerferences.getInt("startedcount", 1);
				SharedPreferences.Editor mEditor = mPerferences.edit();
				startedcount++;
				mEditor.putInt("startedcount", startedcount);
				mEditor.commit();
				if(startedcount >= 3){
					AlertDialog.Builder b = new AlertDialog.Builder(GameActivity.this);
					
					b.setMessage("\n\n" + this.getResources().getString(R.string.app_name)+ "  \n Demo version just expired, pay $0.01 to buy this game \n");
					b.setTitle(" ");
					b.setPositiveButton("ok", null);
					b.show();
					gview.setClickable(false);
					loadReviewPage();
				}
				// The step back runs whether or not the notice was shown.
				gview.getControler().backward();
				return true;
			case MENU_RESTART:
				gview.getControler().restart();
				return true;
			case MENU_DEBUG_INFO:
				gview.getControler().showDebugInfo = !gview.getControler().showDebugInfo;
				return true;
		}
		// Unhandled item ids return false so normal menu processing continues.
		return false;
	}
	
	public void showRestartButton() {
		bRestart.setVisibility(View.VISIBLE);
	}
	public void showNextLevelButton() {
		bNext.setVisibility(View.VISIBLE);
	}
	/**
	 * Focus goes back to the game view so key input reaches the game once the buttons are hidden.
	 */
	public void invisibleButtons() {
		bNext.setVisibility(View.INVISIBLE);
		bRestart.setVisibility(View.INVISIBLE);
		gview.requestFocus();
	}
	public void enableBack() {
		if(menu==null) {
			backEnable = true;
		}
	}
	public void disableBack() {
		if(menu==null) {
			backEnable = false;
		}
	}
	
	/**
	 * Finishing after starting OverActivity removes this screen from the back stack, so Back
	 * cannot return to the ended game.
	 */
	public void gameOver() {
		Intent intent = new Intent();
		intent.setClass(GameActivity.this, OverActivity.class);
		startActivity(intent);
		this.finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		if(mp!=null) {
			mp.pause();
			Log.w("MediaPlayer", "Pause");
		}
		// Cleared when leaving the screen; OverActivity clears the same field.
		gc.gdc = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mp!=null) {
			mp.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mp!=null) {
			// sucAudio is released under the mp check because the two are always created together.
			mp.release();
			sucAudio.release();
		}
	}

	/**
	 * Dismisses only the dialog most recently created by showLoading; does nothing if none was
	 * ever shown.
	 */
	public void disLoading() {
		if(_progressDialog != null) {
			_progressDialog.dismiss();
		}
	}
	
	public void showLoading(String title, String message) {
		_progressDialog = ProgressDialog.show(this, title, message);
	}

	protected void startPayPalInit(){
		
      // initPayPal runs off the UI thread, then mUpdateResults is posted so the resulting button
      // is attached on the UI thread.
      Thread thread = new Thread() {

      @Override
      public void run() {
            initPayPal();
            
            // Update the UI from outside the UI thread.
            // Otherwise you might get this:
            // android.view.ViewRoot$CalledFromWrongThreadException: 
            //             Only the original thread that created a view hierarchy can touch its views.
            mHandler.post(mUpdateResults);
      }

      };
      
      // OK, let's get the thread kicked off.
      thread.start();
	}	
	
   private void initPayPal() {
      // Sets up the library with the base context, English language, shipping set by _method and
      // dynamic amount calculation. It then builds a checkout button aligned to the parent bottom
      // with a 10 px margin and a fixed id, and makes this activity its click listener so taps
      // reach onClick.
      PayPal pp = PayPal.initWithAppID(this.getBaseContext(), "YOUR_PAYPAL_APP_ID", 0);
      pp.setLang("en_US");
      pp.setShippingEnabled(_method != METHOD_PICKUP);
      pp.enableDynamicAmountCalculation();
      _launchPayPalButton = pp.getPaymentButton(5, this,
                  0);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                  RelativeLayout.LayoutParams.WRAP_CONTENT,
                  RelativeLayout.LayoutParams.WRAP_CONTENT);
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      params.bottomMargin = 10;
      _launchPayPalButton.setLayoutParams(params);
      _launchPayPalButton.setId(10001);
      _launchPayPalButton.setOnClickListener(this);
   }

   @Override
   public void onClick(final View view) {
	   Log.d("TRANS", "On click");
      if (!_launchedPayment) {
         _launchedPayment = true;
         PayPalPayment newPayment = new PayPalPayment();

         // ---------------------------------------------------------------------------------------------------
         // MEP code begins
         // ---------------------------------------------------------------------------------------------------

         // This is the amount of the payment.
         String paypalAmount = _df.format(_theSubtotal).replace("$", ""); 
         newPayment.setAmount(paypalAmount);
         String taxAmount = _df.format(_taxAmount).replace("$", "");
         newPayment.setTax(taxAmount);
         
         // Set the shipping amount.
         if (_method == METHOD_DELIVERY) {
          // A fixed charge, added only for delivery.
          newPayment.setShipping("2.00");
         }
         
         // Currency. This must be a three-letter currency code.
         newPayment.setCurrency("USD");
         
         // Recipient.  This can be either a merchant's email address or a phone number.
         newPayment.setRecipient("payments@shop.example");
         newPayment.setMerchantName("Example Games, Inc.");
         newPayment.setItemDescription("game payment");
         // ---------------------------------------------------------------------------------------------------
         // MEP code ends
         // ---------------------------------------------------------------------------------------------------

         Intent paypalIntent = new Intent(GameActivity.this, PayPalActivity.class);
         paypalIntent.putExtra("com.paypal.android.PAYPAL_PAYMENT", newPayment);

         // Request code 1 is the one onActivityResult checks for.
         startActivityForResult(paypalIntent, 1);
      }
   }
   
   
	final Runnable mUpdateResults = new Runnable() {
	public void run() {
		updateResultsInUi();
}
	};

	/**
	 * Adds the checkout button to the game layout; this touches views, so it must run on the UI
	 * thread, which is why it runs through mHandler.
	 */
	private void updateResultsInUi() {
      ((AbsoluteLayout)findViewById(R.id.AbsoluteLayout01)).addView(_launchPayPalButton);
	}


   public void loadReviewPage(){
      // Prepares a USD formatter with English locale conventions, sets the price to 0.01 and the
      // tax to 8% of it (0.0008), then starts PayPal setup.
      _df = (DecimalFormat) DecimalFormat.getCurrencyInstance(Locale.ENGLISH);
      _df.setCurrency(Currency.getInstance("USD"));
      
      double priceAmount = 0.01;

      _theSubtotal = priceAmount;
      _taxAmount = 0.08 * priceAmount;
      double theTotal = _theSubtotal + _taxAmount;
      
      // Set up PayPal here.
      startPayPalInit();
   }
   
   @Override
   public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
      // Cleared before the request code is checked, so any return from another activity makes
      // checkout possible again.
      _launchedPayment = false;
      if (requestCode == 1) {
         switch (resultCode) {
            case Activity.RESULT_OK:
               final String transactionID = data.getStringExtra("com.paypal.android.TRANSACTION_ID");
               paymentSucceeded(transactionID);
               break;
            case Activity.RESULT_CANCELED:
               paymentCanceled();
               break;
            // Result code 2 is handled as a failure that carries an error id and an error message.
            case 2:
               final String errorID = data.getStringExtra("com.paypal.android.ERROR_ID");
               final String errorMessage = data.getStringExtra("com.paypal.android.ERROR_MESSAGE");
               paymentFailed(errorID, errorMessage);
               break;
         }
      }
   }
   
   
   public void paymentSucceeded(final String payKey) { 	  
	   // Restores clicks on the game view that were blocked when the purchase notice was shown;
	   // the pay key is not kept.
	   gview.setClickable(true);
   }
   public void paymentFailed(final String errorID, final String errorMessage) { }
   public void paymentCanceled() { }
   
   
}
