/*
 * Supplies icon, title and description rows for a settings list in one of three modes. Mode 1
 * shows a single row whose title and icon can be set from outside. Mode 2 shows five settings
 * rows, and mode 5 shows two rows, the second with a check box. setMode fills the per-mode arrays
 * from resources and points the current arrays at one set. getCount and getView read only the
 * current arrays, so row i draws icon, title and description i.
 */
package com.android.managementmaster.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.managementmaster.R;
import com.android.managementmaster.util.Prefs;
import com.talvirio.guard.CheckBoxView;

public class SettingsListAdapter extends BaseAdapter {
    /**
     * Icon of mode 1's single row, which setDefaultIcon replaces; defaultTitles and defaultDescs
     * hold the matching text.
     */
    private int[] defaultIcons = {R.drawable.filetransfer_headpic_1};
    private String[] currentTitles;
    private int mode;
    private String[] defaultTitles = {""};
    private String[] defaultDescs = {""};
    /**
     * Placeholder values that setMode overwrites with drawable and string resources. The array
     * lengths fix each mode's row count.
     */
    private int[] settingsIcons = {1, 2, 3, 4, 5};
    private String[] settingsTitles = {"", "", "", "", ""};
    private String[] settingsDescs = {"", "", "", "", ""};

    private int[] dirIcons = {1, 2};
    private String[] dirTitles = {"", ""};
    private String[] dirDescs = {"", ""};

    private String[] currentDescs;
    private int[] currentIcons;
    private Context context;

    /**
     * mode is stored here and read by getView for the check box row; setMode itself does not
     * change this field.
     */
    public SettingsListAdapter(Context context, final int mode) {
        this.context = context;
        this.mode = mode;
        setMode(mode);
    }

    public void setMode(int mode) {
        // The arrays of every mode are refilled on each call, not only those of the chosen mode.
        this.defaultDescs[0] = context.getResources().getString(R.string.setting_username_des);
        this.settingsIcons[0] = R.drawable.filetransfer_update;
        this.settingsIcons[1] = R.drawable.filetransfer_about;
        this.settingsIcons[2] = R.drawable.filetransfer_weixin;
        this.settingsIcons[3] = R.drawable.filetransfer_free_share;
        this.settingsIcons[4] = R.drawable.filetransfer_feedback;
        this.settingsTitles[0] = context.getResources().getString(R.string.setting_update);
        this.settingsTitles[1] = context.getResources().getString(R.string.setting_about);
        this.settingsTitles[2] = context.getResources().getString(R.string.setting_share_erwei);
        this.settingsTitles[3] = context.getResources().getString(R.string.setting_share);
        this.settingsTitles[4] = context.getResources().getString(R.string.setting_feedback);
        this.settingsDescs[0] = context.getResources().getString(R.string.setting_update_des);
        this.settingsDescs[1] = context.getResources().getString(R.string.setting_about_des);
        this.settingsDescs[2] = context.getResources().getString(R.string.setting_share_erwei_des);
        this.settingsDescs[3] = context.getResources().getString(R.string.setting_share_des);
        this.settingsDescs[4] = context.getResources().getString(R.string.setting_feedback_des);

        this.dirIcons[0] = R.drawable.filetransfer_feedback;
        this.dirTitles[0] = context.getResources().getString(R.string.filetransferdir);
        this.dirDescs[0] = context.getResources().getString(R.string.filetransferdirdes);
        this.dirIcons[1] = R.drawable.filetransfer_feedback;
        this.dirTitles[1] = context.getResources().getString(R.string.deskwindow);
        this.dirDescs[1] = context.getResources().getString(R.string.deskwindowdes);

        // Any mode other than 1, 2 or 5 leaves the current arrays as they were. On the first call,
        // from the constructor, that means null, and getCount then has nothing to measure.
        switch (mode) {
            case 1:
                currentIcons = defaultIcons;
                currentTitles = defaultTitles;
                currentDescs = defaultDescs;
                break;
            case 2:
                currentIcons = settingsIcons;
                currentTitles = settingsTitles;
                currentDescs = settingsDescs;
                break;
            case 5:
                currentIcons = dirIcons;
                currentTitles = dirTitles;
                currentDescs = dirDescs;
                break;
        }

    }

    @Override
    public int getCount() {
        // The row count follows the icon array: 1, 5 or 2 rows for modes 1, 2 and 5.
        return currentIcons.length;
    }

    @Override
    public Object getItem(int position) {
        // Items are identified only by position, so callers get an Integer back.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder vh;
        // Rows are recycled. A new row is inflated, and its child views cached in a holder tag,
        // only when no old row is offered.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.filetransfer_settings_item, null);
            vh = new ItemViewHolder();
            vh.noteIcon = (ImageView) convertView.findViewById(R.id.filetransfer_settings_noteiv);
            vh.bigText = (TextView) convertView.findViewById(R.id.filetransfer_settings_bigtv);
            vh.smallText = (TextView) convertView.findViewById(R.id.filetransfer_settings_smalltv);
            vh.divider = (LinearLayout) convertView.findViewById(R.id.filetransfer_settings_endline);
            vh.checkBox = (CheckBoxView) convertView.findViewById(R.id.item_check);
            convertView.setTag(vh);
        } else {
            vh = (ItemViewHolder) convertView.getTag();
        }

        // Every field is set on each call, including both branches below, because a recycled row
        // still shows what it had for its last position.
        vh.noteIcon.setBackgroundResource(currentIcons[position]);
        vh.bigText.setText(currentTitles[position]);
        vh.smallText.setText(currentDescs[position]);

        // The divider is hidden only under the last row. Example: in mode 2, rows 0 to 3 show it
        // and row 4 does not.
        if (position == currentIcons.length - 1) {
            vh.divider.setVisibility(View.GONE);
        } else {
            vh.divider.setVisibility(View.VISIBLE);
        }

        // Only the second row of mode 5 shows the check box. It reflects the isShowDesk
        // preference, true when unset, which is the same flag Activity_Main reads to start the
        // floating service.
        if (mode == 5 && position == 1) {
            vh.checkBox.setVisibility(View.VISIBLE);
            vh.checkBox.setChecked(Prefs.getBoolean(context, "isShowDesk", true));
        } else {
            vh.checkBox.setVisibility(View.GONE);
        }

        return convertView;

    }

    class ItemViewHolder {
        ImageView noteIcon;
        TextView bigText;
        TextView smallText;
        LinearLayout divider;
        CheckBoxView checkBox;
    }

    /**
     * Changes only mode 1's row. The list shows the change only once it redraws, since nothing
     * here notifies it.
     */
    public void setDefaultTitle(String title) {
        defaultTitles[0] = title;
    }

    public void setDefaultIcon(int headPic) {
        defaultIcons[0] = headPic;
    }

}
