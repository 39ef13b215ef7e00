/*
 * Activity that lists the installed MIDlet suites in a cover-flow view and starts or reactivates
 * them in numbered MidpActivity screens. onCreate runs JAMInitalizer, which reports through
 * onInitialize; that callback builds the list from MIDletControl and registers one broadcast
 * receiver for alarm pushes, data SMS, SMS-send results and storage unmount. Pushes that arrive
 * while JAM is in the background are stored (mReceiveBundles, registEntry), and onResume turns
 * them into confirm prompts. An update check runs on CheckUpdateThread and a download runs on
 * UpdateTask; both report to the main thread through ActivityHandler messages, which drive the
 * managed dialogs built in onCreateDialog. Many views, dialogs and update objects are static, so
 * all JAM instances share them and createFirstView reassigns them on each inflation.
 */
package com.valvalio.nemogo.jam;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.valvalio.ad.AdHolder;
import com.valvalio.auer.StarGirl_zh.R;
import com.valvalio.customize.ad.AdGenerator;
import com.valvalio.nemogo.CommonUtility;
import com.valvalio.nemogo.NemoBaseActivity;
import com.valvalio.nemogo.installer.Control;
import com.valvalio.nemogo.installer.DetailParseException;
import com.valvalio.nemogo.installer.MIDletSuite;
import com.valvalio.nemogo.installer.MIDletSuiteDetail;
import com.valvalio.nemogo.installer.PushRegistry;
import com.valvalio.nemogo.jsr120.ModifiedSmsMessage;
import com.valvalio.nemogo.jsr120.SmsEngine;
import com.valvalio.nemogo.midp.BaseMIDPActivity;
import com.valvalio.nemogo.utility.Config;
import com.valvalio.nemogo.utility.Logger;
import com.valvalio.nemogo.utility.MsgHelper;
import com.valvalio.nemogo.utility.NullTouchListener;
import com.valvalio.nemogo.utility.WebViewHolder;
import com.valvalio.nemogo.view.MessageDialog;
import com.valvalio.nemogo.view.RecommandWebViewClient;
import com.valvalio.nemogo.view.View_CoverFlowAdapterView;
import com.valvalio.nemogo.view.View_CoverFlowView;
import com.valvalio.nemogo.view.VirtualKeyboardManualView;
import com.valvalio.update.NemoConstant;
import com.valvalio.update.Updater;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Java Application Manager activity. It lists the installed MIDlet suites in a cover flow
 * and starts, resumes and push-launches the MIDlets.
 */
public class JAM extends NemoBaseActivity implements JAMInitalizer.ICallBack,DialogInterface.OnClickListener,AdHolder,WebViewHolder  {

    private static final String TAG = "JAM";

    /**
     * Result code a MidpActivity returns to ask JAM to start another MIDlet, read in
     * onActivityResult. It shares the value 2 with UPDATE_MIDLET_LIST, which is safe only because
     * the two are matched in different switches.
     */
    public static final int PUSH_REGISTRY_BACK = 2;

	/**
	 * Message code for handler that rebuilds the cover-flow adapter. HANDLE_UPDATE_DOWNLOAD_START
	 * also has the value 2 but goes to mHandler, so each code must be posted to its own handler or
	 * it runs the wrong case.
	 */
	public static final int UPDATE_MIDLET_LIST = 2;

	/**
	 * Message code for handler that starts the suite named by justInstallMIDletStorageName.
	 */
	public static final int START_INSTALL_APPLICATION = 11;

    private static final int SELECT_PAGE_PHOTO = 0;
    private static final int SELECT_PAGE_MUSIC = 1;
    private static final int SELECT_PAGE_VIDEO = 2;
    private static final int SELECT_PAGE_MORE = 3;
    private static final int defaultCatPos = 0;

    /**
     * Name of the last tapped suite; the click listener sets it before checking whether that
     * MIDlet is already running, and handler's log line reads it.
     */
    private String CurrentTouchMidletName = "";
    private static final int START_APPLICATION = 3;
    private static final int DELETE_APPLICATION = 4;
    private static final int UPDATE_APPLICATION = 5;
    private static final int RENAME_APPLICATION = 6;
    private static final int APPLICATION_SETTINGS = 7;
    private static final int SHOW_INFORMATION = 8;
    private static final int REACTIVATE_APPLICATION = 9;
	private static final int TERMINATE_APPLICATION = 10;

	public static String IMEI = null;
	public static String IMSI = null;

    /**
     * Set true in onStop and not cleared in this class, so it means the activity has been stopped
     * at least once. Once true, onResume re-registers the list listeners and skips the branch that
     * handles a DATA_SMS launch intent.
     */
    private boolean IsJAMRunning = false;

    /**
     * Obtained in onInitialize in the same block that registers the receiver, so it is non-null
     * whenever isReceiverRegist is true; the receiver adds incoming data SMS to it and onDestroy
     * empties its queue.
     */
    private SmsEngine mSmsEngine;

    /**
     * Most recently created activity: set in onCreate, cleared in onDestroy, returned by
     * getContext and getInstance and used as the About dialog's context.
     */
    private static JAM currentInstance = null;

    /**
     * Same object as this; used from inner classes as the Context of explicit MidpActivity intents
     * and as the error-dialog listener.
     */
    private JAM jam_view = null;
    private MIDletSuiteDetail detail = null;
    private ViewGroup MIDletList;
    private LayoutInflater layoutFactory;
    private Control installControl;
    private View firstView;
    /**
     * Static controller shared by every JAM instance and created in onCreate; every launch,
     * reactivation, running-state query and emulator bookkeeping goes through it.
     */
    private static MIDletControl MCtrl = null;

    private TextView mMidletDescription;
    private TextView mMidletName;
    private TextView mMidletVendor;
    private TextView mMidletVersion;

    //This message dialog is used to display JAM error message.
    public MessageDialog totalDialog = null;

    private PushRegistry mPushRegistry = null;
    private boolean isReceiverRegist = false;

    /**
     * Alarm push extras queued by the receiver and drained in arrival order by onAlarmReceive
     * during onResume; Vector keeps the add and remove calls synchronized.
     */
    private Vector<Bundle> mReceiveBundles = new Vector<Bundle>();

    private Vector<byte[][]> receivedPdus = new Vector<byte[][]>();

    /**
     * Push-registry entry for the last data SMS that matched a registration; set by the receiver
     * or by onResume, and read then cleared by onSmsReceive.
     */
    private PushRegistry.RegistryMIDletEntry registEntry = null;
    private Vector<ModifiedSmsMessage> receivedSmsMessages = new Vector<ModifiedSmsMessage>();
    /**
     * Toggled by J2MEPushEnable broadcasts. While false, alarm pushes are ignored, and an SMS that
     * matches a registration is neither queued nor brings the activity forward.
     */
    private boolean isPushEnable = true;

    /**
     * Read when handler processes START_INSTALL_APPLICATION, so it must be set before that message
     * is posted.
     */
    public static String justInstallMIDletStorageName = null;
    /**
     * Jar file name that downloadJadJar extracted from the last JAD line starting with
     * MIDlet-Jar-URL:.
     */
    private static String PARSED_JAR_FILE_NAME = null;

    /**
     * Main-thread handler for the HANDLE_* update messages sent by CheckUpdateThread and
     * UpdateTask; list messages go to the separate handler field.
     */
    private ActivityHandler mHandler = new ActivityHandler();
    /**
     * Codes sent to mHandler, each matching one case in ActivityHandler.handleMessage.
     */
    private static final int HANDLE_UPDATE_DIALOG = 1;
    private static final int HANDLE_UPDATE_DOWNLOAD_START = 2;
    private static final int HANDLE_UPDATE_DOWNLOAD_PROGRESS = 3;
    private static final int HANDLE_UPDATE_DOWNLOAD_FINISH_SUCCESS = 4;
    private static final int HANDLE_UPDATE_DOWNLOAD_FINISH_FAIL = 5;
    private static final int HANDLE_CHECK_UPDATE_DIALOG = 6;
    private static final int HANDLE_REMOVE_CHECK_UPDATE_DIALOG = 7;
    private Resources mResources = null;
    private SharedPreferences mGeneralSettings = null;
    /**
     * Managed-dialog ids passed to showDialog and removeDialog and built in onCreateDialog;
     * DIALOG_ID_WAIT has no case there, so showing it creates nothing.
     */
    private static final int DIALOG_ID_CHECK_UPDATE = 5;

    /**
     * Result of the last update check (is_update, update_url, show_update_dialog).
     * CheckUpdateThread writes it and createUpdateDialog reads it; removeDialog makes sure each
     * showDialog rebuilds from the current bundle.
     */
    private static Bundle mUpdateBundle = null;

    private static AlertDialog mUpdateDialog = null;

    private int numMidletInstalled=0;

    private static final int DIALOG_ID_UPDATE = 4;

    /**
     * Download progress dialog, created lazily by createUpdateInstallDialog and reset to null
     * before each new download so that a fresh one is built.
     */
    private static ProgressDialog mUpdateInstallDialog = null;

    /**
     * Download URL handed from the update dialog to UpdateTask; mUpdateFile is the target file,
     * set in the same click handler.
     */
    private static String mUpdateUrl = null;

    private static File mUpdateFile = null;

    /**
     * Running download task; both cancel paths of the install dialog call stopDownload and cancel
     * on it.
     */
    private static UpdateTask mUpdateTask = null;


    /**
     * Views of the recommendation and help overlays, looked up in createFirstView. They are static
     * so that ToolBarTouchListener, response and onKeyDown can reach them, and every inflation of
     * jam_cover_flow overwrites them.
     */
    private static WebView jamWebView = null;

    private static RecommandWebViewClient mRecommandWebViewClient = null;

    private static ProgressBar mRecomProgressBar;

    private static ProgressBar mRefreshProgressBar;

    private static RelativeLayout rlRecom0;

    private static RelativeLayout rlRecom;

    private static RelativeLayout rlHelp0;

    private static RelativeLayout rlHelp;

    /**
     * True while the recommendation overlay is visible. The back key closes the overlay instead of
     * leaving, and the toolbar recom icon does nothing while this is set.
     */
    private static boolean mShowRecommandPage = false;

    /**
     * True while mManualLayout is attached to rlHelp; it stops the help button from adding the
     * manual a second time.
     */
    private static boolean mShowHelpPage = false;

    EasyTracker tracker = null;

    /**
     * Analytics tracker fetched in onCreate and exposed through getTrackerInstance.
     */
    Tracker tk = null;

	/**
	 * Result codes a MidpActivity returns to onActivityResult, alongside PUSH_REGISTRY_BACK.
	 */
	private static final int PUSH_HOME_KEY = 0;
	private static final int PUSH_BACK_KEY = 1;

    private static final int DIALOG_ID_UPDATE_INSTALL = 3 ;

    private static JAM.ToolBarTouchListener toolBarTouchListener = null;

    private static NullTouchListener nullTouchListener = null;

    private static final int HANDLE_UPDATE_RECENTLY_PLAYED = 0;

    private static final int DIALOG_ID_ABOUT = 1;

    private static final int DIALOG_ID_SDCARD_NOT_EXISTED = 2;

    private static final int DIALOG_ID_WAIT = 0;

    /**
     * Manual view currently added to rlHelp; the back key and the help back icon remove it again.
     */
    private static RelativeLayout mManualLayout = null;

    /**
     * Display size in pixels captured in onCreate; createFirstView sizes the toolbar icons from
     * the smaller of width and height.
     */
    public static int screen_width = 0;

    public static int screen_height = 0;

    // Cleared when the SD card is found missing while JAM is running.
    private boolean existSDCardInJAMRunning = true;

