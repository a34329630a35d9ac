/*
 * Runs the game's native engine inside an Android activity and connects it to billing, push,
 * analytics, offer-wall and social services. The static block loads the native library. onCreate
 * either starts the game at once or hands control to the downloader manager. initGame then builds
 * the engine controller, the GL view, the billing observer and the social service. The static
 * helpers reach this activity through the shared mActivity field: UI work goes through
 * runOnUiThread, and results for the engine (purchases, the rate choice, offer-wall rubies) are
 * queued with performTaskOnRenderingThread before the native call. PAYMENT_METHOD picks the Google
 * Play billing path or the Amazon purchasing path, and InAppKeys translates between integer
 * product ids and store SKUs.
 */
package com.welberex.DrunkVikings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.abc.engine.ABCEngineControllerJava;
import com.welberex.subscriber.SubscriberActivity;
import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.arellomobile.android.push.PushManager;
import com.flurry.android.FlurryAgent;
import com.google.android.vending.expansion.downloader.Helpers;
import com.papaya.achievement.PPYAchievement;
import com.papaya.achievement.PPYAchievementDelegate;
import com.papaya.social.PPYSNSRegion;
import com.papaya.social.PPYSocial;
import com.softtechnics.billing.BillingService;
import com.softtechnics.billing.Consts;
import com.softtechnics.billing.PurchaseObserver;
import com.softtechnics.billing.ResponseHandler;
import com.sponsorpay.sdk.android.advertiser.SponsorPayAdvertiser;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every static helper below reads the static mActivity, which onCreate sets to the newest
 * instance, so those helpers depend on onCreate having run.
 */
public class DVikingsActivity extends Activity {
	
	// keys
	private static class InAppKeys{
		/**
		 * SKUs used when PAYMENT_METHOD is EGooglePlay, listed in the order small, medium, big,
		 * huge, all-in that PID maps to the integer ids 0 to 4.
		 */
		private static final String SMALL_RUBY_PACK = "drunk_vikings_ruby_pack_small";
		private static final String MEDIUM_RUBY_PACK = "drunk_vikings_ruby_pack_medium";
		private static final String BIG_RUBY_PACK = "drunk_vikings_ruby_pack_big";
		private static final String HUGE_RUBY_PACK = "drunk_vikings_ruby_pack_huge";
		private static final String ALL_IN_PACK = "drunk_vikings_all_in";

		/**
		 * SKUs used when PAYMENT_METHOD is EKindleFire, in the same product order as the
		 * EGooglePlay set above.
		 */
		private static final String SMALL_RUBY_PACK_KF = "com.welberex.dviking.small_pack";
		private static final String MEDIUM_RUBY_PACK_KF = "com.welberex.dviking.medium_pack";
		private static final String BIG_RUBY_PACK_KF= "com.welberex.dviking.big_pack";
		private static final String HUGE_RUBY_PACK_KF = "com.welberex.dviking.huge_pack";
		private static final String ALL_IN_PACK_KF = "com.welberex.dviking.all_in_one";

		/**
		 * Maps an integer product id to a store SKU by first going through EProductID. For
		 * example, 2 becomes EBigRubyPack and then drunk_vikings_ruby_pack_big under EGooglePlay.
		 * Any id outside 0 to 4 matches no case and returns null.
		 */
		static String PID(int aPId)
		{
			String ret = null;
			switch(aPId)
			{
				case 0: ret = PID(EProductID.ESmallRubyPack); break;
				case 1: ret = PID(EProductID.EMediumRubyPack); break;
				case 2: ret = PID(EProductID.EBigRubyPack); break;
				case 3: ret = PID(EProductID.EHugeRubyPack); break;
				case 4: ret = PID(EProductID.EAllInPack); break;
			}
			
			return ret;
		}
		
		/**
		 * Returns the SKU for one product under the active PAYMENT_METHOD. Because PAYMENT_METHOD
		 * is a constant, each case always takes the same branch; null is returned only if
		 * PAYMENT_METHOD matched neither branch.
		 */
		static String PID(EProductID aPId)
		{
			String ret = null;
			switch(aPId)
			{
				case ESmallRubyPack: 
					if(PAYMENT_METHOD == EPaymentMethod.EGooglePlay)
						ret = SMALL_RUBY_PACK;
					else if(PAYMENT_METHOD == EPaymentMethod.EKindleFire)
						ret = SMALL_RUBY_PACK_KF;
					
					break;
				case EMediumRubyPack: 
					if(PAYMENT_METHOD == EPaymentMethod.EGooglePlay)
						ret = MEDIUM_RUBY_PACK;
					else if(PAYMENT_METHOD == EPaymentMethod.EKindleFire)
						ret = MEDIUM_RUBY_PACK_KF;
					
					break;
				case EBigRubyPack: 
					if(PAYMENT_METHOD == EPaymentMethod.EGooglePlay)
						ret = BIG_RUBY_PACK;
					else if(PAYMENT_METHOD == EPaymentMethod.EKindleFire)
						ret = BIG_RUBY_PACK_KF;
					
					break;
				case EHugeRubyPack: 
					if(PAYMENT_METHOD == EPaymentMethod.EGooglePlay)
						ret = HUGE_RUBY_PACK;
					else if(PAYMENT_METHOD == EPaymentMethod.EKindleFire)
						ret = HUGE_RUBY_PACK_KF;
					
					break;
				case EAllInPack: 
					if(PAYMENT_METHOD == EPaymentMethod.EGooglePlay)
						ret = ALL_IN_PACK;
					else if(PAYMENT_METHOD == EPaymentMethod.EKindleFire)
						ret = ALL_IN_PACK_KF;
					
					break;
			}
			
			return ret;
		}

