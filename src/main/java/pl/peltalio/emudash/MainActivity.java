/*
 * Runs the dashboard screen that shows live channel values on switchable desktops and records the
 * data stream to a file. Before the UI is built, onCreate takes the connector, channel manager and
 * channel array from the application object. Outside demo mode, a UI-thread handler writes each
 * channel update into that shared array, and the record button starts or stops the connector's
 * data-stream saving. On stop, rows stored in Realm are dumped to a timestamped file on external
 * storage and the Realm file is deleted. Settings-dialog callbacks refresh the layouts or
 * disconnect and relaunch the app.
 */
package pl.peltalio.emudash;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.peltalio.EMUApp;
import pl.peltalio.UserConfig;
import pl.peltalio.bluetooth.aim.AIMConnector;
import pl.peltalio.channels.ChannelData;
import pl.peltalio.channels.ChannelManager;
import pl.peltalio.db.StreamRow;
import pl.peltalio.ui.dialogs.SettingsDialog;

public class MainActivity extends BaseActivity implements LayoutSelectionResult, SettingsDialog.OnSettingsClick {

    RelativeLayout topBar;
    RelativeLayout central;
    RelativeLayout botomBar;
    Button btnD1, btnD2, btnD3, btnD4, btnD5, btnD6;
    Display display;
    ViewPager viewPager;
    LinearLayout llDesktops;
    private GridLayoutManager layoutManager;
    ImageView btnSaveStream, btnLayoutConfig;
    private UserConfig userLayoutConfig;
    private AIMConnector aimConnector;
    private ChannelManager channelManager;
    ChannelData[] channelDatas;
    boolean demo;
    SettingsDialog settingsDialog;
    TextView tvDEMO;

    /**
     * Channel ids that SaveStream looks up and appends to its header, in list order.
     */
    ArrayList<Integer> streamIDs;
    long startStreamTime;
    String streamHeader;
    SaveStream saveStreamAsync;
    /**
     * Time of the last one-second tick in SaveStream; it starts at 0, so the first check passes at
     * once.
     */
    long lastSave;
    /**
     * isReadingStream marks an active recording. isSavingStream blocks the record button and holds
     * onDestroy while it is true.
     */
    boolean isReadingStream = false, isSavingStream = false;
    Handler msgHandler;
    Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUI reads aimConnector, userLayoutConfig, display and demo, so they are all assigned
        // before super.onCreate.
        aimConnector = ((EMUApp) getApplication()).getAIMConnector();
        channelManager = aimConnector.getChannelManager();
        channelDatas = aimConnector.getChannelManager().getChannels();
        userLayoutConfig = new UserConfig(this);
        display = getWindowManager().getDefaultDisplay();
        // A missing extra defaults to demo mode, which shows the DEMO label, registers no channel
        // listener and ignores the record button.
        demo = getIntent().getBooleanExtra("DEMO", true);
        streamIDs = new ArrayList<>();
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initUI() {
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setupBars();
        central = (RelativeLayout) findViewById(R.id.centralDataDisplay);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        llDesktops = (LinearLayout) findViewById(R.id.desktops);
        btnSaveStream = (ImageView) findViewById(R.id.btnSaveStream);
        btnLayoutConfig = (ImageView) findViewById(R.id.btnConfig);
        tvDEMO = (TextView) findViewById(R.id.demo);
        // Created after setupBars because it needs botomBar. It is also created before
        // setupSwitchDesktopButtons, which sets it as each button's click listener; in the reverse
        // order those listeners would be null.
        layoutManager = new GridLayoutManager(this, userLayoutConfig, botomBar, llDesktops, this, viewPager);
        setupSwitchDesktopButtons();
        btnLayoutConfig.setOnClickListener(onConfigLayoutClick);
        btnSaveStream.setOnClickListener(onStreamClick);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/LCDML___.TTF");
        tvDEMO.setTypeface(typeface);
        if (demo) {
            tvDEMO.setVisibility(View.VISIBLE);
        } else {
            tvDEMO.setVisibility(View.GONE);
        }

        // Live channel updates are only received when connected (not in demo mode)
        if (!demo) {
            msgHandler = channelUpdateHandler;
            aimConnector.getChannelManager().setListener(msgHandler);
        }

        // Marks desktop 1 as active at start: accent number 0 picks the blue background, and any
        // other value picks orange.
        if ((UserConfig.getAccentColorNum(this)) == 0)
            findViewById(R.id.btnDesktop1).setBackgroundResource(R.drawable.button_desktop_blue_active);
        else
            findViewById(R.id.btnDesktop1).setBackgroundResource(R.drawable.button_desktop_orange_active);
    }