    /**
     * Single receiver for all of JAM's broadcasts. onInitialize registers it under three filters,
     * and the one unregisterReceiver call in onDestroy drops all of them.
     */
    private BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
        private static final String LOG_TAG = "MajorView-PushReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.setDebugLog(LOG_TAG, "In OnReceive,it recv Message.");

            // Only the unmount action is acted on; mounted and eject events registered on the same
            // filter match none of these branches.
            if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                Logger.setDebugLog(LOG_TAG, "In onReceive(),it recv the USB connected event.");
                JAM.this.checkRootExist();
            } else if (intent.getAction().equals("J2MEPushAlarm")) {
                if (JAM.this.isPushEnable) {
                    Logger.setDebugLog(LOG_TAG, "Alarm Push has been received.");
                    Bundle alarmBundle = intent.getExtras();

                    // Only bundles whose pushRegistry is alarm and whose run value is 5 are
                    // queued; any other J2MEPushAlarm bundle is ignored here.
                    if (alarmBundle.containsKey("pushRegistry")
                            && "alarm".equals(alarmBundle.getString("pushRegistry"))
                            && alarmBundle.getInt("run") == 5) {
                        // mark the alarm as a push start, it is handled in onResume()
                        alarmBundle.putInt("run", 4);
                        JAM.this.mReceiveBundles.add(alarmBundle);

                        // Reorder-to-front brings the existing JAM forward instead of stacking a
                        // new copy, so that instance's onResume drains mReceiveBundles.
                        Intent alarmTrigger = new Intent();
                        alarmTrigger.setClass(context, JAM.this.getClass());
                        alarmTrigger.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(alarmTrigger);
                    }
                }
            } else if (intent.getAction().equals("android.intent.action.DATA_SMS_RECEIVED")) {
                Logger.setDebugLog(LOG_TAG, "An SMS for push has been received.");
                Uri uri = intent.getData();
                Logger.setDebugLog(LOG_TAG, "SMS uri.toString=" + uri.toString());

                int port = 0;
                int portIndex = uri.toString().lastIndexOf(":");
                int tmpIndex = uri.toString().indexOf(":");

                if (portIndex > tmpIndex) {
                    String portString = uri.toString().substring(portIndex + 1, uri.toString().length());
                    port = Integer.parseInt(portString);
                }

                Logger.setDebugLog(LOG_TAG, "SMS port=" + port);

                Bundle smsBundle = intent.getExtras();

                if (smsBundle != null) {
                    // The pdus extra holds the raw message parts that ModifiedSmsMessage is built
                    // from.
                    Object[] pdus = (Object[])smsBundle.get("pdus");

                    ModifiedSmsMessage smsMsg = new ModifiedSmsMessage(pdus);

                    String smsUrl = "sms://:" + port;

                    JAM.this.registEntry = JAM.this.mPushRegistry.getIntentMIDletInfo(smsUrl);

                    // With no registration, the message is still handed to SmsEngine if any MIDlet
                    // or JAM listens on the port, and is otherwise dropped. With a registration,
                    // it is queued and JAM is brought forward so that onSmsReceive can prompt with
                    // registEntry.
                    if (JAM.this.registEntry == null) {
                        Logger.setDebugLog(LOG_TAG, "No entry was found in the registration table.");

                        if (!JAM.this.mSmsEngine.isPortListening(port)) {
                            Logger.setDebugLog(LOG_TAG, "Port: " + port + " is not listened by any MIDlet or JAM, drop message.");
                        } else {
                            smsMsg.setPort(port);
                            JAM.this.mSmsEngine.addMessage(smsMsg);

                            Logger.setDebugLog(LOG_TAG, "Port: " + port + " is listened by some MIDlet, add the message to SmsEngine.");
                        }
                    } else if (JAM.this.isPushEnable) {
                        JAM.this.mSmsEngine.addMessage(smsMsg);

                        Logger.setDebugLog(LOG_TAG, "Send Intent to start class MajorView.");

                        Intent smsTrigger = new Intent();
                        smsTrigger.setClass(context, JAM.this.getClass());
                        smsTrigger.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(smsTrigger);
                    }
                }
            } else if (intent.getAction().equals("J2MEPushEnable")) {
                Bundle enableBundle = intent.getExtras();

                // Locked on the activity so the flag change is serialized with other code that
                // synchronizes on JAM.this.
                synchronized (JAM.this) {
                    JAM.this.isPushEnable = enableBundle.getBoolean("pushEnable");
                }
            } else if (intent.getAction().equals("sms_send_action")) {
                Logger.setDebugLog(LOG_TAG, "SMS send intent has been received.");
                Bundle bundle = intent.getExtras();

                boolean isMultipart = bundle.getBoolean("isMultipart");
                int port = bundle.getInt("port");
                // The extra's emulatorID is shifted by one before the lookup, so an emulatorID of
                // 0 reads confirm record 1.
                int emulatorID = bundle.getInt("emulatorID") + 1;
                // Result code the sender's broadcast delivered; it is copied into the confirm
                // record below.
                int statusCode = getResultCode();

                SmsEngine.SmsConfirm confirm = BaseMIDPActivity.getSmsConfirm(emulatorID);

                // A confirm record is updated only when it exists and its multipart flag equals
                // the broadcast's; mismatches are logged and the record is left as it was.
                if (confirm == null) {
                    Logger.setErrorLog(LOG_TAG, "No SMS send action is found.");
                } else if (confirm.isMultipart != isMultipart) {
                    Logger.setErrorLog(LOG_TAG, "SMS multipart is not matched.");
                } else if (isMultipart) {
                    confirm.isCompleteSend = true;
                    confirm.statusCode = statusCode;
                    confirm.isFirstSend = true;
                    Logger.setDebugLog(LOG_TAG, "SMS send: emulator=" + emulatorID + ",port=" + port
                            + ",isMultipart=" + isMultipart + ",state=" + statusCode);
                } else {
                    confirm.isCompleteSend = true;
                    confirm.statusCode = statusCode;
                    confirm.isFirstSend = true;
                    Logger.setDebugLog(LOG_TAG, "SMS send: emulator=" + emulatorID + ",port=" + port
                            + ",isMultipart=" + isMultipart + ",state=" + statusCode);
                }
            }
        }
    };

    /**
     * Get JAM view context.
     */
    public static Context getContext()
    {
    	// Null before the first onCreate and after onDestroy, so callers outside the activity's
    	// lifetime must check for null; getInstance returns the same field.
    	return currentInstance;
    }


    public static JAM getInstance()
    {
    	return currentInstance;
    }

    private static int JAMViewMode = 0;

    public static int getJAMViewMode()
    {
        return JAMViewMode;
    }

    /**
     * Returns the text after the first @ in toString(): "Foo@1a2b" gives "1a2b". Without an @,
     * indexOf gives -1, start becomes 0 and the whole string is returned.
     */
    public static String getInfo(Object obj) {
        String s = obj.toString();
        int start = s.indexOf("@") + 1;
        if (start < 1) {
            start = 0;
        }
        return s.substring(start);
    }

    /**
     * Returns false when the MIDlet install folder is missing and shows a no-SD dialog; pressing
     * its button ends the running MIDlets, waits 500 ms and finishes JAM. The receiver calls it on
     * unmount, and the item click listener calls it before every launch.
     */
    public boolean checkRootExist()
    {
    	boolean existed = true;
        Logger.setDebugLog(TAG, "In checkRootExist(),it start to check.");

        File rootDir = new File(Config.MIDLET_Install_PATH);

        if (rootDir != null && !rootDir.exists()) {
        	existed = false;

            this.totalDialog.displayErrorDialog
            (R.string.title_run_no_sd, R.string.message_run_no_sd,
            		R.string.btn_run_no_sd, new DialogInterface.OnClickListener()
            		{
            			public void onClick(DialogInterface dialog, int which)
            			{
                			// doExit sends finish intents to the MIDlet activities first; the
                			// short sleep on the main thread gives them time before JAM itself
                			// finishes.
                			JAM.this.doExit();

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            finish();
            			}
            		}
            );
        }

        return existed;
    }

    public PushRegistry getPushRegistry() {
        return mPushRegistry;
    }

    public SmsEngine getSMSEngine() {
        return mSmsEngine;
    }

    /**
     * Last clicked cover-flow position (mSelectedPosition); 0 until an item is tapped.
     */
    public int getMidletIndx() {
        return mSelectedPosition;
    }

    /**
     * Called when a MIDlet's agent returns. It marks no MIDlet as current, drops the record for
     * that emulator id and posts UPDATE_MIDLET_LIST so the adapter is rebuilt on the main thread.
     */
    public void onAgentBack(int emulatorID) {
        Logger.setDebugLog(TAG, "In OnAgentBack(),refresh midlet list.");

        MCtrl.setCurrentRunningMidlet(-1);
        MCtrl.clearMidletInfoByMidletEmulatorID(emulatorID);
        handler.sendEmptyMessage(UPDATE_MIDLET_LIST);
    }

    /** MIDlet suite Per CAT Index detail ArrayList**/
    private ArrayList<MIDletSuiteDetail.MIDletSuiteIndex>[] suiteCats;

    /**
     * Checked by the back key: when true, back rebuilds the cover-flow screen and is consumed
     * instead of leaving.
     */
    private boolean midletSetting = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Logger.setDebugLog(TAG, "Process in onCreate()");

        // Screen size is read before any layout, because createFirstView, called later from
        // onInitialize, sizes the toolbar from these statics.
        DisplayMetrics dm=new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dm);

        JAM.screen_width = dm.widthPixels;

        JAM.screen_height = dm.heightPixels;

        this.jam_view = this;

        JAM.currentInstance = this;


        // Starts analytics for this activity; onDestroy dispatches queued hits and stops it.
        EasyTracker.getInstance().activityStart(this);

        this.tk=EasyTracker.getTracker();

        if(CommonUtility.isCoverFlowMode(this))
        {
            this.tk.trackView("JAMDemo");
        }

        //get a message dialog
        this.totalDialog = new MessageDialog(this);

        // totalDialog must exist before this point because the failure path reports through it. On
        // failure onCreate returns early, so no initialisation, list, receiver or update check is
        // set up for this instance.
        try {
            JAM.MCtrl = new MIDletControl(this);
        }
        catch (Exception e) {

            this.totalDialog.displayErrorDialog
            (R.string.title_create_jam_error, R.string.message_create_jam_error,
            R.string.btn_create_jam_error, new DialogInterface.OnClickListener()
            {
               public void onClick(DialogInterface dialog, int which)
               {
                   JAM.this.totalDialog.hide(MessageDialog.Type.ERROR);
               }
            }
            );

            Logger.setErrorLog(TAG, "Create UI fail.");
            e.printStackTrace();

            return;
        }
        // This progress dialog stays up until onInitialize hides it on either path.
        totalDialog.displayProgress(R.string.title_initialize_progress,R.string.message_initialize_progress, R.string.btn_initialize_progress , null);


        // JAM is both context and ICallBack, so the initializer's result comes back through
        // onInitialize.
        JAMInitalizer initalizer= new JAMInitalizer(this,this);

        // run() is called directly, not through a Thread, so it executes on the calling thread
        // inside onCreate.
        initalizer.run();



        MsgHelper.setRootView(this);

        Config.useTCKLink = false;

        mResources = getResources();

        // General preferences file holding the last update-check time.
        mGeneralSettings = getSharedPreferences(mResources.getString(
                R.string.general_preferences_name), Context.MODE_PRIVATE);

        long curTime = System.currentTimeMillis();

        // -1 means no check has been recorded yet, which triggers one below.
        long lastUpdateTime = mGeneralSettings.getLong(mResources.getString(R.string.last_update_time_key),-1);

        // check for an update at most every 14 days
        if (lastUpdateTime < 0 || curTime >= lastUpdateTime + NemoConstant.UPDATE_INTERVAL) {
            // Quiet check: no progress dialog, and only an available update produces a dialog.
            checkUpdate(false, false);
        }

    }


    /**
     *  This callback is triggered after MIDlet list construction.
     *  Result is set to inDetail and inSuiteIndex.
     */
    @Override
    public void onInitialize(MIDletSuiteDetail inDetail, MIDletSuiteDetail.MIDletSuiteIndex[] inSuiteIndex,JAMInitalizer.InitalState execState) {

        Logger.setDebugLog(TAG, "onInitialize start execState=" + execState);


        // A null detail means initialisation failed; execState chooses the error text and the
        // dialog's button finishes the activity.
        if (inDetail == null) {
            // When onResume reports a missing SD card, existSDCardInJAMRunning is already false,
            // so the progress dialog is not touched on that path.
            if (this.existSDCardInJAMRunning) {
                this.totalDialog.hide(MessageDialog.Type.PROGRESS);
            }
                String msg = "";

                // Only these three states map to a message; any other state leaves the text empty
                // while the dialog is still shown.
                switch(execState){
                    case STATUS_NO_SD:
                        msg=getString(R.string.message_initalize_no_sd);
                        break;
                    case STATUS_CREATE_POLICY_ERROR:
                        msg=getString(R.string.message_initalize_init_secure_policy_error);
                        break;
                    case STATUS_CREATE_KEYSTORE_ERROR:
                        msg=getString(R.string.message_initalize_init_keystore_error);
                        break;
                    default:
                        break;
                }

                this.totalDialog.displayErrorDialog(this,getString(R.string.title_initialize_error),msg,getString(R.string.btn1_error_message_confirm),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                        finish();
                    }
                });

                return;

        }else{
            // suiteIndex must be set before onStart and the click listeners index into it by
            // cover-flow position.
            this.detail = inDetail;
            this.suiteIndex = inSuiteIndex;
            totalDialog.hide(MessageDialog.Type.PROGRESS);

            // PushRegistry is created before the receiver is registered further down, because the
            // SMS branch of onReceive looks entries up in it.
            this.mPushRegistry = new PushRegistry();

            BaseMIDPActivity.constructJAM();

            // With Config.SUPPORT_JAM off, no list is built but the receivers below are still
            // registered.
            if (Config.SUPPORT_JAM){

                try {
                    // createFirstView calls setContentView, so it must run before cover_flow_view
                    // can be found.
                    createFirstView();
                    /* Construct the main of JAM */
                    MIDletList = (View_CoverFlowView) findViewById(R.id.cover_flow_view);
                    ((View_CoverFlowView)MIDletList).setAdapter(JAM.MCtrl.getMIDletList(this, this.suiteIndex, this.detail));
                    RegistMIDletList();

                    // The result is only logged; JAM continues whether or not the push connection
                    // configuration loaded.
                    if (this.mPushRegistry.loadPushRegistryConnConfig()) {
                        Logger.setDebugLog(TAG, "onInitialize, loadPushRegistryConnConfig: true");
                    }else {
                        Logger.setDebugLog(TAG, "onInitialize, loadPushRegistryConnConfig: false");
                    }

                    // Ads are requested only in cover-flow mode, through the AdHolder methods
                    // getAdLayout and response.
                    if (CommonUtility.isCoverFlowMode(this)) {
                        AdGenerator.createAd(this, this, -1);
                    }
                }
                catch (Exception e) {
                    this.totalDialog.displayErrorDialog
                    (R.string.title_create_jam_error, R.string.message_create_jam_error,
                    R.string.btn_create_jam_error, new DialogInterface.OnClickListener()
                    {
                       public void onClick(DialogInterface dialog, int which)
                       {
                           JAM.this.totalDialog.hide(MessageDialog.Type.ERROR);
                       }
                    });

                    Logger.setErrorLog(TAG, "In onInitialize(),Construct MIDlet suite menu fail.");
                    e.printStackTrace();

                    // Returning here skips receiver registration, so push and SMS handling stay
                    // off for this instance.
                    return;
                }


            }


            // Guarded so onInitialize calls made again from onResume never register the receiver
            // twice.
            if (!this.isReceiverRegist) {

                IntentFilter filter = new IntentFilter();
                filter.addAction("J2MEPushAlarm");
                filter.addAction("J2MEPushEnable");
                filter.addAction("sms_send_action");
                this.registerReceiver(this.mPushReceiver, filter);

                //next register for root removed
                filter = new IntentFilter();
                filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
                filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
                filter.addAction(Intent.ACTION_MEDIA_EJECT);
                // Media broadcasts carry a file: data URI, so the filter only matches when it
                // declares that scheme.
                filter.addDataScheme("file");
                //register to receiver
                this.registerReceiver(this.mPushReceiver, filter);

                filter = new IntentFilter("android.intent.action.DATA_SMS_RECEIVED");
                // DATA_SMS_RECEIVED carries an sms: URI containing the port, which the receiver
                // parses.
                filter.addDataScheme("sms");
                this.registerReceiver(this.mPushReceiver, filter);
                //Init SmsEngine
                this.mSmsEngine = SmsEngine.getInstance(this.mPushRegistry);
                this.isReceiverRegist = true;
            }

        }
    }


    /**
     * Inflates jam_cover_flow as the content view, caches the overlay views and progress bars in
     * statics, resets both overlay flags, and sizes every toolbar icon, wiring each to the shared
     * ToolBarTouchListener.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void createFirstView(){
        if (layoutFactory == null) {
            layoutFactory = LayoutInflater.from(this);
        }

        firstView = layoutFactory.inflate(R.layout.jam_cover_flow, null);

        // setLayerType exists from API 11, hence the version check; older releases keep their
        // default drawing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            firstView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        setContentView(firstView);

        // A freshly inflated layout has both overlays hidden, so the flags are reset to match it.
        JAM.mShowRecommandPage = false;

        JAM.mShowHelpPage = false;

        JAM.toolBarTouchListener = new ToolBarTouchListener(this);

        JAM.nullTouchListener = new NullTouchListener(this);

        JAM.jamWebView = (WebView)this.findViewById(R.id.webview);

        JAM.rlRecom0 = (RelativeLayout)this.findViewById(R.id.jamrecommandpage);

        JAM.rlRecom0.setOnTouchListener(JAM.nullTouchListener);

        JAM.rlRecom = (RelativeLayout)this.findViewById(R.id.jamrecommandpage2);

        JAM.rlHelp0 = (RelativeLayout)this.findViewById(R.id.jamhelppage);

        JAM.rlHelp0.setOnTouchListener(JAM.nullTouchListener);

        JAM.rlHelp = (RelativeLayout)this.findViewById(R.id.jamhelppage2);

        //calc tool bar icon width and height
        int _width = JAM.screen_width;

        int _height= JAM.screen_height;

        if (_height > _width) {
        	_height = _width;
        }

        float _pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());

        int iconWidth = (int)((_height - _pixels * 7.0) / 6.0);

        Config.toolBarHeight = iconWidth + (int)(2 * _pixels);

        ImageView iv = (ImageView)this.findViewById(R.id.jamtoolbar_update);

        iv.getLayoutParams().width = iconWidth;

        iv.getLayoutParams().height = iconWidth;

        iv.setOnTouchListener(JAM.toolBarTouchListener);

        iv = (ImageView)this.findViewById(R.id.jamtoolbar_share);

        iv.getLayoutParams().width = iconWidth;

        iv.getLayoutParams().height = iconWidth;

        iv.setOnTouchListener(JAM.toolBarTouchListener);

        iv = (ImageView)this.findViewById(R.id.jamtoolbar_recom);

        iv.getLayoutParams().width = iconWidth;

        iv.getLayoutParams().height = iconWidth;

        iv.setOnTouchListener(JAM.toolBarTouchListener);

        // The progress bars get the icon size but no touch listener, so they only show loading
        // state.
        JAM.mRecomProgressBar = (ProgressBar)this.findViewById(R.id.jamtoolbar_recom_progressbar);

        JAM.mRecomProgressBar.getLayoutParams().width = iconWidth;

        JAM.mRecomProgressBar.getLayoutParams().height = iconWidth;

        iv = (ImageView)this.findViewById(R.id.jamtoolbar_about);

        iv.getLayoutParams().width = iconWidth;

        iv.getLayoutParams().height = iconWidth;

        iv.setOnTouchListener(JAM.toolBarTouchListener);

        iv = (ImageView)this.findViewById(R.id.jamwebview_refresh);

        iv.getLayoutParams().width = iconWidth;

        iv.getLayoutParams().height = iconWidth;

        iv.setOnTouchListener(JAM.toolBarTouchListener);

        JAM.mRefreshProgressBar = (ProgressBar)this.findViewById(R.id.jamwebview_refresh_progressbar);

        JAM.mRefreshProgressBar.getLayoutParams().width = iconWidth;

        JAM.mRefreshProgressBar.getLayoutParams().height = iconWidth;

        iv = (ImageView)this.findViewById(R.id.jamwebview_back);

        iv.getLayoutParams().width = iconWidth;

        iv.getLayoutParams().height = iconWidth;

        iv.setOnTouchListener(JAM.toolBarTouchListener);

    }

    public Tracker getTrackerInstance()
    {
    	return this.tk;
    }


    /**
    *JAM start
    */

   @Override
   public void onStart()
   {
	   super.onStart();

       // Indexes suiteIndex with this position, so the activity relies on onInitialize having
       // succeeded before onStart.
       int selected = getMidletIndx();

       Logger.setDebugLog(TAG, "Process in onStart()");


       PushBroker.setEnable(false);

       // Outside cover-flow mode the selected MIDlet is always started; in cover-flow mode it is
       // started only when getCurrentRunningMidlet() is above 0.
       if (!CommonUtility.isCoverFlowMode(this) ) {
           MCtrl.startMidletApplication(MCtrl, selected, this.suiteIndex[selected].getMIDletName(), this.detail);
       }else if (MCtrl.getCurrentRunningMidlet()> 0) {
               MCtrl.startMidletApplication(MCtrl, selected, this.suiteIndex[selected].getMIDletName(), this.detail);
        }
   }



   @Override
   public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
   }


   /**
    * JAM resume
    */
   @Override
   public void onResume() {
       super.onResume();
       Intent intent = getIntent();
       // A missing SD card clears existSDCardInJAMRunning and routes through the no-SD error path
       // of onInitialize, whose dialog finishes JAM.
       File sdcard = new File(Config.MIDLET_SDCARD_PATH);
       if (sdcard != null && !sdcard.exists()) {
           this.existSDCardInJAMRunning = false;
           this.onInitialize(null, null, JAMInitalizer.InitalState.STATUS_NO_SD);
       }

       // After the activity has been stopped once, the cover-flow listeners and selection are set
       // up again.
       if (this.IsJAMRunning) {
           RegistMIDletList();
         }

       // Queued alarms are prompted first, then a pending SMS entry, and only after that is the
       // launch intent examined.
       onAlarmReceive();

       onSmsReceive();

       if (intent != null) {
           Logger.setDebugLog(TAG, "Process in onResume() intent!=null");

           Logger.setDebugLog(TAG, "intent.getAction()=" + intent.getAction());

           // A J2MEPushAlarm launch intent is re-broadcast with its extras so the receiver applies
           // its checks and queues it. Clearing the action afterwards stops the same intent from
           // firing again on the next resume.
           if ((intent.getAction() != null)
        		   && (intent.getAction().equals("J2MEPushAlarm"))) {

            Logger.setDebugLog(TAG, "Process in onResume(),create broadcast for alarm push");
            Intent it = new Intent();

            it.setAction("J2MEPushAlarm");

            it.putExtras(intent.getExtras());
            sendBroadcast(it);
            intent.setAction(null);
           } else if (((intent.getAction() != null)
        		   && (this.mPushRegistry != null))
        		   && (intent.getAction().equals("android.intent.action.DATA_SMS_RECEIVED"))&& (!IsJAMRunning)) {

           Logger.setDebugLog(TAG, "Process in onResume(), ACTION_SMS_RECEIVE");
           Bundle smsBundle = intent.getExtras();

           if (smsBundle != null) {
               Object[] pdus = (Object[])smsBundle.get("pdus");

               ModifiedSmsMessage smsMsg = new ModifiedSmsMessage(pdus);

               // Unlike the receiver, this path takes the port from the message itself.
               String smsUrl = "sms://:" + smsMsg.getPort();

               this.registEntry = this.mPushRegistry.getIntentMIDletInfo(smsUrl);


               // onSmsReceive already ran earlier in this onResume, so an entry found here is only
               // prompted on a later resume, such as the one the reorder-to-front start below can
               // cause.
               if (this.registEntry == null) {
                 Logger.setDebugLog(TAG, "No entry was found in the registration table.");

                 if (!this.mSmsEngine.isPortListening(smsMsg.getPort())) {
                   Logger.setDebugLog(TAG, "Port: " + smsMsg.getPort() + " is not listened by any MIDlet or JAM, drop message.");
                 }
                 else
                 {
                   this.mSmsEngine.addMessage(smsMsg);

                   Logger.setDebugLog(TAG, "Port: " + smsMsg.getPort() + " is listened by some MIDlet, add the message to SmsEngine.");
                 }
                   }
               else if (this.isPushEnable) {

                 this.mSmsEngine.addMessage(smsMsg);

                 Logger.setDebugLog(TAG, "Send Intent to start class MajorView.");

                 Intent smsTrigger = new Intent();

                 smsTrigger.setClass(this, getClass());

                 smsTrigger.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);


                 startActivity(smsTrigger);
                   }
               }
             }
           } else {
             Logger.setDebugLog(TAG, "Process in onResume() intent==null");
           }

   }

   /**
    * JAM save instance
    */
   @Override
   protected void onSaveInstanceState(Bundle outState) {
       super.onSaveInstanceState(outState);
       Logger.setDebugLog(TAG, "Process in onSaveInstanceState()");

   }

   /**
    * JAM pause
    */
   @Override
   public void onPause()
   {
	   super.onPause();
       Logger.setDebugLog(TAG, "Process in onPause()");
   }

   /**
    * JAM stop
    */
   @Override
   public void onStop()
   {
	   super.onStop();
       // Only this line sets IsJAMRunning, which changes what onResume does from now on.
       IsJAMRunning = true;
       Logger.setDebugLog(TAG, "Process in onStop()");
   }

   /**
    * Drains mReceiveBundles and shows one confirm dialog for each valid alarm bundle. Confirming
    * resumes the target MIDlet if it is already running in the matching agent, or otherwise ends
    * the running MIDlets and starts it fresh. Cancelling reactivates the first running MIDlet.
    */
   private void onAlarmReceive()
   {
	   while (this.mReceiveBundles.size() > 0)
	   {
		   Bundle awakeBundle = this.mReceiveBundles.remove(0);

		   if ((awakeBundle != null) && (awakeBundle.containsKey("pushRegistry")))
		   {
			   String pushRegistryToken = awakeBundle.getString("pushRegistry");

			   // Bundles without the alarm token or with a run value other than 4 are skipped; the
			   // receiver sets 4 when it queues a bundle.
			   if ((!"alarm".equals(pushRegistryToken)) || (awakeBundle.getInt("run") != 4))
			   {
				   continue;
			   }

			   Logger.setDebugLog(TAG, "In onAlarmReceive(),it receive the alarm notify message.");

			   final String midletSuiteName = awakeBundle.getString("suiteName");
			   final String midletName = awakeBundle.getString("midlet");
			   final String storageName = awakeBundle.getString("storageName");
			   // Drops the first 12 characters of startAgent and parses the rest as the agent
			   // number used in the MidpActivity class name; a non-numeric remainder throws
			   // NumberFormatException.
			   final int startAgent = Integer.parseInt(awakeBundle.getString("startAgent").substring(12));
			   final Bundle intentBundle = awakeBundle;

			   this.totalDialog.displayConfirm
			   (this, getString(R.string.title_push_registry_alarm), getString(R.string.message_push_registry_alarm) + " " + midletSuiteName + " ?",
					   getString(R.string.btn1_push_registry) ,
					   new DialogInterface.OnClickListener()
					   {
				   public void onClick(DialogInterface dialog, int which)
				   {
					   // A negative result means the suite with this storage name is not running.
					   int emulatorID = JAM.MCtrl.getRunningIDByStorageName(storageName);

					   if (emulatorID >= 0)
					   {
						   Logger.setDebugLog(TAG, "In onAlarmReceive(),Start Agent:", Integer.toString(startAgent), ",Emulator:", Integer.toString(emulatorID));

						   // Agents are numbered from 1 and emulators from 0, so agent 2 matches
						   // emulator 1 and MidpActivity2 is resumed.
						   if (emulatorID == startAgent - 1)
						   {
							   Logger.setDebugLog(TAG, "Recall by push,MIDlet:", midletName, ",StorageName:", storageName, ",startAgent:", Integer.toString(startAgent));

							   Intent intent = new Intent();

							   // run is set to 3 and a resume key is added before the bundle goes
							   // to the agent activity; results return with request code 2.
							   intentBundle.putInt("run", 3);

							   intentBundle.putString("resume", "");

							   intent.setClassName(JAM.this.jam_view, "com.valvalio.nemogo.midp.MidpActivity" + startAgent);

							   intent.putExtras(intentBundle);

							   startActivityForResult(intent, 2);
						   }
						   else
						   {
							   Logger.setErrorLog(TAG, "In onAlarmReceive(),agnet id and emulator are not match.");
						   }
					   }
					   else
					   {
						   Logger.setDebugLog(TAG, "Launch by push,MIDletSuite:", midletSuiteName, ",MIDlet:", midletName, ",StorageName:", storageName);

						   // All running MIDlets are finished and the main thread waits 1.5 s
						   // before the suite is launched again.
						   JAM.this.doExit();

						   try
						   {
							   Thread.sleep(1500);

						   }
						   catch (Exception e)
						   {
						   }

						   JAM.MCtrl.startMidletInSuite(storageName, midletSuiteName, midletName, JAM.this);
					   }
				   }
			   }
					   , getString(R.string.btn2_push_registry)
					   , new DialogInterface.OnClickListener()
					   {
				   public void onClick(DialogInterface dialog, int which)
				   {
					   JAM.this.totalDialog.hide(MessageDialog.Type.CONFIRM);
					   // Cancelling resumes the MIDlet in running slot 0, if any; its list index
					   // is found by matching storage names in suiteIndex.
					   MIDletObject[] runningMIDlets = JAM.MCtrl.getRunningMIDletObjs();

					   if (runningMIDlets[0] != null)
					   {
						   String runningMIDletName = runningMIDlets[0].getMidletName();

						   Logger.setDebugLog(TAG, "In onAlarmReceive(),cancel pressed, resume runningMIDletName=" + runningMIDletName);

						   int idx = 0;
						   for (idx=0; idx<JAM.this.suiteIndex.length; idx++) {
						       if (JAM.this.suiteIndex[idx].getStorageName().compareTo(runningMIDlets[0].getStorageName()) == 0) {
						           Logger.setDebugLog(TAG,"In onAlarmReceive(),match! getStorageName["+idx+"]="+JAM.this.suiteIndex[idx].getStorageName());
						           break;
						       }
						   }
						   JAM.MCtrl.reactivateMidletApplication(JAM.MCtrl, idx,
						           runningMIDletName, JAM.this.detail);
					   }
				   }
			   });
		   }
	   }
   }

   /**
    * Turns registEntry into one confirm dialog. Confirm resumes the registered MIDlet if it is
    * running, otherwise starts it in its suite. registEntry is cleared as soon as the dialog is
    * shown, so each entry prompts once.
    */
   private void onSmsReceive()
   {
	   if (this.registEntry!=null)
	   {
		   final String midletSuiteName = this.registEntry.SuiteName;
		   final String midletName = this.registEntry.MIDletName;
		   final String storageName = this.registEntry.StorageName;

		   this.totalDialog.displayConfirm(
				   this
				   ,getString(R.string.title_push_registry_sms)
				   , getString(R.string.message_push_registry_sms) + " " + midletSuiteName + " ?"
				   , getString(R.string.btn1_push_registry)
				   , new DialogInterface.OnClickListener()
				   {
			   public void onClick(DialogInterface dialog, int which)
			   {
				   int emulatorID = JAM.MCtrl.getRunningIDByStorageName(storageName);

				   if (emulatorID >= 0)
				   {
					   Logger.setDebugLog(TAG, "In onSmsReceive(), Emulator:", Integer.toString(emulatorID));

					   if (emulatorID >= 0)
					   {
						   Logger.setDebugLog(TAG, "Recall by push, MIDlet:", midletName, ", StorageName:", storageName);

						   Intent intent = new Intent();
						   Bundle intentBundle = new Bundle();

						   intentBundle.putString("resume", "");
						   // Emulator ids are 0-based and MidpActivity classes start at 1, so
						   // emulator 0 is resumed through MidpActivity1.
						   intent.setClassName(JAM.this.jam_view, "com.valvalio.nemogo.midp.MidpActivity" + (emulatorID + 1));
						   intent.putExtras(intentBundle);
						   startActivityForResult(intent, 2);
					   }
					   else
					   {
						   Logger.setErrorLog(TAG, "In onAlarmReceive(),agnet id and emulator are not match.");
					   }
				   }
				   else
				   {
					   Logger.setDebugLog(TAG, "Launch by push,MIDletSuite:", midletSuiteName, ",MIDlet:", midletName, ",StorageName:", storageName);

					   JAM.MCtrl.startMidletInSuite(storageName, midletSuiteName, midletName, JAM.this);
				   }
			   }
		   }
		   , getString(R.string.btn2_push_registry)
		   , new DialogInterface.OnClickListener()
		   {
			   public void onClick(DialogInterface dialog, int which)
			   {
				   JAM.this.totalDialog.hide(MessageDialog.Type.CONFIRM);
				   JAM.this.registEntry = null;
			   }
		   });
		   this.registEntry = null;
	   }
   }


   /**
    * JAM destroy
    */
   @Override
   public void onDestroy()
   {
	   super.onDestroy();

       // Queued analytics hits are sent before tracking for this activity stops.
       EasyTracker.getInstance().dispatch();
       EasyTracker.getInstance().activityStop(this);

       // The flag ensures unregisterReceiver is only called after a registration, and mSmsEngine
       // was set in the same block, so it is non-null here.
       if(this.isReceiverRegist) {
           this.unregisterReceiver(this.mPushReceiver);
           this.mSmsEngine.cleanMsgQueue();
           this.isReceiverRegist = false;
       }

       if (this.totalDialog != null) {
           this.totalDialog.close();
           this.totalDialog = null;
       }

       // Clearing the static makes getContext and getInstance return null once the activity is
       // gone.
       JAM.currentInstance = null;

       Logger.setDebugLog(TAG, "Process in onDestroy()");
   }

    /**
     * Last clicked list position, restored as the cover-flow selection each time RegistMIDletList
     * runs.
     */
    private int mSelectedPosition = 0;

    /**
     * Safe to call from any thread, because the rebuild happens when handler processes the message
     * on the main thread.
     */
    public void updateMIDletListView(){
        handler.sendEmptyMessage(JAM.UPDATE_MIDLET_LIST);
    }

    /**
     * Visits emulator ids 0 to 4 while getCurrentRunningMidlet() stays above 0. For each id with a
     * MIDlet object it sends a finish intent to MidpActivity(getUseEmulator()+1) and clears that
     * emulator's record.
     */
    private void doExit()
    {
    	Logger.setDebugLog(TAG, "In doExit(),it start to exit.");

    	int emulator_id = 0;
        while(MCtrl.getCurrentRunningMidlet() > 0 && emulator_id < 5){
        	Logger.setDebugLog(TAG,"In doExit(), while loop emulator_id=" + emulator_id + ", CurrentRunningMidlet=" + MCtrl.getCurrentRunningMidlet());
        	if(MCtrl.findMidletObjectByEmulatorID(emulator_id) != null){
        		Intent intent = new Intent();
        		Bundle bundle = new Bundle();
        		bundle.putString("finish", "");
        		intent.setClassName(this.jam_view, "com.valvalio.nemogo.midp.MidpActivity" + (MCtrl.findMidletObjectByEmulatorID(emulator_id).getUseEmulator()+1));
        		intent.putExtras(bundle);
        		startActivity(intent);
        		MCtrl.setCurrentRunningMidlet(-1);
        		// findMidletObjectByEmulatorID is given the 0-based id, while
        		// clearMidletInfoByMidletEmulatorID is given id+1, the same pattern
        		// onActivityResult follows with the bundle's EmulatorID.
        		MCtrl.clearMidletInfoByMidletEmulatorID(emulator_id+1);
        	}
        	emulator_id++;
        }
    }

    /**
     * Back is handled in order: close the MIDlet settings screen, then the recommendation overlay,
     * then the help overlay, and only then exit all MIDlets and let the default handling run. The
     * overlay branches return without calling super, so the activity stays open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (midletSetting) {
                setContentView(R.layout.jam_cover_flow);
                MIDletList = (View_CoverFlowView) findViewById(R.id.cover_flow_view);
                ((View_CoverFlowView)MIDletList).setAdapter(JAM.MCtrl.getMIDletList(this, this.suiteIndex, this.detail));
                RegistMIDletList();
                midletSetting = false;
                return true;
            }

            if (JAM.mShowRecommandPage) {
                JAM.mShowRecommandPage = false;
                JAM.rlRecom0.setVisibility(View.GONE);
                return false;
            }

            if (JAM.mShowHelpPage) {
                JAM.mShowHelpPage = false;
                JAM.rlHelp0.setVisibility(View.GONE);
                JAM.rlHelp.removeView(JAM.mManualLayout);
                return false;
            }

            doExit();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger.setDebugLog(TAG, "In onActivityResult() requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);

        String midletName = null;
        String storageName = null;
        String midletSuiteName = null;

        // Results without data are ignored, including the share chooser started with request code
        // 3000.
        if (data != null) {
            Bundle bundle = data.getExtras();

            switch (resultCode) {
            case PUSH_HOME_KEY: //0

                Logger.setDebugLog(TAG, "MidletEmulator("
                        + bundle.getInt("EmulatorID") + ") Back to home");

                // The bundle's EmulatorID is 1-based, so EmulatorID 1 looks up emulator 0, whose
                // object then stores the returned bundle as its instance state.
                if(MCtrl.findMidletObjectByEmulatorID(bundle.getInt("EmulatorID") - 1) != null) {
                    Logger.setDebugLog(TAG, "Back home midlet name: ",
                            MCtrl.findMidletObjectByEmulatorID(bundle.getInt("EmulatorID") - 1).getMidletName());

                    MCtrl.findMidletObjectByEmulatorID(bundle.getInt("EmulatorID") - 1).setInstanceStatus(bundle);
                }

                break;
			// The MIDlet ended with back: its record is cleared, every other MIDlet is finished,
			// and JAM finishes too.
			case PUSH_BACK_KEY:
				Logger.setDebugLog(TAG, "MidletEmulator("
						+ bundle.getInt("EmulatorID") + ") midlet died");
						MCtrl.setCurrentRunningMidlet(-1);
						MCtrl.clearMidletInfoByMidletEmulatorID(bundle.getInt("EmulatorID"));
						doExit();
						finish();
						break;
            // The returning MIDlet's record is cleared, and after a 700 ms pause on the main
            // thread the MIDlet named in suiteName, midlet and storageName is started.
            case PUSH_REGISTRY_BACK:
                Logger.setDebugLog(TAG, "Prepare to start target MIDlet.");

                MCtrl.setCurrentRunningMidlet(-1);
                MCtrl.clearMidletInfoByMidletEmulatorID(bundle.getInt("EmulatorID"));

                midletSuiteName = bundle.getString("suiteName");
                midletName = bundle.getString("midlet");
                storageName = bundle.getString("storageName");
                try {
                    Thread.sleep(700);
                } catch (InterruptedException e1) {

                }
                MCtrl.startMidletInSuite(storageName, midletSuiteName, midletName,  this);

                break;
            default:
                break;
            }
        }
    }

    /**
     * Deletes files in the install folder whose name before the first dot equals the suite's root,
     * ignoring case: with root game1, game1.jar and GAME1.cfg are deleted and game2.jar is kept.
     * Names with no dot or a leading dot are deleted whatever the root.
     */
    private void deleteMidletSettingFile(int selectedMidletID)
    {
        try
        {
            MIDletSuite ms = this.detail.getMIDletSuiteByIndex(selectedMidletID);
            File InstalledMidletList = new File(Config.MIDLET_Install_PATH);
            File[] InstalledMidletItem = InstalledMidletList.listFiles();

            for (File f : InstalledMidletItem)
            {
            	if(f.getName().indexOf(".")>0)
            	{
	                if (f.getName().substring(0, f.getName().indexOf(".")).equalsIgnoreCase(ms.getRoot()))
	                {
	                    f.delete();
	                }
            	}
            	else
            	{
            		f.delete();
            	}
            }

            Logger.setDebugLog(TAG, "In deleteMidletSettingFile(),detlte midlet setting file success!");
        }
        catch (DetailParseException ioe)
        {
            Logger.setErrorLog(TAG, "In deleteMidletSettingFile(),exception has been occured.");
            ioe.printStackTrace();
        }
        catch (IOException io)
        {
            Logger.setErrorLog(TAG, "In deleteMidletSettingFile(),exception has been occured.");
        	io.printStackTrace();
        }
    }

    /**
     * Wires the cover-flow view held in MIDletList: selection updates the title, a click starts or
     * reactivates a MIDlet, and the last clicked position is selected and focused again.
     * MIDletList must already be set and the adapter attached, so it runs after every setAdapter.
     */
    private void RegistMIDletList()
    {
    	((View_CoverFlowView)MIDletList).setCallbackDuringFling(true);
    	((View_CoverFlowView)MIDletList).setSpacing(getResources().getDimensionPixelSize(R.dimen.cover_flow_item_gap));
    	((View_CoverFlowView)MIDletList).setOnItemSelectedListener(new View_CoverFlowAdapterView.OnItemSelectedListener() {

    		@Override
    		public void onItemSelected(View_CoverFlowAdapterView<?> parent, View view,
    				int position, long id) {
    			// suiteIndex is indexed by adapter position, so the adapter must be built from the
    			// same suiteIndex array.
    			MIDletSuiteDetail.MIDletSuiteIndex midletSuiteIndex =
    					JAM.this.suiteIndex[position];

    			String midletName = midletSuiteIndex.getMIDletName();

    			if(CommonUtility.isCoverFlowMode(JAM.this))
    			{
    				TextView title = (TextView)findViewById(R.id.title02);
    				title.setSelected(true);

    				// Titles come from string resources numbered from 1: position 0 reads
    				// c_mid_name_1. A missing resource leaves the old title and is only logged.
    				String res_name = "c_mid_name_" + Integer.toString(position + 1);

    				int resid = mResources.getIdentifier(res_name, "string", getPackageName());
    				if(resid != 0){
    					title.setText(resid);
    				}else{
    					Log.v(TAG,"The Cover flow title can't show");
    				}
    			}
    		}

    		@Override
    		public void onNothingSelected(
    				View_CoverFlowAdapterView<?> parent) {
    		}
    	});

    	((View_CoverFlowView)MIDletList).setOnItemClickListener(new View_CoverFlowAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final View_CoverFlowAdapterView<?> parent,
                    View v, final int position, final long id) {

            	// Remembered so onStart, getMidletIndx and the next list rebuild use this
            	// position.
            	JAM.this.mSelectedPosition = position;
            	String vendorName = JAM.this.suiteIndex[position]
						.getMIDletVendor();

				final String suiteName = JAM.this.suiteIndex[position]
						.getMIDletName();

                JAM.this.CurrentTouchMidletName = JAM.this.suiteIndex[position].getMIDletName();

                // When the install folder is missing, nothing is launched and the no-SD dialog
                // takes over.
                if (checkRootExist()) {

                	Logger.setDebugLog(TAG, "In RegistMIDletList() 1,run MIDletsuite:vendor="+vendorName+",suite="+suiteName+", CurrentTouchMidletName="+CurrentTouchMidletName);

                	// A running MIDlet is reactivated rather than started again; if no object for
                	// that name is found, only an error is logged.
                	if(MCtrl.IsRunning(CurrentTouchMidletName)){
                		if(MCtrl.findMidletObjectByEmulatorMidletName(CurrentTouchMidletName) != null){
                			MCtrl.reactivateMidletApplication(MCtrl, position, CurrentTouchMidletName, detail);
                			Logger.setDebugLog(TAG, "In RegistMIDletList(),reactivate ", CurrentTouchMidletName, " success!!");
                		}else{
                			Logger.setErrorLog(TAG, "In RegistMIDletList(),it can't find midlet: " + CurrentTouchMidletName);
                		}
                	}else{
                		// When getCurrentRunningMidlet() is 1, an error dialog is shown instead of
                		// starting another MIDlet.
                		if(MCtrl.getCurrentRunningMidlet() == 1)
                           {
                         	  totalDialog.displayErrorDialog(R.string.title_start_midlet_error, R.string.message_start_midlet_error, R.string.btn_start_midlet_error, new DialogInterface.OnClickListener()
                               {
                                  public void onClick(DialogInterface dialog, int which)
                                  {
                                	  totalDialog.hide(MessageDialog.Type.ERROR);
                                  }
                               });
                         }
                         else{
                        	 MCtrl.startMidletApplication(MCtrl, position, CurrentTouchMidletName, detail);
                       	   Logger.setDebugLog(TAG, "In RegistMIDletList(),it start ", CurrentTouchMidletName, " success!!");
                         }

                    }
                }
            }
        });

    	// rotation is fixed at 0, so the first branch sets horizontal orientation with vertical
    	// centring. The selection, selected state and focus calls that follow restore
    	// mSelectedPosition after each rebuild.
    	int rotation=0;

    	if (Surface.ROTATION_0 == rotation || Surface.ROTATION_180 == rotation) {
           // horizontal
           ((View_CoverFlowView)MIDletList).setOrientation(View_CoverFlowView.HORIZONTAL);
           ((View_CoverFlowView)MIDletList).setGravity(Gravity.CENTER_VERTICAL);
       } else if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
           ((View_CoverFlowView)MIDletList).setOrientation(View_CoverFlowView.HORIZONTAL);
           ((View_CoverFlowView)MIDletList).setGravity(Gravity.CENTER_VERTICAL);
       }

    	((View_CoverFlowView)MIDletList).setSelection(mSelectedPosition);

    	((View_CoverFlowView)MIDletList).setSelected(true);

    	((View_CoverFlowView)MIDletList).setFocusable(true);

    	((View_CoverFlowView)MIDletList).requestFocus();
    }


    /**
     * Created during field initialisation on the main thread, so its messages run on the UI
     * thread. It takes START_INSTALL_APPLICATION and UPDATE_MIDLET_LIST; update messages go to
     * mHandler.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
        	Logger.setDebugLog(TAG, "Starting to dispatch event ...");

            switch(msg.what){
            	case START_INSTALL_APPLICATION:
            		Logger.setDebugLog(TAG, "start just install midlet.....");

            		// Same rule as a tap: when getCurrentRunningMidlet() is 1, the just-installed
            		// suite is not started and JAM's own onClick closes the error dialog.
            		if(MCtrl.getCurrentRunningMidlet() == 1)
                    {
                  	  totalDialog.displayErrorDialog(R.string.title_start_midlet_error, R.string.message_start_midlet_error, R.string.btn_start_midlet_error, jam_view);
                    }
                    else{
                   	   MCtrl.startMidletApplication(MCtrl, justInstallMIDletStorageName, detail);
                   	   Logger.setDebugLog(TAG, "In onContextItemSelected(),it start ", JAM.this.CurrentTouchMidletName, " success!!");
                    }


            		break;
            	// The adapter is rebuilt from the current suiteIndex and detail, then the
            	// listeners are registered again because they belong to this view setup.
            	case UPDATE_MIDLET_LIST:
            		((View_CoverFlowView)MIDletList).setAdapter(JAM.MCtrl.getMIDletList(JAM.this, JAM.this.suiteIndex, JAM.this.detail));
            		RegistMIDletList();
            		break;
            	default:
        			break;
            }
        }
    };

    public boolean allowInstall()
    {
        return true;
    }


     /**
      * Dialog listener used when jam_view is passed to displayErrorDialog; it only hides the error
      * dialog.
      */
     public void onClick(DialogInterface dialog, int which) {
         this.totalDialog.hide(MessageDialog.Type.ERROR);
     }

     public static MIDletControl getMCtrl() {
         return MCtrl;
     }


     /**
      * When isJad is true, streams the JAD line by line into savedFileLocation, rewrites the first
      * MIDlet-Jar-URL line to the bare jar file name and returns the original jar location.
      * Otherwise it copies the URL's bytes into the file and returns null. Any existing file is
      * deleted first, and I/O errors are swallowed, leaving whatever was found so far as the
      * result.
      */
     String downloadJadJar(String strUrl, String savedFileLocation, Boolean isJad){

         String jarLocation = null;

         if (isJad){
             try{
                 URL url = new URL(strUrl);
                 FileOutputStream fos;
                 File newFile = new File(savedFileLocation);

                 try {
                     if (newFile !=null && newFile.exists()) {
                         newFile.delete();
                     }
                 } catch (Exception e) {
                     e.printStackTrace();
                 }

                 fos = new FileOutputStream(newFile, false);
                 BufferedReader in = new BufferedReader(new InputStreamReader(url
                     .openStream()), 8 * 1024);
                 byte newLine = '\n';
                 String inputStr1 = "MIDlet-Jar-URL:";

                 String s;
                 // Only the first jar URL line is rewritten: a line MIDlet-Jar-URL: dl/game.jar
                 // becomes MIDlet-Jar-URL:game.jar, and every line is written back with a newline.
                 while ((s = in.readLine()) != null) {
                     if (jarLocation == null) {
                         jarLocation = parseJad(s, inputStr1);
                         if (jarLocation != null) {
                             PARSED_JAR_FILE_NAME = parseJarFileName(jarLocation);
                             s = inputStr1 + PARSED_JAR_FILE_NAME;
                         }
                     }
                     byte[] b = s.getBytes();
                     fos.write(b);
                     fos.write(newLine);
                 }

                 in.close();
                 fos.close();

            } catch (MalformedURLException e) {
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
        try {
            URL url = new URL(strUrl);

            File newFile= new File(savedFileLocation);

            try {
                 if (newFile !=null && newFile.exists()) {
                     newFile.delete();
                 }
             } catch (Exception e) {
                 e.printStackTrace();
             }

            // The jar is copied in 1024-byte chunks until read returns -1.
            FileOutputStream fos = new FileOutputStream(newFile);
            DataInputStream dis=new DataInputStream(url.openStream());
            byte[] data = new byte[1024];
            int readByte;
            while((readByte = dis.read(data)) != -1){
                fos.write(data, 0, readByte);
            }
            fos.close();
            dis.close();

        } catch (MalformedURLException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        }
         return jarLocation;
    }

   /**
    * Returns the text after targetString, trimmed, when the line contains it, and null otherwise.
    * The cut is by length, so the target is expected at the start of the line: "MIDlet-Jar-URL:
    * dl/game.jar" gives "dl/game.jar".
    */
   String parseJad(String inputStr, String targetString){
       String jarLocation = null;

       if (inputStr.indexOf(targetString) != -1) {
           jarLocation = inputStr.substring(targetString.length()).trim();
       }

       return jarLocation;
   }

   /**
    * Returns the part after the last slash ("dl/game.jar" gives "game.jar"), or null when there is
    * no slash.
    */
   String parseJarFileName(String URLLocation) {
       String jarFileName = null;

       if (URLLocation.lastIndexOf('/') != -1) {
           jarFileName = URLLocation.substring(URLLocation.lastIndexOf('/')+1);
       }

       return jarFileName;
   }

   private void startTCK() {
   }

   @Override
   protected void onNewIntent(Intent intent) {
       Logger.setDebugLog(TAG, "onNewIntent intent="+intent);
       setIntent(intent);
   }

   private ArrayList<String> folderNameList = new ArrayList<String>();

   private MIDletSuiteDetail.MIDletSuiteIndex[] totalSuiteIndex = null;

   private int suiteCatNums = 1;
   private int folder_index = 0;
   private boolean isInFolder = false;
   private MIDletSuiteDetail.MIDletSuiteIndex[] suiteIndex = null;

   /**
    * Reads the folder names into folderNameList, "default" always first.
    * Returns -1 when the folder list file can't be read.
    */
   private int openFolderList() {
       // The list is cleared first so repeated calls don't accumulate names. On a read error it
       // returns -1, keeping "default" plus whatever lines were read before the failure.
       File file = new File(Config.MIDLET_Install_PATH, "folderNames.lst");
       folderNameList.clear();

       if (file != null && file.exists()) {
           Logger.setDebugLog(TAG, "FOLDER_LIST_FILE exist");
           folderNameList.add("default");

           try {
               BufferedReader br = new BufferedReader(new FileReader(file));
               String str;
               while ((str = br.readLine()) != null) {
                   folderNameList.add(str);
               }
               br.close();
           } catch (Exception e) {
               return -1;
           }
       } else {
           folderNameList.add("default");
       }

       return 0;
   }

    private void categorizeFolder(MIDletSuiteDetail.MIDletSuiteIndex[] inSuiteIndex)
    {
    }

    /**
     * Builds the download dialog once and caches it in the static. Its maximum of 100 matches the
     * percentages UpdateTask publishes, and its buttons and cancel go to the install listeners.
     */
    private AlertDialog createUpdateInstallDialog() {
        if (JAM.mUpdateInstallDialog == null) {
            JAM.mUpdateInstallDialog = new ProgressDialog(this);
            JAM.mUpdateInstallDialog.setTitle(R.string.update);
            JAM.mUpdateInstallDialog.setMessage(JAM.this.mResources.getString(R.string.downloading));
            JAM.mUpdateInstallDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            JAM.mUpdateInstallDialog.setMax(100);
            JAM.mUpdateInstallDialog.setButton(DialogInterface.BUTTON_POSITIVE, JAM.this.mResources.getString(R.string.install), JAM.this.mUpdateInstallDialogClickListener);
            JAM.mUpdateInstallDialog.setButton(DialogInterface.BUTTON_NEGATIVE, JAM.this.mResources.getString(R.string.btn_Cancel), JAM.this.mUpdateInstallDialogClickListener);
            JAM.mUpdateInstallDialog.setOnCancelListener(JAM.this.mUpdateInstallDialogCancelListener);
        }

        return JAM.mUpdateInstallDialog;
    }

    /**
     * Builds the managed dialogs that showDialog asks for; an unknown id, or an update dialog with
     * nothing to show, yields null and nothing is displayed.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case DIALOG_ID_ABOUT:
            String content = this.mResources.getString(R.string.about_content,
                    this.mResources.getString(R.string.app_name),
                    Config.versionName, Config.buildDate);

            dialog = (new AlertDialog.Builder(this))
                    .setTitle(R.string.about).setMessage(content)
                    .create();

            break;
        case DIALOG_ID_SDCARD_NOT_EXISTED:
            dialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.nosdcard).setPositiveButton(
                            R.string.btn_OK,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int whichButton)
                                {
                                    finish();
                                }
                            }).setOnKeyListener(
                            new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog,
                                        int keyCode, KeyEvent event)
                                {
                                    // Every key is consumed (true is returned), so back cannot
                                    // dismiss this dialog; only a release of DPAD_CENTER finishes
                                    // JAM, for example. Menu is filtered out only on long press
                                    // and search always.
                                    boolean isLongPress = event.isLongPress();
                                    if (((KeyEvent.KEYCODE_MENU == keyCode)
                                            ? !isLongPress
                                            : (KeyEvent.KEYCODE_SEARCH != keyCode)))
                                    {
                                        int action = event.getAction();
                                        if ((KeyEvent.ACTION_UP == action)
                                                && (KeyEvent.KEYCODE_DPAD_CENTER == keyCode))
                                        {
                                            finish();
                                        }
                                    }
                                    return true;
                                }
                            }).create();
            break;
        case DIALOG_ID_UPDATE_INSTALL:
        	dialog = createUpdateInstallDialog();
        	break;
        case DIALOG_ID_UPDATE:

        	dialog = this.createUpdateDialog();

            break;

        case DIALOG_ID_CHECK_UPDATE:{
        	final ProgressDialog checkUpdateDialog = new ProgressDialog(this);

        	dialog = checkUpdateDialog;
        	checkUpdateDialog.setMessage(getResources().getString(R.string.check_update));
        	checkUpdateDialog.setIndeterminate(true);
        	// Cancelling flags the running check so it posts no result dialog, and clears
        	// mCheckUpdateThread so a new check can start.
        	checkUpdateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (JAM.mCheckUpdateThread != null)
					{
						JAM.mCheckUpdateThread.cancel();
					}

					JAM.mCheckUpdateThread = null;
				}
			});
		}

        	break;
        default:
            break;
        }

        return dialog;
    }

    private static CheckUpdateThread mCheckUpdateThread = null;

    /**
     * Downloads the update file from mUpdateUrl into mUpdateFile in the background and reports
     * start, percentage and success or failure to mHandler. After cancel(true), AsyncTask calls
     * onCancelled instead of onPostExecute, so no finish message follows a cancel.
     */
    private class UpdateTask extends AsyncTask<Void, Integer, Boolean> {
 	    private boolean stopDownload = false;

        /**
         * The start message resets the dialog's progress and disables install before any bytes
         * arrive.
         */
        protected Boolean doInBackground(Void... params) {
            Message msg = Message.obtain();
            msg.what = HANDLE_UPDATE_DOWNLOAD_START;
            JAM.this.mHandler.sendMessage(msg);
       	        return downloadUpdateAPK(mUpdateUrl);
        }

        protected void onProgressUpdate(Integer... progress) {
            Message msg = Message.obtain();
            msg.what = HANDLE_UPDATE_DOWNLOAD_PROGRESS;
            msg.arg1 = progress[0];
            JAM.this.mHandler.sendMessage(msg);
       	}

        protected void onPostExecute(Boolean result) {
            Message msg = Message.obtain();
            if (result) {
                msg.what = HANDLE_UPDATE_DOWNLOAD_FINISH_SUCCESS;
            } else {
                msg.what = HANDLE_UPDATE_DOWNLOAD_FINISH_FAIL;
            }
            JAM.this.mHandler.sendMessage(msg);
        }

        public void stopDownload() {
        	this.stopDownload = true;
        }

	    /**
	     * Returns true only when the stream was read to the end without stopDownload being set.
	     * Any Throwable closes whichever streams were opened and returns false.
	     */
	    private Boolean downloadUpdateAPK(String updateUrl) {
		    FileOutputStream fos = null;
			InputStream is = null;
            try {
				int len;
				byte[] buffer;
                JAM.mUpdateFile.createNewFile();
                fos = new FileOutputStream(JAM.mUpdateFile);
                URL url = new URL(updateUrl);
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(true);
                connection.connect();
                is = connection.getInputStream();
                // getContentLength returns -1 when the size is unknown; the percentages are then
                // negative, never exceed 0, and no progress is published.
                int totalLength = connection.getContentLength();
                buffer = new byte[1024];
       		    int percentage = 0;
                int lengthSum = 0;

                while ((len = is.read(buffer)) != -1) {
                    if(stopDownload) break;
                    lengthSum += len;
                    // Progress is published only when the whole percentage increases: with
                    // 2,000,000 bytes in total, 30,000 bytes read gives 1, and later chunks
                    // publish again only at 2 and above.
                    int tmp_percentage = (int)(((float)lengthSum / (float)totalLength) * 100);
                    if (tmp_percentage > percentage) {
                        percentage = tmp_percentage;
                        publishProgress(percentage);
                    }
              	    fos.write(buffer, 0, len);
                }
                fos.close();
                is.close();
                return !stopDownload;
		    } catch(Throwable t){
                try {
                    if (fos != null) fos.close();
                    if (is != null) is.close();
                } catch (IOException e) {
                }
           	}
            return false;
        }
    }

    /**
     * Runs one update check off the main thread. It optionally shows and later removes the
     * progress dialog, stores the result in mUpdateBundle and, unless cancelled, asks mHandler to
     * show DIALOG_ID_UPDATE.
     */
    private class CheckUpdateThread extends Thread {
        private boolean mShowProgressDialog;
        private boolean mShowUpdateDialog;
        private boolean mIsCancel = false;

        public CheckUpdateThread(boolean showProgressDialog, boolean showUpdateDialog) {
            this.mShowProgressDialog = showProgressDialog;
            this.mShowUpdateDialog = showUpdateDialog;
            this.mIsCancel = false;
        }

        public void run() {
        	boolean isUpdate = false;
            String updateUrl = null;
            try {
            	if (this.mShowProgressDialog) {
            		Message msg = Message.obtain();
                    msg.what = HANDLE_CHECK_UPDATE_DIALOG;
                    JAM.this.mHandler.sendMessage(msg);
                }
                Updater updater = new Updater();
                isUpdate = updater.checkUpdate(JAM.this.mResources);
                updateUrl = updater.getUpdateUrl();
            } catch(Throwable t) {
            }

            // The bundle is written even when the check threw; isUpdate is then false and
            // updateUrl null.
            JAM.mUpdateBundle = new Bundle();
            JAM.mUpdateBundle.putBoolean("is_update", isUpdate);
            JAM.mUpdateBundle.putString("update_url", updateUrl);
            JAM.mUpdateBundle.putBoolean("show_update_dialog", mShowUpdateDialog);

            if (this.mShowProgressDialog) {
                Message msg = Message.obtain();
                msg.what = HANDLE_REMOVE_CHECK_UPDATE_DIALOG;
                JAM.this.mHandler.sendMessage(msg);
            }

            // A cancelled check still removes its progress dialog but never shows a result, and
            // because the cancel listener already cleared mCheckUpdateThread, a new check can
            // start at once.
            if (!this.mIsCancel) {
            	Message msg = Message.obtain();
                msg.what = HANDLE_UPDATE_DIALOG;
                JAM.this.mHandler.sendMessage(msg);
            }
        }

        public void cancel() {
            this.mIsCancel = true;
        }
    }

    /**
     * At most one check runs at a time: mCheckUpdateThread stays set until ActivityHandler handles
     * HANDLE_UPDATE_DIALOG or the progress dialog is cancelled. The time is saved before the check
     * starts, so a failing check still postpones the next automatic one.
     */
    private void checkUpdate(boolean showProgressDialog, boolean showUpdateDialog) {
        if (JAM.mCheckUpdateThread == null) {
            JAM.this.mGeneralSettings.edit().putLong(JAM.this.mResources.getString(
                    R.string.last_update_time_key), System.currentTimeMillis()).commit();
            JAM.mCheckUpdateThread = new CheckUpdateThread(showProgressDialog, showUpdateDialog);
            JAM.mCheckUpdateThread.start();
        }
    }

    /**
     * Builds the result dialog from mUpdateBundle: an update offer when is_update is set, a
     * no-update notice when show_update_dialog is set, and null when neither applies or the bundle
     * is missing. Any error while building also yields null.
     */
    private AlertDialog createUpdateDialog() {
        AlertDialog dialog = null;
        if (JAM.mUpdateBundle != null) {
            try {
            	boolean isUpdate = JAM.mUpdateBundle.getBoolean("is_update");
                final String updateUrl = JAM.mUpdateBundle.getString("update_url");
                // A bundle without the key counts as wanting the dialog.
                boolean isShowUpdateDialog = JAM.mUpdateBundle.getBoolean("show_update_dialog", true);

                if (isUpdate) {
		            DialogInterface.OnClickListener updateDialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            try {
                            	// For one region, update opens the store page for
                            	// Config.packageName; for the other, the APK is downloaded with
                            	// UpdateTask and installed through the install dialog.
                            	if (NemoConstant.OVERSEA_VERSION == Config.Region) {
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    String url = "https://play.google.com/store/apps/details?id=" +
                                            Config.packageName;
                                    intent.setData(Uri.parse(url));
                                    startActivity(intent);
                            	} else if (NemoConstant.CHINA_VERSION == Config.Region) {
                                    // The old install dialog is removed and forgotten so
                                    // createUpdateInstallDialog builds a fresh one with zero
                                    // progress.
                                    removeDialog(DIALOG_ID_UPDATE_INSTALL);
                                    JAM.mUpdateInstallDialog = null;
                                    if (updateUrl != null) {
                                        JAM.mUpdateUrl = updateUrl;
                                        // getExternalCacheDir exists from API 8; older releases
                                        // use the app's data folder, which checkDataDirectory
                                        // prepares.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                                            JAM.mUpdateFile = new File(getExternalCacheDir(), NemoConstant.NEMOPLAYER_UPDATE_CACHE);
                                        } else {
                                            CommonUtility.checkDataDirectory();
                                            JAM.mUpdateFile = new File(NemoConstant.NEMOPLAYER_DATA_FOLDER, NemoConstant.NEMOPLAYER_UPDATE_CACHE);
                                        }
                                        // Any earlier download is deleted so createNewFile in
                                        // downloadUpdateAPK starts from an empty file.
                                        if (JAM.mUpdateFile.exists()) {
                                            JAM.mUpdateFile.delete();
                                        }
                                        showDialog(DIALOG_ID_UPDATE_INSTALL);
                                        JAM.mUpdateTask = new UpdateTask();
                                        JAM.mUpdateTask.execute();
                                    } else {
                                        CommonUtility.showToast(getApplicationContext(), R.string.no_update_url);
                                    }
                                }
                            } catch (Throwable t) {
								String error = null;

								if (t instanceof ActivityNotFoundException) {
									error = JAM.this.mResources.getString(R.string.activity_not_found) +
											JAM.this.mResources.getString(R.string.update).toLowerCase();
								} else {
									error = t.getMessage();
								}

								CommonUtility.showToast(getApplicationContext(), error);
							}
                            // Cancelling triggers the cancel listener, which removes
                            // DIALOG_ID_UPDATE so the next showDialog rebuilds it from a new
                            // bundle.
                            dialog.cancel();
                        } else if (DialogInterface.BUTTON_NEGATIVE == which) {
                            dialog.cancel();
                        }
                    }
		            };

		            JAM.mUpdateDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.update_title)
                    .setMessage(R.string.update_content)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            removeDialog(DIALOG_ID_UPDATE);
                        }
                    })
                    .setPositiveButton(R.string.update, updateDialogClickListener)
                    .setNegativeButton(R.string.btn_Cancel, updateDialogClickListener)
                    .create();
                } else if (isShowUpdateDialog) {
		            DialogInterface.OnClickListener updateDialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            dialog.cancel();
                        }
                    }
		            };

		            JAM.mUpdateDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.title_Information)
                    .setMessage(R.string.update_content_none)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            removeDialog(DIALOG_ID_UPDATE);
                        }
                    })
                    .setPositiveButton(R.string.btn_OK, updateDialogClickListener)
                    .create();
                }
            } catch (Throwable t) {
                JAM.mUpdateDialog = null;
            }
            dialog = JAM.mUpdateDialog;
        }
        return dialog;
    }

   @Override
   public RelativeLayout getAdLayout(int position) {
       // Position 0 maps to the top ad layout and any other value to the bottom one.
       return position == 0 ? (RelativeLayout)findViewById(R.id.ad_layout_up) : (RelativeLayout)findViewById(R.id.ad_layout_down);
   }

    /**
     * Result of loading the recommendation page: both spinners are hidden, the overlay is shown on
     * success, and on failure a toast with the error code appears under the recom icon. For an
     * icon with right 120 and bottom 90, the toast goes to x 60 and y 90 / 3 * 4 = 120.
     */
    @Override
    public void response(boolean result, int msg) {

        if (!result) {
            String errorMsg = getResources().getString(R.string.no_connections) + "(" + msg + ")......";
            ImageView iv = (ImageView)this.findViewById(R.id.jamtoolbar_recom);
            Toast toast = Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP|Gravity.LEFT, iv.getRight()/2, iv.getBottom() / 3 * 4);
            toast.show();
            JAM.rlRecom0.setVisibility(View.GONE);
        }
        JAM.mRecomProgressBar.setVisibility(View.GONE);
        JAM.mRefreshProgressBar.setVisibility(View.GONE);
        JAM.mShowRecommandPage = result;
        if (result)
        {
            JAM.mShowRecommandPage = true;
            JAM.rlRecom0.setVisibility(View.VISIBLE);
        }
        else {
            JAM.mShowRecommandPage = false;
        }
    }

    /**
     * Shared touch handler for every toolbar and overlay icon. Press and release swap the icon
     * background between style4 and style5, and the action keyed by view id runs only on release.
     * Returning true consumes every touch on these views.
     */
    class ToolBarTouchListener implements View.OnTouchListener {
    	Activity mActivity = null;
        ToolBarTouchListener(Activity activity) {
            mActivity = activity;
        }

        /**
         * setBackground exists from API 16; older releases use setBackgroundDrawable.
         */
        private void setBackgroundCompat(View v, GradientDrawable d) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                v.setBackground(d);
            } else {
                v.setBackgroundDrawable(d);
            }
        }
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();

            if (MotionEvent.ACTION_DOWN == action){
                // The cast requires the style resources to inflate as GradientDrawable shapes.
                GradientDrawable drawable = (GradientDrawable)JAM.this.getResources().getDrawable(R.layout.style4);
                this.setBackgroundCompat(v, drawable);
            } else if (MotionEvent.ACTION_UP == action) {
                GradientDrawable drawable = (GradientDrawable)JAM.this.getResources().getDrawable(R.layout.style5);
                this.setBackgroundCompat(v, drawable);
            }

            if (MotionEvent.ACTION_UP == action) {
	        	switch (v.getId()){
	        	case R.id.jamtoolbar_recom:
	        	    // With the overlay closed, a first tap starts loading the recommendation page;
	        	    // tapping again while the spinner shows cancels the load and hides the
	        	    // overlay.
	        	    if (!JAM.mShowRecommandPage) {
                        if (!JAM.mRecomProgressBar.isShown()) {

    	                    String urlString = null;

    	                    if (NemoConstant.OVERSEA_VERSION == Config.Region) {
    	                    	if (Config.NemoTest)
                                {
    	                    		urlString = "http://staging.player.example";
                                }
    	                    	else
                                {
                                    urlString = "http://vas.player.example";
                                }
    	                    }
    	                    else if (NemoConstant.CHINA_VERSION == Config.Region) {
                                if (Config.NemoTest)
                                {
    	                    		urlString = "http://cnstaging.player.example";
                                }
                                else
                                {
                                    urlString = "http://cn.player.example";
                                }
    	                    }

    	                    // If Config.Region matches neither region, no URL is built and the tap
    	                    // does nothing.
    	                    if (urlString != null) {
                                urlString += "/NemoAD/api/MorePage?adtype=a&os=" + Build.VERSION.SDK_INT +
                                        	"&chid=&pn=" + JAM.this.getPackageName();

                                // mActivity must implement WebViewHolder, as JAM does, or this
                                // cast throws.
                                JAM.mRecommandWebViewClient = new RecommandWebViewClient(
                                        (WebViewHolder)this.mActivity);
                                JAM.jamWebView.setWebViewClient(JAM.mRecommandWebViewClient);
                                JAM.jamWebView.getSettings().setLoadsImagesAutomatically(true);
                                JAM.jamWebView.getSettings().setJavaScriptEnabled(true);
                                JAM.jamWebView.getSettings().setBuiltInZoomControls(true);
                                JAM.jamWebView.setInitialScale(100);

                                JAM.jamWebView.clearCache(true);

                                // vendor WebView extension, only present on some devices
                                try {
                                    // getMethod throws NoSuchMethodException rather than returning
                                    // null when the method is absent, so the catch blocks handle
                                    // devices without it.
                                    Method m = JAM.jamWebView.getClass().
                                        getMethod("setIsCacheDrawBitmap", boolean.class);
                                    if (null != m) {
                                        m.invoke(JAM.jamWebView, false);
                                        JAM.jamWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                                    }
                                }  catch(NoSuchMethodException e) {
                                } catch (IllegalAccessException e) {
			        			} catch (InvocationTargetException e) {
			        			}

                                JAM.jamWebView.loadUrl(urlString);
                                JAM.mRecomProgressBar.setVisibility(View.VISIBLE);
    	                    }
                        } else {
                            if (null != JAM.mRecommandWebViewClient) {
                                JAM.mRecommandWebViewClient.cancel();
                                JAM.mRecommandWebViewClient = null;
                            }
                            JAM.jamWebView.stopLoading();
                        	JAM.mRecomProgressBar.setVisibility(View.GONE);
                            JAM.rlRecom0.setVisibility(View.GONE);
                        }
                    }
	        		break;
	        	case R.id.jamtoolbar_update:
	        		// The toolbar check shows a progress dialog and always shows a result dialog,
	        		// unlike the automatic check in onCreate.
	        		checkUpdate(true, true);
	        		break;
	        	case R.id.jamtoolbar_share:
	        		// The share text is share_content formatted with the app name, followed by a
	        		// region-specific download link for Config.packageName; other regions get no
	        		// link.
	        		int region = Config.Region;
	        		String text = JAM.this.getResources().getString(R.string.share_content,
	        			JAM.this.getResources().getString(R.string.app_name));

	        		if(region == NemoConstant.OVERSEA_VERSION)
                    {
	        			text+=JAM.this.getResources().getText(R.string.share_downloader) +"https://play.google.com/store/apps/details?id=";
	        			text+=Config.packageName;
                    }
	        		else
	        			if(region == NemoConstant.CHINA_VERSION)
                        {
	        				text+=JAM.this.getResources().getText(R.string.share_website) +"http://cn.player.example/NemoFamilyServer/api/getLastApk?pn=";
	        				text+=Config.packageName;
                        }
	        		Intent share_intent = new Intent();
	        		share_intent.setAction(Intent.ACTION_SEND);
	        		String subject = ((String)JAM.this.getResources().getText(R.string.share_subject))
	        			+ JAM.this.getResources().getText(R.string.app_name) + "!!";
	        		share_intent.putExtra(Intent.EXTRA_SUBJECT, subject);
	        		share_intent.putExtra(Intent.EXTRA_TEXT, text);
	        		share_intent.setType("text/plain");

	        		try{
	        			// Request code 3000 is not handled in onActivityResult, and failures to
	        			// open the chooser are only printed.
	        			startActivityForResult(Intent.createChooser(share_intent,getResources().getText(R.string.share)),3000);
	        		} catch(ActivityNotFoundException anfe) {
                        anfe.printStackTrace();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
	        		break;
	        	case R.id.jamtoolbar_about:
                    // About shows version and build date; its help button opens the manual
                    // overlay.
                    String aboutString = JAM.this.mResources.getString(R.string.version) +
							" : " + Config.versionName + "\n" +
							JAM.this.mResources.getString(R.string.date) +
							" : " + Config.buildDate;
					JAM.this.totalDialog.displayConfirm(currentInstance,
							JAM.this.mResources.getString(R.string.about),
							aboutString,
							JAM.this.mResources.getString(R.string.btn_OK), new DialogInterface.OnClickListener()
					                    {
					                        @Override
					                        public void onClick(DialogInterface dialog, int which)
					                        {
					                            dialog.dismiss();
					                        }
					                    }, JAM.this.mResources.getString(R.string.label_help), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// The flag keeps the manual view from being added twice; the
									// back key or jamhelp_back removes it.
									if(!JAM.mShowHelpPage)
									{
										JAM.mShowHelpPage = true;
										JAM.mManualLayout = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.vk_manual_view, null);
										JAM.rlHelp.addView(JAM.mManualLayout);
										JAM.rlHelp0.setVisibility(View.VISIBLE);
										((VirtualKeyboardManualView)JAM.mManualLayout).start(mActivity,true);
										ImageView iv = (ImageView)JAM.this.findViewById(R.id.jamhelp_back);
										iv.setOnTouchListener(JAM.toolBarTouchListener);
										RelativeLayout ll = (RelativeLayout)JAM.this.findViewById(R.id.jamhelp_back_relative);
										// The back button container is brought to the front so the
										// added manual view does not cover it.
										ll.bringToFront();
									}
								}
							});
                    break;
                // The spinner shown here is hidden again by response when the reload finishes.
                case R.id.jamwebview_refresh:
                	JAM.mRefreshProgressBar.setVisibility(View.VISIBLE);
                	JAM.jamWebView.reload();
                    break;
                case R.id.jamwebview_back:
                    JAM.mShowRecommandPage = false;
                    JAM.rlRecom0.setVisibility(View.GONE);
	        		break;
                // After closing the help overlay this case falls into default, which only breaks.
                case R.id.jamhelp_back:
					JAM.mShowHelpPage = false;
					JAM.rlHelp0.setVisibility(View.GONE);
					JAM.rlHelp.removeView(JAM.mManualLayout);
	        	default:
                    break;
	        	}
			}
            return true;
        }
    }

    /**
     * Install opens the downloaded file as a package archive; it is only enabled after
     * HANDLE_UPDATE_DOWNLOAD_FINISH_SUCCESS. Cancel stops the download loop and the task. Either
     * way the dialog is dismissed.
     */
    private DialogInterface.OnClickListener mUpdateInstallDialogClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialogInterface, int which) {
            if (DialogInterface.BUTTON_POSITIVE == which) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.fromFile(JAM.mUpdateFile),
                        "application/vnd.android.package-archive");
                startActivity(intent);
            } else if (DialogInterface.BUTTON_NEGATIVE == which) {
            	JAM.mUpdateTask.stopDownload();
            	JAM.mUpdateTask.cancel(true);
            }
            dialogInterface.dismiss();
        }
    };

    /**
     * Back or an outside touch on the download dialog stops the download just as the cancel button
     * does.
     */
    private DialogInterface.OnCancelListener mUpdateInstallDialogCancelListener = new
    DialogInterface.OnCancelListener() {
       public void onCancel(DialogInterface dialogInterface) {
          JAM.mUpdateTask.stopDownload();
          JAM.mUpdateTask.cancel(true);
          dialogInterface.dismiss();
       }
    };


    /**
     * Applies update messages on the main thread, turning the background threads' HANDLE_* codes
     * into dialog changes.
     */
    private class ActivityHandler extends Handler {
        public void handleMessage(Message msg) {
           super.handleMessage(msg);
           switch (msg.what) {

           case HANDLE_REMOVE_CHECK_UPDATE_DIALOG:
               removeDialog(DIALOG_ID_CHECK_UPDATE);
               break;

           case HANDLE_CHECK_UPDATE_DIALOG:
               showDialog(DIALOG_ID_CHECK_UPDATE);
               break;

           case HANDLE_UPDATE_DIALOG:
               // Clearing the reference here, once the check result has arrived, lets checkUpdate
               // start the next check.
               mCheckUpdateThread = null;
               showDialog(DIALOG_ID_UPDATE);
               break;

           case HANDLE_UPDATE_DOWNLOAD_START:
        	   // Progress updates are dropped if the download dialog has been cleared in the
        	   // meantime.
        	   if (mUpdateInstallDialog != null) {
                   mUpdateInstallDialog.setMessage(JAM.this.mResources.getString(R.string.downloading));
                   mUpdateInstallDialog.setProgress(0);
                   // Install stays disabled until the download finishes successfully.
                   mUpdateInstallDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
               }
               break;

           case HANDLE_UPDATE_DOWNLOAD_PROGRESS:
        	   if (mUpdateInstallDialog != null) {
        		   int progress = msg.arg1;
        		   mUpdateInstallDialog.setMessage(JAM.this.mResources.getString(R.string.downloading));
        		   mUpdateInstallDialog.setProgress(progress);
        		   mUpdateInstallDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        	   }
        	   break;

           case HANDLE_UPDATE_DOWNLOAD_FINISH_SUCCESS:
        	   if (mUpdateInstallDialog != null) {
                   mUpdateInstallDialog.setMessage(JAM.this.mResources.getString(R.string.downloaded));
                   mUpdateInstallDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
               }
               break;

           case HANDLE_UPDATE_DOWNLOAD_FINISH_FAIL:
        	   if (mUpdateInstallDialog != null) {
                   mUpdateInstallDialog.setMessage(JAM.this.mResources.getString(R.string.download_fail));
                   // On failure the cancel button is relabelled as close, and install stays
                   // disabled.
                   mUpdateInstallDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.close);
               }
        	   break;

           default:
        	   break;

           }

        }
     }
}
