/*
 * Manages six swipeable desktop frames in a ViewPager, each filled with gauge widgets built from
 * the user configuration. The constructor stores the config, pager and button bars in static
 * fields, which the static FrameFragment and the static helpers read, so a manager must exist
 * before any frame fragment is created. activeFrame is the shared cursor: swipes and the
 * navigation and desktop buttons move it, and it selects the frame that gauge edits and layout
 * queries act on. Config changes go through refresh, which rebuilds every frame from the stored
 * config.
 */
package pl.peltalio.emudash;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.peltalio.UserConfig;
import pl.peltalio.channels.ChannelData;
import pl.peltalio.ui.DesktopNumberView;
import pl.peltalio.ui.dialogs.InputDialog;
import pl.peltalio.ui.gagues.AxisDisplayViewBig;
import pl.peltalio.ui.gagues.AxisDisplayViewSmall;
import pl.peltalio.ui.gagues.EmptyDisplayView;
import pl.peltalio.ui.gagues.GagueUI;
import pl.peltalio.ui.gagues.RoundDisplayViewBig;
import pl.peltalio.ui.gagues.RoundDisplayViewSmall;
import pl.peltalio.ui.gagues.TextDisplayView;

/**
 * Class that implements desktop layout managment, including view layout alteration, desktop change and gague management.
 */
public class GridLayoutManager implements View.OnClickListener
{
    static int activeFrame = 0; /* decides which frame is on top at the moment. Valid index for UITable - 0 to 5 */

    /**
     * Static, so every manager and fragment share the config passed to the most recent constructor
     * call.
     */
    static UserConfig userConfig;

    static FrameViewPagerAdapter frameViewPagerAdapter;

    static LinearLayout desktops;

    static TextView desktopName;

    /*  layout list that stores inflate-able layout ids  */
    final static int[] FRAMES_LAY = { R.layout.frame1, R.layout.frame2, R.layout.frame3, R.layout.frame4, R.layout.frame5, R.layout.frame6 };

    /*  table of ids used to populate frame layouts usage: FrameView = findViewById(SLOT_LIST[index])   */
    final static int[] SLOT_LIST = {R.id.slot1, R.id.slot2, R.id.slot3, R.id.slot4, R.id.slot5, R.id.slot6 };

    /*  table of gague widgets for regular request processing and creation                                               */
    static GagueUI[][] uiTable;

    static ViewPager viewPager;

    static Context context;

    BaseActivity baseActivity;

    LayoutInflater layoutInflater;

    RelativeLayout bottomBar;

    DesktopNumberView[] desktopNumberViews;


