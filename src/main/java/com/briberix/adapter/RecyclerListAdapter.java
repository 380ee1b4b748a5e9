/*
 * Backs a RecyclerView of camera tool buttons whose order the user can rearrange and which is kept
 * in SharedPreferences. The constructor loads the saved key order, or the built-in default when
 * none is stored. onBindViewHolder turns each key into a label, icon and text colour read from
 * StatusManager and CameraManager. The click handler set in onCreateViewHolder flips the matching
 * StatusManager flag, calls the FeatureToolsClickListener and redraws every row. Drag moves arrive
 * through onItemMove, which reorders the list and rewrites the stored order. The StatusManager
 * flags are the shared state: clicks write them and binding reads them, so the redraw after each
 * click keeps the icons in step.
 */
package com.briberix.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.config.CameraConfig;
import com.briberix.manager.CameraManager;
import com.briberix.manager.GlobalContext;
import com.briberix.manager.StatusManager;
import com.briberix.util.helper.ItemTouchHelperAdapter;
import com.briberix.util.helper.ItemTouchHelperViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * These strings are both what onBindViewHolder matches against and what onItemMove writes to
     * SharedPreferences. Changing a value makes an order saved earlier hold a key that no branch
     * matches, so that row is drawn with transparent text and no icon.
     */
    private static final String CLOCK_KEY = "time_clock";
    private static final String LINE_KEY = "reference_line";
    private static final String BRIBERIX_ZOOM = "briberix_zoom";
    private static final String AF_MF = "af_mf";
    private static final String FOCUS_KEY = "focus";
    private static final String LV_KEY = "view_finder";
    private static final String METERING_KEY = "metering";
    private static final String BRACKET_KEY = "bracket";
    private static final String FOCUS_STACK_KEY = "focus_stack";
    private static final String WHITE_BALANCE_KEY = "white_balance";
    private static final String IMAGE_QUALITY_KEY = "image_quality";
    private static final String VIDEO_KEY = "video";

    /**
     * Default order of the twelve tools, used only when no saved order exists. Its position in
     * this array becomes the row position on first launch.
     */
    private static final String [] keys = new String[]{
            CLOCK_KEY, LINE_KEY, BRIBERIX_ZOOM, AF_MF, FOCUS_KEY, LV_KEY, METERING_KEY, BRACKET_KEY
            , FOCUS_STACK_KEY, WHITE_BALANCE_KEY, IMAGE_QUALITY_KEY, VIDEO_KEY};

    /**
     * Row model: one key string per row, in display order. It may hold an empty string when a
     * saved index is missing, and such a row is still counted by getItemCount.
     */
    private final List<String> mItems = new ArrayList<>();
    /**
     * Stays null until setOnToolsClickListener is called. Every click branch checks for null, so
     * the StatusManager flags still toggle and the rows still redraw when no listener is set.
     */
    private FeatureToolsClickListener mToolsClickListener;

    public void setOnToolsClickListener(FeatureToolsClickListener listener) {
        mToolsClickListener = listener;
    }

    /**
     * One callback per tool row. Each is called after the click handler has already flipped the
     * matching StatusManager flag, so an implementer reading that flag sees the new state.
     */
    public interface FeatureToolsClickListener {
        void onTimeLapseClicked();
        void onReferenceLineClicked();
        void onBriberixZoomClicked();
        void onChangeAFClicked();
        void onManualFocusClicked();
        void onLiveViewClicked();
        void onMeteringClicked();
        void onBracketingClicked();
        void onFocusStackClicked();
        void onWhiteBalanceClicked();
        void onImageQualityClicked();
        void onRecordClicked();
    }

    /**
     * Used for the preference file and for resolving colours, both in the constructor and later in
     * onItemMove and colorWithResId.
     */
    private Context mContext;

    /**
     * Reads the saved order from the "TOOL_BUTTON_ORDER" file: a count under "tool_size_gen2" and
     * one key per index under "tool_0", "tool_1" and so on. For example, a stored count of 3 reads
     * tool_0 to tool_2. A missing index reads as "" because of the default argument.
     */
    public RecyclerListAdapter(Context context) {
        mContext = context;
        SharedPreferences sp = mContext.getSharedPreferences("TOOL_BUTTON_ORDER", Context.MODE_PRIVATE);
        int size = sp.getInt("tool_size_gen2", 0);
        // A count of 0 covers both a file that was never written and one that is absent. In either
        // case the twelve default keys are used in array order.
        if (size != 0) {
            for (int i = 0; i < size; i++) {
                mItems.add(sp.getString("tool_" + i, ""));
            }
        } else {
            sp.edit().clear();
            for (String item : keys) {
                mItems.add(item);
            }
        }
    }

    /**
     * Inflates one tool_list_item per row and attaches the whole click logic to the row view. The
     * row is identified on click by its current label text, not by its adapter position.
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tool_list_item, parent, false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label is compared case-insensitively with localized strings from
                // GlobalContext. The match therefore depends on onBindViewHolder having set
                // exactly one of those strings on this TextView.
                TextView tv = (TextView) view.findViewById(R.id.custom_icon_text);
                if (tv.getText().toString().equalsIgnoreCase(GlobalContext.getInstance()
                        .getString(R.string.main_time_clock))) {
                    // Each tool follows the same pattern: a row that is not enabled ignores the
                    // click entirely. An enabled row inverts its Opened flag, then notifies the
                    // listener.
                    if (StatusManager.getInstance().isTimeLapseEnable) {
                        if (StatusManager.getInstance().isTimeLapseOpened) {
                            StatusManager.getInstance().isTimeLapseOpened = false;
                        } else {
                            StatusManager.getInstance().isTimeLapseOpened = true;
                        }
                        if (mToolsClickListener != null) {
                            mToolsClickListener.onTimeLapseClicked();
                        }
                    }
                } else if (tv.getText().toString().equalsIgnoreCase(GlobalContext.getInstance()
                        .getString(R.string.main_briberix_zoom))) {
                    if (StatusManager.getInstance().isBriberixZoomEnable) {
                        if (StatusManager.getInstance().isBriberixZoomOpened) {
                            StatusManager.getInstance().isBriberixZoomOpened = false;
                        } else {
                            StatusManager.getInstance().isBriberixZoomOpened = true;
                        }
                        if (mToolsClickListener != null) {
                            mToolsClickListener.onBriberixZoomClicked();
                        }
                    }
                } else if (tv.getText().toString().equalsIgnoreCase(GlobalContext.getInstance()
                        .getString(R.string.main_time_reference_line))) {
                    // The reference line is gated by CameraManager's isLiveShowStarted rather than
                    // an Enable flag in StatusManager. This matches the dimming rule used when the
                    // row is bound.
                    if (CameraManager.getInstance().isLiveShowStarted) {
                        if (StatusManager.getInstance().isReferenceLineOpened) {
                            StatusManager.getInstance().isReferenceLineOpened = false;
                        } else {
                            StatusManager.getInstance().isReferenceLineOpened = true;
                        }
                        if (mToolsClickListener != null) {
                            mToolsClickListener.onReferenceLineClicked();
                        }
                    }
                } else if (tv.getText().toString().equalsIgnoreCase(GlobalContext.getInstance()
                        .getString(R.string.more_focus_mode))) {
                    // Two gates must both pass here: either isSupportMoreFunctionCamera or
                    // isFujiCamera(), and then isChangeAFEnable.
                    if (StatusManager.getInstance().isSupportMoreFunctionCamera || CameraManager
                            .getInstance().isFujiCamera()) {
                        if (StatusManager.getInstance().isChangeAFEnable) {
                            if (StatusManager.getInstance().isAFOpened) {
                                StatusManager.getInstance().isAFOpened = false;
                            } else {
                                StatusManager.getInstance().isAFOpened = true;
                            }
                            if (mToolsClickListener != null) {
                                mToolsClickListener.onChangeAFClicked();
                            }
                        }
                    }
                } else if (tv.getText().toString().equalsIgnoreCase(GlobalContext.getInstance()
                        .getString(R.string.main_viewfinder_close)) || tv.getText().toString()
                        .equalsIgnoreCase(GlobalContext.getInstance()
                                .getString(R.string.main_viewfinder_open))) {
                    if (StatusManager.getInstance().isLiveViewEnable) {
                        if (StatusManager.getInstance().isLiveViewOpened) {
                            StatusManager.getInstance().isLiveViewOpened = false;
                        } else {
                            StatusManager.getInstance().isLiveViewOpened = true;
                        }
                        if (mToolsClickListener != null) {
                            mToolsClickListener.onLiveViewClicked();
                        }
                    }
                } else if (tv.getText().toString().equalsIgnoreCase(GlobalContext.getInstance()
                        .getString(R.string.main_focus))) {
                    // Three separate routes can toggle manual focus. The first is a specific
                    // camera model string from the config, which is checked for null first. The
                    // second is live show with a camera type other than the one excluded. The
                    // third, a separate if rather than else, is live show plus
                    // isSupportMoreFunctionCamera for that excluded type.
                    if (CameraManager.getInstance().getCameraConfig() != null && CameraManager.getInstance().getCameraConfig().getCameraModel()
                            .equalsIgnoreCase("Canon EOS R5")){
                        if (StatusManager.getInstance().isManualFocusOpened) {
                            StatusManager.getInstance().isManualFocusOpened = false;
                        } else {
                            StatusManager.getInstance().isManualFocusOpened = true;
                        }
                        if (mToolsClickListener != null) {
                            mToolsClickListener.onManualFocusClicked();
                        }
                    } else
                        if (CameraManager.getInstance().isLiveShowStarted && CameraManager.getInstance().getCameraType() != CameraManager.CameraType.Sony) {
                        if (StatusManager.getInstance().isManualFocusOpened) {
                            StatusManager.getInstance().isManualFocusOpened = false;
                        } else {
                            StatusManager.getInstance().isManualFocusOpened = true;
                        }
                        if (mToolsClickListener != null) {
                            mToolsClickListener.onManualFocusClicked();
                        }
                    }
                    // This block is evaluated even when one of the branches above already toggled
                    // the flag. Its conditions alone decide whether it runs.
                    if (CameraManager.getInstance().isLiveShowStarted && StatusManager
                            .getInstance().isSupportMoreFunctionCamera && CameraManager
                            .getInstance().getCameraType() == CameraManager.CameraType.Sony) {
                        if (StatusManager.getInstance().isManualFocusOpened) {
                            StatusManager.getInstance().isManualFocusOpened = false;
                        } else {
                            StatusManager.getInstance().isManualFocusOpened = true;
                        }
                        if (mToolsClickListener != null) {
                            mToolsClickListener.onManualFocusClicked();
                        }
                    }
                } else if (tv.getText().toString().equalsIgnoreCase(GlobalContext.getInstance()
                        .getString(R.string.main_photometry))) {
                    if (StatusManager.getInstance().isMeteringEnable) {
                        if (StatusManager.getInstance().isMeteringOpened) {
                            StatusManager.getInstance().isMeteringOpened = false;
                        } else {
                            StatusManager.getInstance().isMeteringOpened = true;
                        }
                        if (mToolsClickListener != null) {
                            mToolsClickListener.onMeteringClicked();
                        }
                    }
                } else if (tv.getText().toString().equalsIgnoreCase(GlobalContext.getInstance()
                        .getString(R.string.main_bracket))) {
                    if (StatusManager.getInstance().isBracketEnable) {
                        if (StatusManager.getInstance().isBracketOpened) {
                            StatusManager.getInstance().isBracketOpened = false;
                        } else {
                            StatusManager.getInstance().isBracketOpened = true;
                        }
                        if (mToolsClickListener != null) {
                            mToolsClickListener.onBracketingClicked();
                        }
                    }
                } else if (tv.getText().toString().equalsIgnoreCase(GlobalContext.getInstance()
                        .getString(R.string.main_focus_stack))) {
                    // Focus stacking splits by camera type the same way manual focus does. For the
                    // one type, isSupportMoreFunctionCamera is required as well as
                    // isFocusStackEnable. The two conditions cannot both hold, so at most one
                    // toggle happens.
                    if (StatusManager.getInstance().isFocusStackEnable && CameraManager
                            .getInstance().getCameraType() != CameraManager.CameraType.Sony) {
                        if (StatusManager.getInstance().isFocusStackOpened) {
                            StatusManager.getInstance().isFocusStackOpened = false;
                        } else {
                            StatusManager.getInstance().isFocusStackOpened = true;
                        }
                        if (mToolsClickListener != null) {
                            mToolsClickListener.onFocusStackClicked();
                        }
                    }
                    if (StatusManager.getInstance().isFocusStackEnable && StatusManager
                            .getInstance().isSupportMoreFunctionCamera && CameraManager
                            .getInstance().getCameraType() == CameraManager.CameraType.Sony) {
                        if (StatusManager.getInstance().isFocusStackOpened) {
                            StatusManager.getInstance().isFocusStackOpened = false;
                        } else {
                            StatusManager.getInstance().isFocusStackOpened = true;
                        }
                        if (mToolsClickListener != null) {
                            mToolsClickListener.onFocusStackClicked();
                        }
                    }
                } else if (tv.getText().toString().equalsIgnoreCase(GlobalContext.getInstance()
                        .getString(R.string.main_white_balance))) {
                    if (StatusManager.getInstance().isWhiteBalanceEnable) {
                        if (StatusManager.getInstance().isWhiteBalanceOpened) {
                            StatusManager.getInstance().isWhiteBalanceOpened = false;
                        } else {
                            StatusManager.getInstance().isWhiteBalanceOpened = true;
                        }
                        if (mToolsClickListener != null) {
                            mToolsClickListener.onWhiteBalanceClicked();
                        }
                    }
                } else if (tv.getText().toString().equalsIgnoreCase(GlobalContext.getInstance()
                        .getString(R.string.main_image_quality))) {
                    if (StatusManager.getInstance().isImageQualityEnable) {
                        if (StatusManager.getInstance().isImageQualityOpened) {
                            StatusManager.getInstance().isImageQualityOpened = false;
                        } else {
                            StatusManager.getInstance().isImageQualityOpened = true;
                        }
                        if (mToolsClickListener != null) {
                            mToolsClickListener.onImageQualityClicked();
                        }
                    }
                } else if (tv.getText().toString().equalsIgnoreCase(GlobalContext.getInstance()
                        .getString(R.string.main_video))) {
                    if (StatusManager.getInstance().isRecordEnable) {
                        if (StatusManager.getInstance().isRecordOpened) {
                            StatusManager.getInstance().isRecordOpened = false;
                        } else {
                            StatusManager.getInstance().isRecordOpened = true;
                        }
                        if (mToolsClickListener != null) {
                            mToolsClickListener.onRecordClicked();
                        }
                    }
                }
                // Rebinds every row so the clicked row's icon and colour show the new flag. It
                // also refreshes rows whose look depends on state another tool may have changed.
                // This runs even when no branch matched or the tool was disabled.
                RecyclerListAdapter.this.notifyDataSetChanged();
            }
        });

        ItemViewHolder ivh = new ItemViewHolder(v);
        // Stops RecyclerView from putting this holder into its pool for reuse at another position.
        // onBindViewHolder only ever lowers the alpha of the image and text and never restores it
        // to 1.
        ivh.setIsRecyclable(false);
        return ivh;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        String key = mItems.get(position);
        int drawableVertical = 0;
        int fontColor = Color.WHITE;
        if (key.equalsIgnoreCase(CLOCK_KEY)) {
            holder.textView.setText(R.string.main_time_clock);
            if (StatusManager.getInstance().isTimeLapseOpened) {
                drawableVertical = R.drawable.tool_timer_selected;
                fontColor = colorWithResId(R.color.clicked_color);
            } else {
                drawableVertical = R.drawable.tool_timer;
            }
            // Disabled rows keep their chosen icon but draw it at half alpha with gray text.
            if (!StatusManager.getInstance().isTimeLapseEnable) {
                holder.imageView.setAlpha(0.5f);
                fontColor = Color.GRAY;
            }
        } else if (key.equalsIgnoreCase(BRIBERIX_ZOOM)) {
            holder.textView.setText(R.string.main_briberix_zoom);
            if (StatusManager.getInstance().isBriberixZoomOpened) {
                // The Briberix zoom row uses the same icon whether opened or not and never takes the
                // clicked colour. Only the disabled state changes how it looks.
                drawableVertical = R.drawable.tool_briberix_zoom;
            } else {
                drawableVertical = R.drawable.tool_briberix_zoom;
            }
            if (!StatusManager.getInstance().isBriberixZoomEnable) {
                holder.imageView.setAlpha(0.5f);
                fontColor = Color.GRAY;
            }
        } else if (key.equalsIgnoreCase(LINE_KEY)) {
            holder.textView.setText(R.string.main_time_reference_line);
            if (StatusManager.getInstance().isReferenceLineOpened) {
                drawableVertical = R.drawable.tool_guides_selected;
                fontColor = colorWithResId(R.color.clicked_color);
            } else {
                drawableVertical = R.drawable.tool_guides;
            }
            // Without live show the normal guides icon is forced and the row is dimmed, even if
            // isReferenceLineOpened is still true.
            if (!CameraManager.getInstance().isLiveShowStarted) {
                drawableVertical = R.drawable.tool_guides;
                holder.imageView.setAlpha(0.5f);
                fontColor = Color.GRAY;
            }
        } else if (key.equalsIgnoreCase(AF_MF)) {
            // Like Briberix zoom, AF/MF shows one icon and label in both states, with no clicked
            // colour.
            if (StatusManager.getInstance().isAFOpened) {
                drawableVertical = R.drawable.tool_af_mf;
                holder.textView.setText(R.string.more_focus_mode);
            } else {
                drawableVertical = R.drawable.tool_af_mf;
                holder.textView.setText(R.string.more_focus_mode);
            }
            // The AF/MF row is dimmed when either isSupportMoreFunctionCamera or isChangeAFEnable
            // is false.
            if (!StatusManager.getInstance().isSupportMoreFunctionCamera || !StatusManager.getInstance().isChangeAFEnable) {
                holder.imageView.setAlpha(0.5f);
                fontColor = Color.GRAY;
            }

        } else if (key.equalsIgnoreCase(FOCUS_KEY)) {
            holder.textView.setText(R.string.main_focus);
            if (StatusManager.getInstance().isManualFocusOpened) {
                drawableVertical = R.drawable.tool_mf_selected;
                fontColor = colorWithResId(R.color.clicked_color);

            } else {
                drawableVertical = R.drawable.tool_mf;
            }
            // For the other camera types the row also needs isSupportMoreFunctionCamera, not only
            // live show.
            if (CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Cannon || CameraManager
                    .getInstance().getCameraType() == CameraManager.CameraType.Nikon) {
                // usable only in live view while the camera is not in manual focus mode
                if (!CameraManager.getInstance().isLiveShowStarted || CameraManager
                        .getInstance().isFocusModeManual()) {
                    drawableVertical = R.drawable.tool_mf;
                    holder.imageView.setAlpha(0.5f);
                    fontColor = Color.GRAY;
                }
            } else {
                if (!CameraManager.getInstance().isLiveShowStarted || !StatusManager.getInstance().isSupportMoreFunctionCamera) {
                    drawableVertical = R.drawable.tool_mf;
                    holder.imageView.setAlpha(0.5f);
                    fontColor = Color.GRAY;
                }
            }
        } else if (key.equalsIgnoreCase(LV_KEY)) {
            // Live view changes its label text, not just its icon, between the open and close
            // strings. The click handler depends on these same two strings.
            if (StatusManager.getInstance().isLiveViewOpened) {
                fontColor = colorWithResId(R.color.clicked_color);
                holder.textView.setText(GlobalContext.getInstance()
                        .getString(R.string.main_viewfinder_open));
                drawableVertical = R.drawable.tool_lv_selected;
            } else {
                holder.textView.setText(GlobalContext.getInstance()
                        .getString(R.string.main_viewfinder_close));
                drawableVertical = R.drawable.tool_lv;
            }
            // Here the disabled state halves the alpha of the text view instead of turning the
            // font gray, so an opened but disabled live view row keeps the clicked colour at half
            // opacity.
            if (!StatusManager.getInstance().isLiveViewEnable) {
                holder.imageView.setAlpha(0.5f);
                holder.textView.setAlpha(0.5f);
            }
        } else if (key.equalsIgnoreCase(METERING_KEY)) {
            holder.textView.setText(R.string.main_photometry);
            // The icon shows the camera's current metering mode, and the Opened flag only chooses
            // between the selected and normal sets. If the config or mode is null, or the mode
            // matches none of the listed strings, the base "a" icon set just before stays.
            CameraConfig config = CameraManager.getInstance().getCameraConfig();
            if (StatusManager.getInstance().isMeteringOpened) {
                drawableVertical = R.drawable.tool_photometry_a_selected;
                if (config != null) {
                    String meteringMode = config.getSelectedMeteringMode();
                    if (meteringMode != null) {
                        // Whole strings are compared case-insensitively, in order. For example,
                        // "spot" while opened gives tool_photometry_b_selected. "Center Spot"
                        // needs its own branch because equalsIgnoreCase never treats it as "Spot".
                        // "Multi Spot", "Average" and one of the listed unknown values all share
                        // the matrix icon.
                        if ( meteringMode.equalsIgnoreCase("Evaluative")) {

                            drawableVertical = R.drawable.tool_photometry_a_selected;


                        } else if (meteringMode.equalsIgnoreCase("Partial")) {
                            drawableVertical = R.drawable.tool_photometry_c_selected;
                        } else if (meteringMode.equalsIgnoreCase("Spot")) {
                            drawableVertical = R.drawable.tool_photometry_b_selected;
                        } else if (meteringMode.equalsIgnoreCase("Center-weighted average")) {
                            drawableVertical = R.drawable.tool_photometry_d_selected;
                        } else if (meteringMode.equalsIgnoreCase("Center Spot")) {
                            drawableVertical = R.drawable.tool_photometry_spot_selected;
                        } else if (meteringMode.equalsIgnoreCase("Multi Spot")) {
                            drawableVertical = R.drawable.tool_photometry_matrix_selected;
                        } else if (meteringMode.equalsIgnoreCase("Center Weighted")) {
                            drawableVertical = R.drawable.tool_photometryc_centerweighted_selected;
                        } else if (meteringMode.equalsIgnoreCase("Unknown value 8010")) {
                            drawableVertical = R.drawable.tool_photometry_part_selected;
                        } else if (meteringMode.equalsIgnoreCase("Average") || meteringMode.equalsIgnoreCase("Unknown value 8001")) {
                            drawableVertical = R.drawable.tool_photometry_matrix_selected;
                        } else if (meteringMode.equalsIgnoreCase("Unknown value 8002")) {
                            drawableVertical = R.drawable.tool_photometry_a_selected;
                        }
                    }
                }
                fontColor = colorWithResId(R.color.clicked_color);
            } else {
                // Mirror of the selected mapping with the normal-state drawables, so both states
                // resolve the same mode to the same shape.
                drawableVertical = R.drawable.tool_photometry_a;
                if (config != null) {
                    String meteringMode = config.getSelectedMeteringMode();
                    if (meteringMode != null) {
                        if (meteringMode.equalsIgnoreCase("Evaluative")) {

                            drawableVertical = R.drawable.tool_photometry_a;


                        } else if (meteringMode.equalsIgnoreCase("Partial")) {
                            drawableVertical = R.drawable.tool_photometry_c;
                        } else if (meteringMode.equalsIgnoreCase("Spot")) {
                            drawableVertical = R.drawable.tool_photometry_b;
                        } else if (meteringMode.equalsIgnoreCase("Center-weighted average")) {
                            drawableVertical = R.drawable.tool_photometry_d;
                        } else if (meteringMode.equalsIgnoreCase("Center Spot")) {
                            drawableVertical = R.drawable.tool_photometry_spot;
                        } else if (meteringMode.equalsIgnoreCase("Multi Spot")) {
                            drawableVertical = R.drawable.tool_photometry_matrix;
                        } else if (meteringMode.equalsIgnoreCase("Center Weighted")) {
                            drawableVertical = R.drawable.tool_photometryc_centerweighted;
                        } else if (meteringMode.equalsIgnoreCase("Unknown value 8010")) {
                            drawableVertical = R.drawable.tool_photometry_part;
                        } else if (meteringMode.equalsIgnoreCase("Average") || meteringMode.equalsIgnoreCase("Unknown value 8001")) {
                            drawableVertical = R.drawable.tool_photometry_matrix;
                        } else if (meteringMode.equalsIgnoreCase("Unknown value 8002")) {
                            drawableVertical = R.drawable.tool_photometry_a;
                        }
                    }
                }
            }
            if (!StatusManager.getInstance().isMeteringEnable) {
                holder.imageView.setAlpha(0.5f);
                fontColor = Color.GRAY;
            }
        } else if (key.equalsIgnoreCase(BRACKET_KEY)) {
            holder.textView.setText(R.string.main_bracket);
            if (StatusManager.getInstance().isBracketOpened) {
                drawableVertical = R.drawable.tool_bracket_selected;
                fontColor = colorWithResId(R.color.clicked_color);
            } else {
                drawableVertical = R.drawable.tool_bracket;
            }
            if (!StatusManager.getInstance().isBracketEnable) {
                holder.imageView.setAlpha(0.5f);
                fontColor = Color.GRAY;
            }
        } else if (key.equalsIgnoreCase(FOCUS_STACK_KEY)) {
            holder.textView.setText(R.string.main_focus_stack);
            if (StatusManager.getInstance().isFocusStackOpened) {
                drawableVertical = R.drawable.tool_focusstacking_selected;
                fontColor = colorWithResId(R.color.clicked_color);
            } else {
                drawableVertical = R.drawable.tool_focusstacking;
            }
            if (CameraManager.getInstance().getCameraType() != CameraManager.CameraType.Sony) {
                if (!StatusManager.getInstance().isFocusStackEnable) {
                    holder.imageView.setAlpha(0.5f);
                    fontColor = Color.GRAY;
                }
            } else {
                if (!StatusManager.getInstance().isFocusStackEnable || !StatusManager.getInstance().isSupportMoreFunctionCamera) {
                    holder.imageView.setAlpha(0.5f);
                    fontColor = Color.GRAY;
                }
            }
        } else if (key.equalsIgnoreCase(WHITE_BALANCE_KEY)) {
            holder.textView.setText(R.string.main_white_balance);
            // Read once up front and used only by the dimming check after the icon has been
            // chosen.
            boolean bWhiteBalanceEnable = StatusManager.getInstance().isWhiteBalanceEnable;
            if (StatusManager.getInstance().isWhiteBalanceOpened) {
                drawableVertical = R.drawable.tool_white_balance_selected;
                CameraConfig config = CameraManager.getInstance().getCameraConfig();
                if (config != null) {
                    String whiteBalance = config.getSelectedWhiteBalance();
                    if (whiteBalance != null) {
                        // Matching uses whole strings, so "Fluorescent: Daylight" reaches the
                        // fluorescent branch further down and never the "Daylight" branch. Plain
                        // "Fluorescent" is tested first. Several aliases share one icon, such as
                        // "Auto" with "Automatic" and "Shade" with "Shadow". An unmatched value
                        // keeps the generic selected white balance icon.
                        if ( whiteBalance.equalsIgnoreCase("Fluorescent") ) {
                            drawableVertical = R.drawable.fluorescent_selected;

                        }  else if (whiteBalance.equalsIgnoreCase("Automatic") || whiteBalance.equalsIgnoreCase("Auto")) {
                            drawableVertical = R.drawable.tool_awb_selected;
                        } else if (whiteBalance.equalsIgnoreCase("Daylight")) {
                            drawableVertical = R.drawable.sun_selected;
                        } else if (whiteBalance.equalsIgnoreCase("Tungsten")) {
                            drawableVertical = R.drawable.tungsten_selected;
                        } else if (whiteBalance.equalsIgnoreCase("Flash")) {
                            drawableVertical = R.drawable.flash_selected;
                        } else if (whiteBalance.equalsIgnoreCase("Cloudy")) {
                            drawableVertical = R.drawable.cloudy_selected;
                        } else if (whiteBalance.equalsIgnoreCase("Shade") || whiteBalance
                                .equalsIgnoreCase("Shadow")) {
                            drawableVertical = R.drawable.shade_selected;
                        } else if (whiteBalance.equalsIgnoreCase("Color Temperature")) {
                            drawableVertical = R.drawable.colortemp_selected;
                        } else if (whiteBalance.equalsIgnoreCase("Manual") || whiteBalance
                                .equalsIgnoreCase("Preset")) {
                            drawableVertical = R.drawable.pre_selected;
                        } else if (whiteBalance.equalsIgnoreCase("Fluorescent: Warm White") ||
                                whiteBalance.equalsIgnoreCase("Fluorescent: Cold White") || whiteBalance
                                .equalsIgnoreCase("Fluorescent: Day White") || whiteBalance
                                .equalsIgnoreCase("Fluorescent: Daylight")) {
                            drawableVertical = R.drawable.fluorescent_selected;
                        } else if (whiteBalance.equalsIgnoreCase("Choose Color Temperature")) {
                            drawableVertical = R.drawable.colortemp_selected;
                        } else if (whiteBalance.equalsIgnoreCase("Unknown value 8020") ||
                                whiteBalance.equalsIgnoreCase("Unknown value 8021") || whiteBalance
                                .equalsIgnoreCase("Unknown value 8022")) {
                            drawableVertical = R.drawable.pre_selected;
                        }

                    }
                }
                fontColor = colorWithResId(R.color.clicked_color);
            } else {
                // The normal-state chain repeats the selected mapping branch for branch with the
                // _normal drawables. An unmatched or null value keeps tool_white_balance.
                drawableVertical = R.drawable.tool_white_balance;
                CameraConfig config = CameraManager.getInstance().getCameraConfig();
                if (config != null) {
                    String whiteBalance = config.getSelectedWhiteBalance();
                    if (whiteBalance != null) {
                        if ( whiteBalance.equalsIgnoreCase("Fluorescent") ) {
                            drawableVertical = R.drawable.fluorescent_normal;


                        }  else if (whiteBalance.equalsIgnoreCase("Automatic") || whiteBalance.equalsIgnoreCase("Auto")) {
                            drawableVertical = R.drawable.tool_awb;
                        } else if (whiteBalance.equalsIgnoreCase("Daylight")) {
                            drawableVertical = R.drawable.sun_normal;
                        } else if (whiteBalance.equalsIgnoreCase("Tungsten")) {
                            drawableVertical = R.drawable.tungsten_normal;
                        } else if (whiteBalance.equalsIgnoreCase("Flash")) {
                            drawableVertical = R.drawable.flash_normal;
                        } else if (whiteBalance.equalsIgnoreCase("Cloudy")) {
                            drawableVertical = R.drawable.cloudy_normal;
                        } else if (whiteBalance.equalsIgnoreCase("Shade") || whiteBalance
                                .equalsIgnoreCase("Shadow")) {
                            drawableVertical = R.drawable.shade_normal;
                        } else if (whiteBalance.equalsIgnoreCase("Color Temperature")) {
                            drawableVertical = R.drawable.colortemp_normal;
                        } else if (whiteBalance.equalsIgnoreCase("Manual") || whiteBalance
                                .equalsIgnoreCase("Preset")) {
                            drawableVertical = R.drawable.pre_normal;
                        } else if (whiteBalance.equalsIgnoreCase("Fluorescent: Warm White") ||
                                whiteBalance.equalsIgnoreCase("Fluorescent: Cold White") || whiteBalance
                                .equalsIgnoreCase("Fluorescent: Day White") || whiteBalance
                                .equalsIgnoreCase("Fluorescent: Daylight")) {
                            drawableVertical = R.drawable.fluorescent_normal;
                        } else if (whiteBalance.equalsIgnoreCase("Choose Color Temperature")) {
                            drawableVertical = R.drawable.colortemp_normal;
                        } else if (whiteBalance.equalsIgnoreCase("Unknown value 8020") ||
                                whiteBalance.equalsIgnoreCase("Unknown value 8021") || whiteBalance
                                .equalsIgnoreCase("Unknown value 8022")) {
                            drawableVertical = R.drawable.pre_normal;
                        }
                    }
                }
            }
            if (!bWhiteBalanceEnable) {
                holder.imageView.setAlpha(0.5f);
                fontColor = Color.GRAY;
            }
        } else if (key.equalsIgnoreCase(IMAGE_QUALITY_KEY)) {
            holder.textView.setText(R.string.main_image_quality);
            if (StatusManager.getInstance().isImageQualityOpened) {
                drawableVertical = R.drawable.jpg_selected;
                // The selected format is passed through the camera's localizedCameraOption with
                // the "imageQuality" category before matching. The match is therefore made on the
                // localized name.
                CameraConfig config = CameraManager.getInstance().getCameraConfig();
                if (config != null) {
                    String imageQuality = config.getSelectedImageFormat();
                    imageQuality = CameraManager.getInstance().getCamera().localizedCameraOption
                            (imageQuality, "imageQuality");
                    if (imageQuality != null) {
                    // Substring tests on the lowercased name, in an order that matters. "tif" is
                    // tested first, then "+", then "raw", then "jpeg". For example, "RAW + JPEG"
                    // hits the "+" test and shows raw_jpeg_selected before the raw test is
                    // reached. "RAW" alone shows raw_selected.
                    if (imageQuality.toLowerCase().contains("tif")) {
                        drawableVertical = R.drawable.tiff_selected;
                    } else if (imageQuality.toLowerCase().contains("+")) {
                        drawableVertical = R.drawable.raw_jpeg_selected;
                    } else if (imageQuality.toLowerCase().contains("raw")) {
                        drawableVertical = R.drawable.raw_selected;
                    } else if (imageQuality.toLowerCase().contains("jpeg")) {
                        drawableVertical = R.drawable.jpg_selected;
                    }
                    }
                }
                fontColor = colorWithResId(R.color.clicked_color);
            } else {
                // Default when the config is null or nothing matches. A null localized name falls
                // back to jpg_normal here in the opened state but to tiff_normal below.
                drawableVertical = R.drawable.jpg_normal;
                CameraConfig config = CameraManager.getInstance().getCameraConfig();
                if (config != null) {
                    String imageQuality = config.getSelectedImageFormat();
                    imageQuality = CameraManager.getInstance().getCamera().localizedCameraOption
                            (imageQuality, "imageQuality");
                    if (imageQuality != null) {
                        if (imageQuality.toLowerCase().contains("tif")) {
                            drawableVertical = R.drawable.tiff_normal;
                        } else if (imageQuality.toLowerCase().contains("+")) {
                            drawableVertical = R.drawable.raw_jpeg_normal;
                        } else if (imageQuality.toLowerCase().contains("raw")) {
                            drawableVertical = R.drawable.raw_normal;
                        } else if (imageQuality.toLowerCase().contains("jpeg")) {
                            drawableVertical = R.drawable.jpg_normal;
                        }
                    } else {
                        // A null localized name in the normal state shows the TIFF icon. The
                        // default set at the top of the branch is not used in that case.
                        drawableVertical = R.drawable.tiff_normal;
                    }
                }
            }
            if (!StatusManager.getInstance().isImageQualityEnable) {
                holder.imageView.setAlpha(0.5f);
                fontColor = Color.GRAY;
            }
        } else if (key.equalsIgnoreCase(VIDEO_KEY)) {
            holder.textView.setText(R.string.main_video);
            if (StatusManager.getInstance().isRecordOpened) {
                fontColor = colorWithResId(R.color.clicked_color);
                drawableVertical = R.drawable.tool_video_selected;
            } else {
                drawableVertical = R.drawable.tool_video_normal;
            }
            if (!StatusManager.getInstance().isRecordEnable) {
                holder.imageView.setAlpha(0.5f);
                fontColor = Color.GRAY;
            }
        } else {
            // An unrecognised key, including the empty string read for a missing saved index, gets
            // no label, icon 0 and transparent text.
            fontColor = Color.TRANSPARENT;
        }
        holder.imageView.setImageResource(drawableVertical);
        holder.textView.setTextColor(fontColor);
    }

    /**
     * Resolves a colour resource through the stored context's Resources using the int-only
     * getColor overload.
     */
    private int colorWithResId(int resId) {
        return mContext.getResources().getColor(resId);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onItemDismiss(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        String key = mItems.remove(fromPosition);
        mItems.add(toPosition, key);
        notifyItemMoved(fromPosition, toPosition);
        SharedPreferences sp = mContext.getSharedPreferences("TOOL_BUTTON_ORDER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Writes the count followed by every key by index. Keys left at indices beyond a smaller
        // count are never read back, because the constructor loops only up to the stored count.
        editor.putInt("tool_size_gen2", mItems.size());
        for (int i = 0; i < mItems.size(); i++) {
            editor.putString("tool_" + i, mItems.get(i));
        }
        // commit writes synchronously on the calling thread, so the order is on disk before
        // onItemMove returns. This happens once per move step during a drag.
        editor.commit();
    }

    /**
     * Holds the icon and label views that onBindViewHolder sets and the click handler reads back.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public final ImageView imageView;
        public final TextView textView;

        public ItemViewHolder(View v) {
            super(v);
            // Both views are looked up once by id. The click handler finds the same
            // custom_icon_text view by id again from the clicked row.
            imageView = (ImageView) v.findViewById(R.id.custom_icon_image);
            textView = (TextView) v.findViewById(R.id.custom_icon_text);
        }

        /**
         * No highlight is applied when a drag starts, so a dragged row looks the same as the
         * others.
         */
        @Override
        public void onItemSelected() {

        }

        /**
         * Nothing is reset when a drag or swipe ends, since onItemSelected changed nothing.
         */
        @Override
        public void onItemClear() {
        }
    }
}