		/**
		 * Reverse lookup from a SKU back to the integer id 0 to 4. It compares only against the
		 * SKUs of the active payment method, so a SKU of the other store or an unknown string
		 * yields -1. aPID must not be null, because equals is called on it.
		 */
		static int PID(String aPID)
		{
			int ret = -1;
			if( aPID.equals(PID(EProductID.ESmallRubyPack)))
			{
				ret =0;
			}
			else if( aPID.equals(PID(EProductID.EMediumRubyPack)))
			{
				ret =1;
			}
			else if( aPID.equals(PID(EProductID.EBigRubyPack)))
			{
				ret =2;
			}
			else if( aPID.equals(PID(EProductID.EHugeRubyPack)))
			{
				ret =3;
			}
			else if( aPID.equals(PID(EProductID.EAllInPack)))
			{
				ret =4;
			}
			
			return ret;
		}
	};
	
	/**
	 * The integer mapping in InAppKeys is written out case by case, so reordering these constants
	 * does not change the ids 0 to 4.
	 */
	private static enum EProductID
	{
		ESmallRubyPack,
		EMediumRubyPack,
		EBigRubyPack,
		EHugeRubyPack,
		EAllInPack
	};
	
	static 
	{
		// Loads the native engine library when the class is initialised, before any native method
		// such as nativeProcessInApp can run; if the library cannot be found, class initialisation
		// fails with UnsatisfiedLinkError.
		System.loadLibrary("ABCProject");
	}
	
	// data
	private static final String TAG = "DVikings";
    private static final String DB_INITIALIZED = "db_initialized";	
	/**
	 * Leaderboard ids passed to PPYSocial.setScore. The first receives scores from postScore, the
	 * survival one scores from postScoreSurvival.
	 */
	private static final String LEADERBOARD_ID = "DVikingsLeaderboard";
	private static final String LEADERBOARD_ID_SURVIVAL = "DVikingsLeaderboardSurvival";
	
	/**
	 * Resource bundle name passed to initResourcesFromAssets whenever initGLView does not read the
	 * expansion file.
	 */
	public static final String RESOURCES_NAME = "resources.mp3";
	/**
	 * Root path passed to the engine controller's init in initGLView.
	 */
	public static final String SOUNDS_ROOT = "sounds/";
	
	// choose "Google Play" or "Kindle Fire"
	private static final EPaymentMethod PAYMENT_METHOD = EPaymentMethod.EGooglePlay;
	/**
	 * When true, onCreate treats resources as present, and initGLView always loads RESOURCES_NAME
	 * from assets instead of the expansion file.
	 */
	public static boolean LOAD_RES_FROM_ASSETS = false;

	private enum EPaymentMethod { EGooglePlay, EKindleFire };
    
	/**
	 * Assigned in onCreate and read by every static helper; it holds the most recently created
	 * instance.
	 */
	static DVikingsActivity mActivity;
	/**
	 * Created once in initGame. While it is null the game is not initialised, and pmOnStart,
	 * pmOnResume, onPause and onStop all check it before touching engine or billing state.
	 */
	ABCEngineControllerJava mEngineController = null;
	GLSurfaceView mGlView = null;
	/**
	 * Non-null only while the video from openVideo is attached. pmOnResume uses it to remove the
	 * video and rebuild the GL view.
	 */
	static VideoView m_videoHolder = null;

    // Billing
    
    /** The Google Play billing service. */
    public BillingService mBillingService;

    /** Receives Google Play billing callbacks. */
    VikingsPurchaseObserver mVikingsPurchaseObserver;

    public Cursor mOwnedItemsCursor;

    // Dialog identifiers
    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    /**
     * Ids passed to showDialog and resolved into dialogs by onCreateDialog.
     */
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

    /** Private methods **/
    
    private void prependLogEntry(CharSequence cs) {
    	// Writes cs with a trailing newline to the info log under TAG.
    	SpannableStringBuilder contents = new SpannableStringBuilder(cs);
    	contents.append('\n');
    	Log.i(TAG, contents.toString());
    }

    private void logProductActivity(String product, String activity) {
    	SpannableStringBuilder contents = new SpannableStringBuilder();
    	// Html.fromHtml turns the bold tags into styling, which toString drops, so the logged line
    	// reads "product: activity".
    	contents.append(Html.fromHtml("<b>" + product + "</b>: "));
    	contents.append(activity);
    	prependLogEntry(contents);
    }
        
	/**
	 * Implemented in the native library. In this class it is called only inside
	 * performTaskOnRenderingThread, with an id produced by InAppKeys.PID(String).
	 */
	private static native void nativeProcessInApp(int aData);
	
    /**
     * Receives Google Play billing callbacks and passes completed purchases to the engine.
     */
    private class VikingsPurchaseObserver extends PurchaseObserver{
        public VikingsPurchaseObserver(Handler handler) {
            super(DVikingsActivity.this, handler);
        }