    private void setupBars() {
        topBar = (RelativeLayout) findViewById(R.id.topBar);
        botomBar = (RelativeLayout) findViewById(R.id.bottomBar);
        // Bar heights are fractions of the screen height; a 1080-pixel display gives a 162-pixel
        // top bar and a 108-pixel bottom bar.
        topBar.getLayoutParams().height = (int) (display.getHeight() * 0.15f);
        botomBar.getLayoutParams().height = (int) (display.getHeight() * 0.1f);
    }


    private void setupSwitchDesktopButtons() {

        btnD1 = (Button) findViewById(R.id.btnDesktop1);
        btnD2 = (Button) findViewById(R.id.btnDesktop2);
        btnD3 = (Button) findViewById(R.id.btnDesktop3);
        btnD4 = (Button) findViewById(R.id.btnDesktop4);
        btnD5 = (Button) findViewById(R.id.btnDesktop5);
        btnD6 = (Button) findViewById(R.id.btnDesktop6);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/LCDML___.TTF");
        // On a 1920-pixel-wide display each button is 96 pixels wide, with 28-pixel side margins
        // (28.8 truncated).
        int btnDXw = (int) (display.getWidth() * 0.05f);
        int btnDXmargins = (int) (display.getWidth() * 0.015f);


        // Every child of llDesktops is cast to Button, so any other kind of child view would throw
        // ClassCastException here.
        for (int i = 0; i < llDesktops.getChildCount(); i++) {
            ((Button) llDesktops.getChildAt(i)).setTypeface(typeface);
            llDesktops.getChildAt(i).getLayoutParams().width = (btnDXw);
            llDesktops.getChildAt(i).setOnClickListener(layoutManager);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llDesktops.getChildAt(i).getLayoutParams();
            params.setMargins(btnDXmargins, 0, btnDXmargins, 0);
            llDesktops.getChildAt(i).setLayoutParams(params);
        }
    }