    /**
     * Sets up the frame pager, the desktop name label and the navigation buttons.
     */
    public GridLayoutManager(BaseActivity baseActivity, UserConfig userrConfig, RelativeLayout bottomBar, LinearLayout desktops, Context appContext, ViewPager frameViewPager)
    {
        this.baseActivity = baseActivity;
        // Assigning static fields through this writes the shared copies and replaces whatever an
        // earlier manager stored.
        this.userConfig = userrConfig;
        this.bottomBar = bottomBar;
        this.desktops = desktops;

        this.context = appContext;
        this.viewPager = frameViewPager;


        // TODO: error check in case user cofig comes empty

        layoutInflater = baseActivity.getLayoutInflater();
        frameViewPagerAdapter = new FrameViewPagerAdapter(baseActivity.getSupportFragmentManager());

        // uiTable holds 6 frame layouts of up to 6 gauges each, all null until a frame is inflated.
        uiTable = new GagueUI[FRAMES_LAY.length][SLOT_LIST.length];

        desktopNumberViews = new DesktopNumberView[FRAMES_LAY.length];

        // The pager asks this adapter for one FrameFragment per desktop index from 0 to 5.
        viewPager.setAdapter(frameViewPagerAdapter);

        desktopName = (TextView) bottomBar.findViewById(R.id.desktopName);
        desktopName.setTypeface(Typeface.createFromAsset(this.context.getAssets(), "fonts/LCDML___.TTF"));
        // Highlights the button for the current activeFrame, which keeps its value from any
        // earlier manager because it is static.
        refreshDestkopName();
        // Only the previous and next buttons are wired here; onClick also handles the six desktop
        // buttons when they are given this listener.
        bottomBar.findViewById(R.id.btnNaviNext).setOnClickListener(this);
        bottomBar.findViewById(R.id.btnNaviPrev).setOnClickListener(this);


         viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps activeFrame in step with swipes, so the label and gauge edits follow the
                // visible page.
                activeFrame = position;
                refreshDestkopName();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     *  Listener function that processes clicks from digit button bar
     */
    @Override
    public void onClick(View v)
    {

        // Desktop buttons jump straight to an index, while previous and next step by one and clamp
        // to 0 to 5. For example, pressing next on index 5 leaves it at 5, and an unknown id
        // leaves activeFrame unchanged.
        switch(v.getId())
        {
            case R.id.btnDesktop1:
                activeFrame = 0;
                break;
            case R.id.btnDesktop2:
                activeFrame = 1;
                break;
            case R.id.btnDesktop3:
                activeFrame = 2;
                break;
            case R.id.btnDesktop4:
                activeFrame = 3;
                break;
            case R.id.btnDesktop5:
                activeFrame = 4;
                break;
            case R.id.btnDesktop6:
                activeFrame = 5;
                break;
            case R.id.btnNaviPrev:
                if(activeFrame >0)
                    activeFrame--;
                break;
            case R.id.btnNaviNext:
                if(activeFrame<5)
                    activeFrame++;
                break;
            default:
                break;
        }
        // Moves the pager; when the page actually changes, onPageSelected fires and redraws the
        // label.
        viewPager.setCurrentItem(activeFrame);

    }

    /**
     * Resets every child of the desktops bar to black with grey text, then paints the child at
     * activeFrame with the accent drawable and white text. Every child must be a Button, and the
     * bar needs at least activeFrame + 1 children. Accent number 0 picks blue and any other number
     * picks orange.
     */
    private static void refreshDestkopName()
    {
        desktopName.setText("DESKTOP "+(activeFrame+1));
        for(int i=0;i<(desktops.getChildCount());i++)
        {
            ((Button) desktops.getChildAt(i)).setBackgroundColor(Color.parseColor("black"));
            ((Button) desktops.getChildAt(i)).setTextColor(Color.parseColor("#676767"));
        }
        if(UserConfig.getAccentColorNum(context)==0)
            desktops.getChildAt(activeFrame).setBackgroundResource(R.drawable.button_desktop_blue_active);
        else
            desktops.getChildAt(activeFrame).setBackgroundResource(R.drawable.button_desktop_orange_active);

        ((Button) desktops.getChildAt(activeFrame)).setTextColor(Color.parseColor("white"));

    }

    public int getCurrentFrameNum()
    {
        return activeFrame;
    }

    public UserConfig.LayoutSetup getCurrentFrameLayout()
    {
        return userConfig.getLayoutSetup(activeFrame);
    }

    /**
     * Stores layout number layout for frame num, then rebuilds the pages so that frame is inflated
     * again with its new slot arrangement.
     */
    public void onLayoutChange(int num, int layout)
    {
        userConfig.setLayoutSetup(num, UserConfig.LayoutSetup.fromInt(layout));
        refresh();
    }

    /**
     * Main function - rebuilds the desktop frames by resetting the pager adapter and restoring the active frame.
     */
    public static void refresh()
    {
        // FragmentStatePagerAdapter by default reports every page as unchanged, so notifying alone
        // would keep the old fragments. Setting the adapter again drops them and fetches fresh
        // ones from getItem. It also resets the pager to page 0, which is why the active frame is
        // restored right after.
        frameViewPagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(frameViewPagerAdapter);
        viewPager.setCurrentItem(activeFrame);
        refreshDestkopName();
    }

    /**
     * Stand alone functions for update and acceess from user config.
     * Helpful in case of bulk edits or methods are getting called from static context.
     */
    private static UserConfig.GagueType getSlotType(int layoutNum, int slotNum)
    {
        return userConfig.getSlotGagueType(layoutNum,slotNum);
    }
    private static int getSlotChannel(int layoutNum, int slotNum)
    {
        return userConfig.getSlotGagueChannel(layoutNum,slotNum);
    }
    private static float getSlotAlert(int layoutNum, int slotNum)
    {
        return userConfig.getSlotGagueAlert(layoutNum,slotNum);
    }
    private static float getSlotMax(int layoutNum, int slotNum)
    {
        return userConfig.getSlotGagueMax(layoutNum,slotNum);
    }
    /**
     * These setters write straight to the shared config and redraw nothing, so callers refresh
     * when the change must show.
     */
    private static void setSlotType(int layoutNum, int slotNum, UserConfig.GagueType type)
    {
        userConfig.setSlotGagueType(layoutNum,slotNum,type);
    }
    private static void setSlotChannel(int layoutNum, int slotNum, int channel)
    {
        userConfig.setSlotGagueChannel(layoutNum,slotNum,channel);
    }
    private static void setSlotAlert(int layoutNum, int slotNum, float alert)
    {
        userConfig.setSlotGagueAlert(layoutNum,slotNum,alert);
    }
    private static void setSlotMax(int layoutNum, int slotNum, float max)
    {
        userConfig.setSlotGagueMax(layoutNum,slotNum,max);
    }

    /**
     *  Adapter DI class that propvides frame fragments to FragmentStateAdapter
     */
    class   FrameViewPagerAdapter extends   FragmentStatePagerAdapter
    {
        public FrameViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public  Fragment getItem(int position) {
            // Each page gets a new fragment holding the layout id for its index and the index as
            // frame number; for example, page 2 gets R.layout.frame3 and number 2.
            return new FrameFragment().newInstance(FRAMES_LAY[position],position);
        }

        @Override
        public int getCount() {
            return FRAMES_LAY.length;
        }
    }


    /**
     *  View fragment for ViewPager
     */
    public static class FrameFragment extends Fragment implements View.OnLongClickListener
    {
        public static String ARG_LAY = "LAY";
        public static String ARG_NUM= "NUM";

        int layout;
        int num;

        public FrameFragment()
        {

        }

        /**
         * Builds a separate fragment and puts layout and number in its arguments bundle, which the
         * fragment manager restores when it recreates the fragment; the receiver itself is left
         * untouched.
         */
        public FrameFragment newInstance(int layout, int number)
        {
            FrameFragment frameFragment = new FrameFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(ARG_LAY, layout);
            bundle.putInt(ARG_NUM, number);
            frameFragment.setArguments(bundle);
            return frameFragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
        {
            View view;
            // Without arguments the fragment falls back to a bare FrameLayout, and num keeps its
            // default of 0, so frame 0's configuration is loaded into it.
            if(getArguments()!= null)
                {
                this.layout = getArguments().getInt(ARG_LAY);
                this.num = getArguments().getInt(ARG_NUM);

                view = inflater.inflate(this.layout, container,false);
                }
            else
            {
                view = new FrameLayout(context);
            }
            initFrame(view, inflater);
            return view;
        }

        private void initFrame (View view,LayoutInflater layoutInflater)
        {
            // Adds the configured slot arrangement into the frame view, which must be a
            // FrameLayout, then creates one gauge per slot. The setup's slot count must not exceed
            // six, and its layout must contain the matching slot ids from SLOT_LIST.
            UserConfig.LayoutSetup layoutSetup = userConfig.getLayoutSetup(num);
            ((FrameLayout) view).addView(layoutInflater.inflate(layoutSetup.getLayoutId(),null));

            int count = layoutSetup.getSlotsCount();
                for (int i=0; i< count; i++)
                {
                    /* gage parameters extracted from user config */
                    final UserConfig.GagueType type = getSlotType(num,i);
                    // Type, alert, max and channel are stored per frame and slot, while size comes
                    // from the layout setup, so a slot switches between small and big variants
                    // when the layout changes.
                    final UserConfig.SlotSize size = layoutSetup.getSlotSize(i);
                    final float alert = getSlotAlert(num,i);
                    final float max = getSlotMax(num,i);

                    GagueUI ui = createDisplay(type,size);
                    ui.setSlotNum(i);
                    ui.setGagueType(type);
                    ui.setGagueAlert(alert);
                    ui.setGagueMax(max);
                    ui.setOnTouchListener(null); // remove default onTouch
                    // A long press on any gauge opens the settings dialog for its slot.
                    ui.setOnLongClickListener(this);


                    final int slotChannel = getSlotChannel(num,i);
                    // A negative channel marks a slot with no data source, so nothing is attached.
                    if(slotChannel > -1)
                        ui.attachToDataChannel(slotChannel);

                    uiTable[num][i] = ui; /* add widget to UiTable */
                    ((FrameLayout) view.findViewById(SLOT_LIST[i])).addView(ui);
                }

            }

        /**
         * Applies an edit to a slot of the frame currently shown (activeFrame, not this fragment's
         * num), storing all four settings in the config first. If the gauge has no channel data
         * yet, it is attached in place and the pages are not rebuilt. Otherwise a different
         * channel id, say 3 changed to 7, causes detach and then attach, and refresh then
         * recreates every gauge from the stored config, which picks up the new type, alert and
         * max.
         */
        public void onGagueChange(int slot, UserConfig.GagueType gagueType, int channel, float alert, float max)
        {
            GagueUI ui = uiTable[activeFrame][slot];

            setSlotChannel(activeFrame,slot,channel);
            setSlotType(activeFrame,slot,gagueType);
            setSlotAlert(activeFrame,slot,alert);
            setSlotMax(activeFrame,slot,max);

            ChannelData chData = ui.getChannelData();

            if(chData == null)
            {
                ui.attachToDataChannel(channel);
            }
            else
            {
                if(chData.getDescription().getChannelID()!= channel)
                {
                    ui.detachFromDataChannel();
                    ui.attachToDataChannel(channel);
                }
                refresh();
            }
        }

        /**
         * Maps type and size to a widget: SMALL picks the small round and axis variants and any
         * other size picks the big ones, while the empty and text views serve both. An unmatched
         * type yields an empty view, so a non-null type never gives null.
         */
        private GagueUI createDisplay(UserConfig.GagueType type, UserConfig.SlotSize size) {

            GagueUI ui = null;
            if (size == UserConfig.SlotSize.SMALL)
                switch (type) {
                    case EMPTY:
                        ui = new EmptyDisplayView(context);
                        break;
                    case TEXTDISPLAY:
                        ui = new TextDisplayView(context);
                        break;
                    case CLOCK:
                        ui = new RoundDisplayViewSmall(context);
                        break;
                    case CHART:
                        ui = new AxisDisplayViewSmall(context);
                        break;
                    default:
                        ui = new EmptyDisplayView(context);
                }
            else
            {
                switch (type)
                {
                    case EMPTY:
                        ui = new EmptyDisplayView(context);
                        break;
                    case TEXTDISPLAY:
                        ui = new TextDisplayView(context);
                        break;
                    case CLOCK:
                        ui = new RoundDisplayViewBig(context);
                        break;
                    case CHART:
                        ui = new AxisDisplayViewBig(context);
                        break;
                    default:
                        ui = new EmptyDisplayView(context);
                }
            }
            return ui;
        }

        @Override
        public boolean onLongClick(View v) {

            // The cast holds because this listener is set only on gauge views in initFrame.
            GagueUI ui = (GagueUI) v;

            InputDialog inputDialog = new InputDialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen );
            inputDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            inputDialog.show();
            // The dialog is shown first and then filled with the slot's stored channel and the
            // gauge's current settings, with this fragment passed along as the callback.
            inputDialog.init(getSlotChannel(activeFrame, ui.getSlotNum()),
                    ui.getSlotNum(), ui.getGagueAlert(),
                    ui.getGagueMax(),
                    this, ui.getGagueType());

            // Returning true consumes the long press, so no ordinary click follows.
            return true;
        }


    }

}