		@Override
		public void onBillingSupported(boolean supported) {
			// Only a negative answer has an effect (the billing-not-supported dialog); a positive
			// answer does nothing.
			if (!supported)
				DVikingsActivity.this.showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
				int quantity, long purchaseTime, String developerPayload) {
            // Only the PURCHASED state grants anything. The SKU is converted to an engine id here,
            // and the native call is queued to the rendering thread like every other native call
            // in this class. An itemId matching no SKU of the active payment method reaches the
            // engine as -1.
            if(purchaseState == Consts.PurchaseState.PURCHASED){
            	final int fInAppId = InAppKeys.PID(itemId);
            	ABCEngineControllerJava.performTaskOnRenderingThread(new Runnable() {
    	    			@Override
    	    			public void run() {
    	    				DVikingsActivity.nativeProcessInApp(fInAppId);
    	    			}
            	});
                Log.i(TAG, "Purchased: " + itemId);
            }
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
            // Every response code is only logged here; the purchase is granted later, in
            // onPurchaseStateChange.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                DVikingsActivity.this.logProductActivity(request.mProductId, "sending purchase request");
            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                DVikingsActivity.this.logProductActivity(request.mProductId, "dismissed purchase dialog");
            } else {
                DVikingsActivity.this.logProductActivity(request.mProductId, "request purchase returned " + responseCode);
            }			
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                // ignore silently
            }
		}
    }
    
    // Handles Kindle Fire in-app purchase callbacks
    private class KindlePurchaseObserver extends BasePurchasingObserver {

        public KindlePurchaseObserver(Context context) {
            super(context);
        }

        @Override
        public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
            // Only SUCCESSFUL and ALREADY_ENTITLED are handled; any other status leaves the switch
            // with no effect.
            switch( purchaseResponse.getPurchaseRequestStatus() ) {
            case SUCCESSFUL:
            {
            	Receipt receipt = purchaseResponse.getReceipt();
            	
            	// The receipt's SKU is mapped back through InAppKeys, so with EKindleFire active a
            	// receipt for com.welberex.dviking.huge_pack becomes 3.
            	final int fInAppId = InAppKeys.PID(receipt.getSku());
            	ABCEngineControllerJava.performTaskOnRenderingThread(new Runnable() {
    	    			@Override
    	    			public void run() {
    	    				DVikingsActivity.nativeProcessInApp(fInAppId);
    	    			}
            	});

                break;
            }
            // Whatever was requested, an already-entitled response grants id 4: PID(EAllInPack)
            // gives the all-in SKU, and PID(String) turns that SKU back into 4.
            case ALREADY_ENTITLED:
            {
	        	// grant the all-in pack
	        	final int fInAppId = InAppKeys.PID(InAppKeys.PID(EProductID.EAllInPack));
	        	ABCEngineControllerJava.performTaskOnRenderingThread(new Runnable() {
			    			@Override
			    			public void run() {
			    				DVikingsActivity.nativeProcessInApp(fInAppId);
			    			}
	        	});
            
                break;
            }
            }

        }

        @Override
        public void onItemDataResponse(ItemDataResponse itemDataResponse) {
            // Item data responses are only logged, under the tag abc.
            Log.d("abc", "Data response! " + itemDataResponse.getRequestId());
        }
    }    
        
    /**
     * Checks only the first entry of xAPKS. It builds the expansion file name from the entry's
     * main flag and version, then asks Helpers whether that file exists with the recorded size. It
     * reads mActivity, so onCreate must have assigned it first.
     */
    static boolean expansionFilesDelivered() {
        String fileName = Helpers.getExpansionAPKFileName(mActivity, xAPKS[0].mIsMain, xAPKS[0].mFileVersion);
        return Helpers.doesFileExist(mActivity, fileName, xAPKS[0].mFileSize, false);
    }

	/**
	 * Creates the GL view through the engine controller and then points the engine at its
	 * resources. Under EGooglePlay, unless LOAD_RES_FROM_ASSETS is set, it reads the expansion
	 * file and ends the process when that file is absent; every other case reads RESOURCES_NAME
	 * from assets. It is called from initGame and again each time the intro video ends, so every
	 * call builds a fresh view.
	 */
	public static GLSurfaceView initGLView()
	{
		GLSurfaceView glView = mActivity.mEngineController.init(SOUNDS_ROOT, true);
		if(PAYMENT_METHOD == EPaymentMethod.EKindleFire)
			mActivity.mEngineController.setKindleFire();
		
        if(PAYMENT_METHOD == EPaymentMethod.EGooglePlay && ! LOAD_RES_FROM_ASSETS)
        {
    		if (expansionFilesDelivered()) 
    		{
    			// The same name that expansionFilesDelivered checked is expanded into a full path
    			// by generateSaveFileName.
    			String fileName = Helpers.getExpansionAPKFileName(mActivity, xAPKS[0].mIsMain, xAPKS[0].mFileVersion);
    			String filePath = Helpers.generateSaveFileName(mActivity, fileName);

    	        mActivity.mEngineController.initResourcesFromExpansion(filePath);
    		}
    		else
    		{
                System.exit(0);
    		}
        }
        else 
        {
        	mActivity.mEngineController.initResourcesFromAssets(RESOURCES_NAME);
        }

        return glView;
	}
	
    /**
     * True once resources are known to be present. onStart and onStop forward to the downloader
     * manager only while this is false.
     */
    public boolean mExpansionFilesDownloaded = false;
	
	/**
	 * Runs its body at most once, guarded by mEngineController being null. It sets up push,
	 * advertiser registration, the engine controller, the GL view and layout, the billing path
	 * chosen by PAYMENT_METHOD, and the social service. With bWasDownload true, it replays
	 * pmOnStart and pmOnResume if the activity is currently started or resumed, since those calls
	 * did nothing while mEngineController was null.
	 */
	public void initGame(boolean bWasDownload)
	{
        if (mEngineController == null) 
        {
        	PushManager pushManager = new PushManager(this, "YOUR_PUSH_APP_ID", "YOUR_GCM_SENDER_ID");
        	pushManager.onStartup(this);
        	
        	// Shows any push payload carried by the intent that launched the activity.
        	checkMessage(getIntent());

        	SponsorPayAdvertiser.register(this);
        	
        	// create JNI controller
        	if(mEngineController == null)
        		mEngineController = new ABCEngineControllerJava(this);
        	else 
        		mEngineController.mAppActivity = this;
        	
    		// initGLView reads mActivity.mEngineController, so the controller must be assigned
    		// above before this call.
    		mGlView = initGLView(); 

    		// display
    		setContentView(R.layout.frame);
            // The GL view is placed in the layout_frame container. openVideo and pmOnResume look
            // up the same container later to swap the GL view for a video and back.
            FrameLayout layout = findViewById(R.id.layout_frame);
            layout.addView(mGlView);
        
            if(PAYMENT_METHOD == EPaymentMethod.EGooglePlay)
            {
            	// The observer is registered with ResponseHandler before support is checked. A
            	// false return from checkBillingSupported shows the cannot-connect dialog.
            	mVikingsPurchaseObserver = new VikingsPurchaseObserver(new Handler());
            	mBillingService = new BillingService();
                mBillingService.setContext(this);        	
            	ResponseHandler.register(mVikingsPurchaseObserver);
            
                if (!mBillingService.checkBillingSupported()) {
                    showDialog(DIALOG_CANNOT_CONNECT_ID);
                }
            }
            else if(PAYMENT_METHOD == EPaymentMethod.EKindleFire)
            {
            	// The Amazon path only needs its observer registered here; makeInApp starts the
            	// purchases later.
            	PurchasingManager.registerObserver(new KindlePurchaseObserver(this));
            }
            
            initPapaya();
            
            if(bWasDownload)
            {
                mExpansionFilesDownloaded = true;
                
                if(m_bStarted)
                	pmOnStart();
                
                if(m_bResumed)
                	pmOnResume();
            }
        }
	}
	
	public Set<String> mOwnedItems = new HashSet<String>();
	
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void changeThreadPolicy()
    {
    	// Permits every operation on the calling thread, which is the main thread when called from
    	// onCreate. The SDK check keeps devices below Gingerbread, which lack StrictMode, from
    	// touching it.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
    	{
    		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    		StrictMode.setThreadPolicy(policy);
    	}
    }
    
	@Override
	protected void onNewIntent(Intent pIntent)
	{
	    super.onNewIntent(pIntent);
	    
	    // The new intent is current only while checkMessage runs. It is then replaced with an
	    // empty Intent, so later getIntent calls do not see the same push extras again.
	    setIntent(pIntent);
	    checkMessage(pIntent);
	    setIntent(new Intent());
	}
	
    /**
     * Only PUSH_RECEIVE_EVENT has an effect: its string is shown as a long toast. The registration
     * and error extras are matched but ignored, and a null intent is skipped.
     */
    private void checkMessage(Intent pIntent)
	{
	    if (null != pIntent) {
		if (pIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
		    showMessage(pIntent.getExtras().getString("PUSH_RECEIVE_EVENT"));
		} else if (pIntent.hasExtra("REGISTER_EVENT")) {
		} else if (pIntent.hasExtra("UNREGISTER_EVENT")) {
		} else if (pIntent.hasExtra("REGISTER_ERROR_EVENT")) {
		} else if (pIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
		}
	    }
	}
    
    private void showMessage(String message) 
    {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
    
    /**
     * Describes one expansion file: whether it is the main file, its version, and the size in
     * bytes that doesFileExist compares against.
     */
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    /**
     * Indexed by the pid passed to postFacebookAchievement. It stays parallel to
     * DVACHIEVEMENTS_IMG so that one index picks both the localisation key and the image.
     */
    private static final String DVACHIEVEMENTS_KEYS[] = 
    {
		"achieve_forever_alone", "achieve_trip_to_valhalla", "achieve_sheep_happens", 
		"achieve_knock_knock", "achieve_thor_likes_it", "achieve_dragon_bbq", "achieve_death_claw", 
		"achieve_heavy_rain", "achieve_run_buffalo_run", "achieve_horned_helmet_trick", 
		"achieve_hand_to_hand_combat", "achieve_dribbling", "achieve_on_thin_ice", "achieve_mug_king", 
		"achieve_mug_hater", "achieve_rock_yeah", "achieve_ride_of_valkyries", "achieve_honningsvag", 
		"achieve_fall_of_colossus", "achieve_freeze", "achieve_viking_magnet", "achieve_witch_slap",     
		"achieve_billionairmal", "achieve_ruby_king", "achieve_brutal_shopaholic",
		"achieve_area_keeper", "achieve_persistent", "achieve_barbarian"
    };

    /**
     * Image names parallel to DVACHIEVEMENTS_KEYS; both arrays hold 28 entries, so valid indexes
     * run from 0 to 27.
     */
    private static final String DVACHIEVEMENTS_IMG[] = 
    {
    	"Forever-Alone.jpg", "Trip-to-Valhalla.jpg", "Sheep-happens.jpg", 
		"Knock-Knock.jpg", "Thor-likes-it.jpg", "Dragon's-BBQ.jpg", "Death-Claw.jpg", 
		"Heavy-Rain.jpg", "Run-Buffalo-Run.jpg", "Horned-Helmet-Trick.jpg", 
		"Hand-to-Hand-Combat.jpg", "Dribbling.jpg", "On-the-Thin-Ice.jpg", "Mug-King.jpg", 
		"Mug-Hater.jpg", "ROCK-YEAH.jpg", "Ride-of-the-Valkyries.jpg", "THIS-IS-HONNINGSVAG!.jpg", 
		"Fall-of-the-Colossus.jpg", "FREEZE!.jpg", "Viking-Magnet.jpg", "Which-Slap.jpg",
		"Billionairmal.jpg", "Ruby-King.jpg", "Brutal-Shopaholic.jpg",
		"Area-Keeper.jpg", "Persistent.jpg", "Barbarian.jpg"
    };

	/**
	 * Only one expansion file is expected, and expansionFilesDelivered and initGLView always read
	 * index 0.
	 */
	private static final XAPKFile[] xAPKS = {
	    new XAPKFile(true, 7, 22521296L)	    
    };

	/**
	 * Called on every exit from the intro video, just before the GL view is rebuilt.
	 */
	static native void nativeBlockSplash();

	/**
	 * The score is always stored as ppy_last_score. It is sent to the leaderboard only for a
	 * registered user; for a casual user the ppy_sync_score flag is set so that ppySyncScore can
	 * send it later.
	 */
	static void postScore(int score)
	{
		ABCEngineControllerJava.mUserSettings.setInt("ppy_last_score", score);
    	if(!PPYSocial.isCasualUser())
    		PPYSocial.setScore(mActivity, score, LEADERBOARD_ID);
    	else
    		ABCEngineControllerJava.mUserSettings.setInt("ppy_sync_score", 1);
	}

	/**
	 * Same flow as postScore, for the survival leaderboard. Both methods share the single
	 * ppy_sync_score flag, which is why ppySyncScore resends both stored scores.
	 */
	static void postScoreSurvival(int score)
	{
		ABCEngineControllerJava.mUserSettings.setInt("ppy_last_score_survival", score);
    	if(!PPYSocial.isCasualUser())
    		PPYSocial.setScore(mActivity, score, LEADERBOARD_ID_SURVIVAL);
    	else
    		ABCEngineControllerJava.mUserSettings.setInt("ppy_sync_score", 1);
	}

	/**
	 * With the flag at 1, it clears the flag and posts both last stored scores; any other value
	 * does nothing. showLeaderboard and showAchievments call it for registered users before
	 * opening their screens.
	 */
	static void ppySyncScore()
	{
		if(ABCEngineControllerJava.mUserSettings.getInt("ppy_sync_score") == 1)
		{
			ABCEngineControllerJava.mUserSettings.setInt("ppy_sync_score", 0);
			PPYSocial.setScore(mActivity, ABCEngineControllerJava.mUserSettings.getInt("ppy_last_score"), LEADERBOARD_ID);
			PPYSocial.setScore(mActivity, ABCEngineControllerJava.mUserSettings.getInt("ppy_last_score_survival"), LEADERBOARD_ID_SURVIVAL);
		}
	}
	
	/**
	 * Fetches the social service's achievement list and mirrors local unlock flags into it from
	 * onListSuccess; every other callback is empty.
	 */
	static void reportAchievments()
	{
    	PPYSocial.listAchievements(new PPYAchievementDelegate() 
    	{
			@Override
			public void onUnlockSuccess(Boolean newUnlock) 
			{
				
			}
			
			@Override
			public void onLoadSuccess(PPYAchievement achievement) 
			{
				
				
			}
			
			@Override
			public void onListSuccess(List<PPYAchievement> achievements) 
			{
				// A null or empty list does nothing. Otherwise each achievement whose
				// papaya_achiev_id_ setting is non-zero is unlocked; for example, an achievement
				// with id 5 is unlocked when papaya_achiev_id_5 holds 1.
				if ((achievements != null) && (achievements.size() != 0)) 
		    	{
		    		for (int i = 0; i < achievements.size(); i++) 
		    		{
		    		    PPYAchievement a = achievements.get(i);
		    		    int unlock = ABCEngineControllerJava.mUserSettings.getInt("papaya_achiev_id_" + a.getId());
		    		    // The delegate itself is passed to unlock, so the result arrives in its
		    		    // empty onUnlockSuccess.
		    		    if(unlock != 0)
		    		    	a.unlock(this);
		    		}
		    	}
			}
			
			@Override
			public void onListFailed() 
			{
				
			}

			@Override
			public void onDownloadIconSuccess(Bitmap icon) 
			{
				
			}
    	});
	}
	
	static void showLeaderboard()
	{
		// Casual users are sent to the registration page instead; registered users have pending
		// scores flushed before the leaderboard opens.
		if(PPYSocial.isCasualUser())
			PPYSocial.showRegisterPage(mActivity);
		else
		{
			ppySyncScore();
			PPYSocial.showLeaderboard(mActivity, null, true);
		}
	}
	
	static void showAchievments()
	{
		// Same split as showLeaderboard: registration for casual users, otherwise a score flush
		// and then the social screen.
		if(PPYSocial.isCasualUser())
			PPYSocial.showRegisterPage(mActivity);
		else
		{
			ppySyncScore();
			PPYSocial.showSocial(mActivity, 8);
		}
	}
	
	/**
	 * On the UI thread, pauses and removes the GL view and plays the packaged R.raw.video in a
	 * VideoView in the same frame. Finishing, touching, or pressing back or menu each end it the
	 * same way: remove the video, call nativeBlockSplash, build a new GL view with initGLView, add
	 * it, and clear m_videoHolder.
	 */
	static void openVideo(String video)
	{
		mActivity.runOnUiThread(new Runnable() 
		{
		    @Override
		    public void run() 
		    {
		        final FrameLayout layout = mActivity.findViewById(R.id.layout_frame);
		    	mActivity.mGlView.onPause();
		    	layout.removeView(mActivity.mGlView);
		    	
		    	
		    	// create VideoView dynamically
		    	class MeasuredVideoView extends VideoView 
		    	{

		    	    public MeasuredVideoView(Context context) 
		    	    {
		    	        super(context);
		    	    }

		    	}
		    	
		    	m_videoHolder = new VideoView(mActivity);
		    	m_videoHolder.setId(5555);

		    	Uri video = Uri.parse("android.resource://"+mActivity.getPackageName()+"/"+R.raw.video);
		    	m_videoHolder.setVideoURI(video);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                
		    	// WRAP_CONTENT with CENTER gravity keeps the video at its own size in the middle
		    	// of the frame.
		    	layout.addView(m_videoHolder, params);
		    	
	    	    m_videoHolder.start();
		    	
		    	m_videoHolder.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
		    	{
	    		    @Override
	    		    public void onCompletion(MediaPlayer mp) 
	    		    {
	    		    	// Completion path; the touch and key listeners below repeat the same
	    		    	// teardown steps.
	    		    	layout.removeView(m_videoHolder);
	    		    	DVikingsActivity.nativeBlockSplash();

	    		    	mActivity.mGlView = DVikingsActivity.initGLView();
	    		        layout.addView(mActivity.mGlView);
	    	    		
	    		    	m_videoHolder = null;
	    		    }
		    	});

		    	// Any touch ends the video; returning false leaves the event unconsumed.
		    	m_videoHolder.setOnTouchListener(new View.OnTouchListener()
			    {
		            @Override
		            public boolean onTouch(View v, MotionEvent event) 
		            {
		            	layout.removeView(m_videoHolder);
		    		    DVikingsActivity.nativeBlockSplash();
		            	
		            	mActivity.mGlView = DVikingsActivity.initGLView();
		            	layout.addView(mActivity.mGlView);
		            	
		    		    m_videoHolder = null;
		    		    return false;
		            }
			    });

		    	m_videoHolder.setOnKeyListener(new View.OnKeyListener()
				{
		            @Override
		            public boolean onKey(View v, int keyCode, KeyEvent event)
		            {
		            	// Only back and menu end the video, and every key event returns false, so
		            	// it is passed on.
		            	if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
		            	{
			            	layout.removeView(m_videoHolder);
			    		    DVikingsActivity.nativeBlockSplash();

			            	mActivity.mGlView = DVikingsActivity.initGLView();
			            	layout.addView(mActivity.mGlView);
			            	
		            	    m_videoHolder = null;
		            	}
		            	
		                return false;
		            }
				});  		    	
		    }
		});
	}
	
	// open browser
	static void openURL(String url)
	{
		// Hands the URL to whichever app handles ACTION_VIEW for it.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				mActivity.startActivity(browserIntent);
	}

	// post message
	static void tellAFriend()
	{
		// The share text is the localised body followed by the store page link; postMessage lets
		// the user choose how to send it.
		String subj = ABCEngineControllerJava.getLocalizedString("email_subj");
		String text = ABCEngineControllerJava.getLocalizedString("email_body_android");
		text += " \nhttps://play.google.com/store/apps/details?id=com.welberex.DrunkVikings";
		DVikingsActivity.postMessage(subj, text);
	}

	static void postFacebookScore(int score)
	{
		String subj = ABCEngineControllerJava.getLocalizedString("email_subj");
		String text = ABCEngineControllerJava.getLocalizedString("tweet_score_android");
		text = text.replace("%d", ""+score);
		text += " \nhttps://play.google.com/store/apps/details?id=com.welberex.DrunkVikings";
		DVikingsActivity.postMessage(subj, text);
	}

	static void postFacebookScoreSurvival(int score)
	{
		String subj = ABCEngineControllerJava.getLocalizedString("email_subj");
		String text = ABCEngineControllerJava.getLocalizedString("tweet_endless_score_android");
		text = text.replace("%d", ""+score);
		text += " \nhttps://play.google.com/store/apps/details?id=com.welberex.DrunkVikings";
		DVikingsActivity.postMessage(subj, text);
	}
	
	static void postFacebookAchievement(int pid)
	{
		String subj = ABCEngineControllerJava.getLocalizedString("email_subj");
		String text = ABCEngineControllerJava.getLocalizedString("tweet_achiv_android");
		// pid indexes both achievement arrays and must lie between 0 and 27. %s is replaced by the
		// localised name looked up through DVACHIEVEMENTS_KEYS, and the matching image name is
		// appended below.
		text = text.replace("%s", ABCEngineControllerJava.getLocalizedString(DVACHIEVEMENTS_KEYS[pid]));
		text += " \nhttps://play.google.com/store/apps/details?id=com.welberex.DrunkVikings";
		// link the image that belongs to the achievement
		text += " \nhttp://images.example/android/DrunkVikings/FacebookAchievements/" + DVACHIEVEMENTS_IMG[pid];
		DVikingsActivity.postMessage(subj, text);
	}

	// post message
	static void postMessage(String a_subject, String a_body)
	{
	    // A plain-text ACTION_SEND goes through a chooser, so the user picks the app; subject and
	    // body travel as EXTRA_SUBJECT and EXTRA_TEXT.
	    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, a_subject);
	    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, a_body);
	    emailIntent.setType("text/plain");
	    mActivity.startActivity(Intent.createChooser(emailIntent, "Send ..."));
	}

	/**
	 * With a parameter name, the event carries one parameter whose value is aParam as a string;
	 * with a null name, aParam is ignored and the event is logged without parameters.
	 */
	static void flurryLogEvent(String aEvent, String aParamName, int aParam)
	{
		if(aParamName != null)
		{
	    	HashMap<String, String> eventParams = new HashMap<String, String>();
	    	eventParams.put(aParamName, String.valueOf(aParam));
	    	
	    	FlurryAgent.logEvent(aEvent, eventParams);
		}
		else
			FlurryAgent.logEvent(aEvent);
	}
	
	/**
	 * Receives 1 for rate, 0 for never and 2 for later from showRateItPromt, always on the
	 * rendering thread.
	 */
	static native void nativeProcessRatePromt(int choice);

	/**
	 * Receives the coin delta from the offer-wall server in pmOnStart, cast to int.
	 */
	private static native void nativeSetOfferwallRubies(int aRubies);

	/**
	 * Starts a purchase of engine product id 0 to 4. Under EGooglePlay the request goes through
	 * mBillingService on the UI thread, so initGame must have created it; under EKindleFire the
	 * SKU goes straight to PurchasingManager. Results arrive later in VikingsPurchaseObserver or
	 * KindlePurchaseObserver.
	 */
	static void makeInApp(final int aProductId)
	{
		if(PAYMENT_METHOD == EPaymentMethod.EGooglePlay)
		{
	        // Google Play
	        
	        mActivity.runOnUiThread(new Runnable() 
	        {
			    @Override
			    public void run() 
			    {
	    			boolean debug = false;
			    	
	    			String sku =  "android.test.purchased";
			        String payloadContents = null;
			        if(debug)
			        {
				        
				        mActivity.mBillingService.requestPurchase(sku, payloadContents);
			        }
			        else
			        {
			        	// The integer id becomes the SKU of the active store; an id outside 0 to 4
			        	// gives null.
			        	String product_id = InAppKeys.PID(aProductId);
		        		mActivity.mBillingService.requestPurchase(product_id, payloadContents);
			        }
			    }
	        });
		}
		else if(PAYMENT_METHOD == EPaymentMethod.EKindleFire)
		{
			String consumablePurchaseSKU = InAppKeys.PID(aProductId);
			PurchasingManager.initiatePurchaseRequest( consumablePurchaseSKU);
		}
	}
	
    //----------------------------------------------------------------------------------------
	
	static void showSponsorpayOfferWall()
	{
        mActivity.runOnUiThread(new Runnable() 
        {
		    @Override
		    public void run() 
		    {
		    	// The device id read here is passed to the offer wall, and pmOnStart passes the
		    	// same value when requesting new coins.
		    	TelephonyManager tManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		    	String uuid = tManager.getDeviceId(); 

		    	Intent offerWallIntent = SponsorPayPublisher.getIntentForOfferWallActivity(mActivity, uuid, false);
	    		mActivity.startActivityForResult(offerWallIntent, 255);
		    }
        });
	}
	
	static void showSubsciber()
	{
        mActivity.runOnUiThread(new Runnable() 
        {
		    @Override
		    public void run() 
		    {
		    	// SubscriberActivity receives the app name under the extra key "Application Name".
		    	Intent intent = new Intent(mActivity, SubscriberActivity.class);
                intent.putExtra("Application Name", mActivity.getString(R.string.app_name));
			    mActivity.startActivity(intent);
		    }
        });
	}

	/**
	 * The localised strings are read on the calling thread; the three-button dialog is then built
	 * on the UI thread. The chosen button is turned into an engine choice and queued for
	 * nativeProcessRatePromt on the rendering thread.
	 */
	static void showRateItPromt()
	{
		final String body = ABCEngineControllerJava.getLocalizedString("rate_it_title");
		final String never = ABCEngineControllerJava.getLocalizedString("rate_it_never");
		final String later = ABCEngineControllerJava.getLocalizedString("rate_it_later");
		final String rate = ABCEngineControllerJava.getLocalizedString("rate_it_ok");
		
		mActivity.runOnUiThread(new Runnable() 
		{
		    @Override
		    public void run() 
		    {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
				{
				    @Override
				    public void onClick(DialogInterface dialog, int which) 
				    {
				    	// Positive (rate) gives 1, negative (never) 0, and neutral (later) 2; any
				    	// other which value keeps the default 0.
				    	int choice = 0;
				        switch (which)
				        {
				            case DialogInterface.BUTTON_POSITIVE:
				            	choice = 1;
				                break;

				            case DialogInterface.BUTTON_NEGATIVE:
				            	choice = 0;
				                break;
				            	
				            case DialogInterface.BUTTON_NEUTRAL:
				            	choice = 2;
				                break;
				        }
				        
				        final int fChoice = choice;
				    	ABCEngineControllerJava.performTaskOnRenderingThread(new Runnable() {
				    			@Override
				    			public void run() {
				    				DVikingsActivity.nativeProcessRatePromt(fChoice);
				    			}
				    	});
				    	
				    }
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setMessage(body).setPositiveButton(rate, dialogClickListener)
				    .setNegativeButton(never, dialogClickListener).setNeutralButton(later, dialogClickListener).show();
		    }
		});
	}
	
    /**
     * Sets mActivity first, because expansionFilesDelivered and initGLView read it. It then makes
     * the window title-less, full screen and kept on, relaxes StrictMode and registers with the
     * downloader manager. The game starts at once when resources are available: the expansion file
     * is present under EGooglePlay, or the method is EKindleFire, or LOAD_RES_FROM_ASSETS is set.
     * Otherwise initGame runs here only when downloadExpansionFiles returns false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        mActivity = this;
        // Cleared so that a video reference left in the static field by an earlier instance is not
        // removed by this instance's pmOnResume.
        m_videoHolder = null;
                
        // requestWindowFeature must come before any content view is set, which happens later in
        // initGame.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        changeThreadPolicy();
        
        DVikingsDownloaderManager.GetStaticInstance().mMainActivity = mActivity;
        
        mExpansionFilesDownloaded = ((expansionFilesDelivered() && PAYMENT_METHOD == EPaymentMethod.EGooglePlay) || 
        							 PAYMENT_METHOD == EPaymentMethod.EKindleFire);
        if(LOAD_RES_FROM_ASSETS)
        	mExpansionFilesDownloaded = true;

        if(mExpansionFilesDownloaded)
        {
        	// resources are available (also the Kindle Fire case)
        	initGame(false);
        }
        else
        {
            if(!DVikingsDownloaderManager.GetStaticInstance().downloadExpansionFiles())
            {
            	// no download was started, launch the game immediately
            	initGame(false);
            }
        }
    }

    /**
     * Track whether the activity is between onStart and onStop, and between onResume and onPause,
     * so initGame can replay pmOnStart and pmOnResume for a game initialised late.
     */
    public boolean m_bStarted = false; 
    public boolean m_bResumed = false; 
    
    /**
     * Does nothing before the engine exists. It then asks the offer-wall server for new coins and
     * forwards any delta to the engine on the rendering thread. It also mirrors achievements to
     * the social service and registers again the billing observer that onStop unregistered.
     */
    private void pmOnStart()
    {
        if(mEngineController != null)
        {
	        TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	        String uuid = tManager.getDeviceId(); 
	
	        SponsorPayPublisher.requestNewCoins(this, uuid, new SPCurrencyServerListener() 
	        {
				@Override
				public void onSPCurrencyServerError(CurrencyServerAbstractResponse ca_response) 
				{
					
				}
	
				@Override
				public void onSPCurrencyDeltaReceived(final CurrencyServerDeltaOfCoinsResponse response) 
				{
					ABCEngineControllerJava.performTaskOnRenderingThread(new Runnable() 
					{
		    			@Override
		    			public void run() 
		    			{
		    				DVikingsActivity.nativeSetOfferwallRubies((int)response.getDeltaOfCoins());
		    			}
					});

				}
	        }, null, "YOUR_SPONSORPAY_SECURITY_TOKEN", "YOUR_SPONSORPAY_APP_ID");

	        reportAchievments();
	        
	        if(PAYMENT_METHOD == EPaymentMethod.EGooglePlay)
	        	ResponseHandler.register(mVikingsPurchaseObserver);
        }
    }
    
    @Override
    public void onStart() 
    {
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

    	// The downloader manager takes part in lifecycle callbacks only while resources are still
    	// missing.
    	if(!mExpansionFilesDownloaded)
    		DVikingsDownloaderManager.GetStaticInstance().onStart();
    	
        super.onStart();
        
        pmOnStart();

        // Set after pmOnStart, so a late initGame replays the start work only for a started
        // activity.
        m_bStarted = true;
    }

    @Override
    public void onStop() 
    {
        // Cleared first, so a late initGame no longer replays pmOnStart after the activity has
        // stopped.
        m_bStarted = false;

        FlurryAgent.onEndSession(this);

    	if(!mExpansionFilesDownloaded)
    		DVikingsDownloaderManager.GetStaticInstance().onStop();
    	
        super.onStop();
        
        // Undoes the Google Play setup of a running game: the observer is unregistered and the
        // billing service unbound. pmOnStart registers the observer again on the next start.
        if(mEngineController != null && PAYMENT_METHOD == EPaymentMethod.EGooglePlay)
        {
        	
            if(mVikingsPurchaseObserver != null)
            	ResponseHandler.unregister(mVikingsPurchaseObserver);
            
            if (mBillingService != null) {
                mBillingService.unbind();
            }
        }
    }
    
    @Override
    public void onPause() 
    {
        // Cleared first, so a late initGame no longer replays pmOnResume while the activity is
        // paused.
        m_bResumed = false;
        
        super.onPause();
        
        if(mEngineController != null)
        	mEngineController.onPause();
    }
    
    /**
     * If the intro video is still attached, it is removed and the GL view rebuilt exactly as when
     * the video ends; only then is the engine resumed.
     */
    private void pmOnResume()
    {
        // Resume the game.
        if(mEngineController != null)
        {
	        if(m_videoHolder != null)
	        {
		    	final FrameLayout layout = findViewById(R.id.layout_frame);
		    	layout.removeView(m_videoHolder);
		    	
		    	m_videoHolder = null;
		    	
		    	DVikingsActivity.nativeBlockSplash();

				mGlView = DVikingsActivity.initGLView();
				
		        layout.addView(mGlView);
	        }
    		
	    	mEngineController.onResume();
        }
    }

    @Override
    public void onResume() 
    {
        super.onResume();
        
        pmOnResume();
       
        // Set after pmOnResume, matching how m_bStarted is set in onStart.
        m_bResumed = true;
    }

    /**
     * Starts from the cannot-connect texts and switches to the billing-not-supported texts for
     * that id; any other id returns null. Both dialogs have a single OK button with no listener,
     * which only closes them.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        int title = R.string.cannot_connect_title;
        int message = R.string.cannot_connect_message;
        if (id == DIALOG_BILLING_NOT_SUPPORTED_ID)
        {
            title = R.string.billing_not_supported_title;
            message = R.string.billing_not_supported_message;
        }
        else if (id != DIALOG_CANNOT_CONNECT_ID)
            return null;
        return new AlertDialog.Builder(this).setTitle(title).setMessage(message)
            .setPositiveButton(android.R.string.ok, null).create();
    }

    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
    }

	/**
	 * Initialises the social service with a fixed configuration: global region, automatic
	 * language, a skippable registration page and no China key.
	 */
	private void initPapaya() 
	{
		PPYSocial.initWithConfig(mActivity, new PPYSocial.Config() 
		{
			@Override
			public String getApiKey() 
			{
				return "YOUR_PAPAYA_API_KEY";
			}
			
			@Override
			public String getChinaApiKey() 
			{
				return null;
			}
			
			@Override
			public int timeToShowRegistration() 
			{
				return 1000000;
			}
			
			@Override
			public PPYSNSRegion getSNSRegion() 
			{
				return PPYSNSRegion.GLOBAL;
			}
			
			@Override
			public String getPreferredLanguage() 
			{
				return "auto";
			}
			
			@Override
			public boolean isSkipEnabledInRegistration() 
			{
				return true;
			}
		});
	}
	
    
}