    private View.OnClickListener onConfigLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            settingsDialog = new SettingsDialog(MainActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            settingsDialog.show();
            // Opens the dialog on the frame currently shown, passing that frame's number and its
            // layout value.
            settingsDialog.initView(layoutManager.getCurrentFrameNum(), layoutManager.getCurrentFrameLayout().getVal());
        }
    };

    private View.OnClickListener onStreamClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts only when connected and not saving, and each click flips between starting and
            // stopping the recording.
            if (!demo && !isSavingStream) {
                if (isReadingStream)

                    stopSaveStream();
                else
                    startSaveStream();
            }

        }
    };

    private void startSaveStream() {
        aimConnector.getDataStream().startSave(this);
        // Stored so saveStreamToFile can name the output file; stopSaveStream resets it to 0 only
        // after the file is written.
        startStreamTime = System.currentTimeMillis();
        isReadingStream = true;
        btnSaveStream.setImageResource(R.drawable.ic_recording);
    }

    private void stopSaveStream() {
        aimConnector.getDataStream().stopSave();
        isReadingStream = false;
        btnSaveStream.setImageResource(R.drawable.ic_record);
        try {
            // If writing the file throws, Realm is closed but its file keeps the recorded rows, and
            // the user is told that the log was not saved.
            saveStreamToFile();
        } catch (Exception e) {
            if (realm != null) realm.close();
            realm = null;
            isSavingStream = false;
            Toast.makeText(this, R.string.stream_save_failed, Toast.LENGTH_LONG).show();
        }
        startStreamTime = 0;
    }

    /**
     * Handles calls from the layout manager to change the layout on
     * parts of the screen AKA desktops.
     *
     * @param frame          number of frame
     * @param newLayoutSetup new setup for frame
     */
    @Override
    public void onLayoutSelectionResult(int frame, int newLayoutSetup) {
        // Applies the new layout to the frame first, then persists the configuration so the choice
        // survives a restart.
        layoutManager.onLayoutChange(frame, newLayoutSetup);
        userLayoutConfig.flushConfig(this);
    }

    @Override
    protected void onDestroy() {
        if (!demo) {

            // Ends any running recording so its rows reach the file before the data stream is
            // stopped below.
            if (isReadingStream) {
                isReadingStream = false;
                stopSaveStream();
            }
            aimConnector.getDataStream().stopDataStream();
            // Detaching the listener stops channel updates from reaching this activity's handler
            // after it is destroyed.
            aimConnector.getChannelManager().setListener(null);
            msgHandler = null;
            userLayoutConfig.flushConfig(this);
            userLayoutConfig = null;
        }
        // onDestroy runs on the UI thread, so runOnUiThread executes this Runnable immediately
        // rather than queuing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Wait until any pending stream save has finished
                while (isSavingStream) {

                }
                MainActivity.super.onDestroy();
            }
        });
    }


    @Override
    public void onSaveSettingsClick() {
        layoutManager.refresh();
    }

    @Override
    public void onDisconnectClick() {
        // Clears the connector's data and relaunches the app's own launch activity. System.exit
        // then ends the current process.
        aimConnector.clearData(this);
        Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(i);
        System.exit(0);
    }

    public void saveStreamToFile() throws Exception {
        isReadingStream = false;
        // A recording started at 14:05:09 gives a file name ending in _140509, placed in the
        // external storage root.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String root = Environment.getExternalStorageDirectory().toString();
        File streamFile = new File(root, "EMULog_" + sdf.format(new Date(startStreamTime)));
        // Kept in the field so the catch block in stopSaveStream can close it if writing fails.
        realm = Realm.getInstance(this);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(streamFile));
        RealmResults<StreamRow> streams = realm.allObjects(StreamRow.class);

        try {
            // Each stored row's bytes are written back-to-back, in the order allObjects returns
            // them, with no separator added.
            for (int j = 0; j < streams.size(); j++)
                bos.write(streams.get(j).getStreamRow());

            bos.flush();
        } finally {
            bos.close();
        }
        endSaving();
    }

    /**
     * Closes the instance before deleting its file, then releases the save flag that the record
     * button and onDestroy check.
     */
    private void endSaving() {
        realm.close();
        realm = null;
        Realm.deleteRealmFile(this);
        isSavingStream = false;
    }


    /**
     * Background task tied to a recording. onPreExecute builds a header string from the start time
     * and streamIDs, and the loop runs while isReadingStream stays true.
     */
    class SaveStream extends AsyncTask<Void, Integer, Void> {

        List<ChannelData> channelList;
        StringBuffer buffer;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startStreamTime = System.currentTimeMillis();
            // With start time 1000 and ids 3 and 7, the header becomes "1000:3:7".
            streamHeader = String.valueOf(startStreamTime);
            channelList = new ArrayList<>();
            for (Integer id : streamIDs) {
                channelList.add(channelManager.getChannelDataById(id));
                streamHeader += ":" + id;
            }

        }


        @Override
        protected Void doInBackground(Void... v) {
            // Runs until isReadingStream is cleared by stopSaveStream or onPostExecute. At most
            // once per second, judged by lastSave, it starts a fresh buffer.
            while (isReadingStream) {
                if (lastSave + 1000 < System.currentTimeMillis()) {
                    lastSave = System.currentTimeMillis();
                    buffer = new StringBuffer();
                    for (int i = 0; i < channelList.size() - 1; i++) {

                    }
                }

            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (!isSavingStream && isReadingStream) {
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the UI thread and clears the recording flag once the
            // background loop returns.
            isReadingStream = false;
        }
    }

    /**
     * Created without a Looper argument, so the handler is bound to the main thread that builds
     * the activity. msg.what indexes channelDatas, and arg1 and arg2 are passed to that channel's
     * update. An index at or past the array length (for example 5 with 4 channels) or a null slot
     * is ignored.
     */
    private Handler channelUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what < channelDatas.length) {
                ChannelData cd = channelDatas[msg.what];
                if (cd != null)
                    cd.update(msg.arg1, msg.arg2);
            }
        }
    };
}
