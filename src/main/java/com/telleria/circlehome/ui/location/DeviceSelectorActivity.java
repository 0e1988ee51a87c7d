/*
 * Shows a bottom-sheet list for choosing which device to locate, then opens MapsActivity for the
 * chosen device. When the adapter is built it takes a single snapshot of the current profile's
 * devices and keeps only those whose getIsGo flag is set. A blank DeviceInfo sits at index 0 to
 * stand for the header row. Position 0 is view type 0, the header showing the select-device text,
 * and every later position is type 1, a device row. Both types inflate the same item layout and
 * differ only in how they are bound and what a click does.
 */
package com.telleria.circlehome.ui.location;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.bottomsheet.BottomSheetListActivity;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.devices.DeviceInfo;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceSelectorActivity extends BottomSheetListActivity {
    private static final String TAG = DeviceSelectorActivity.class.getName();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_bottomsheet;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.rvBottomSheetOptions;
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new DeviceListAdapter();
    }

    private class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.BaseViewHolder> {

        /**
         * Index 0 holds the header entry, so device rows start at index 1 and adapter positions
         * index this list directly.
         */
        List<DeviceInfo> devices;

        public DeviceListAdapter() {
            //first entry is the "Select a Device" header
            CircleProfile currProfile = CircleProfile.getEditableInstance(getApplicationContext());
            AppLog.logDebug(TAG, "currProfile: " + currProfile.getName());

            List<DeviceInfo> d = currProfile.getDeviceList();

            AppLog.logDebug(TAG, "profile's device list: " + currProfile.getDeviceList().toString());

            devices = new ArrayList<>();
            // This entry's contents are never read; the header binding uses only fixed text.
            devices.add(0, new DeviceInfo());

            //add devices in profile to devices list
            for (int i=0; i < d.size(); i++) {
                DeviceInfo temp = d.get(i);
                // Keeps only go devices. For example, a profile with 3 devices of which 2 are go
                // devices gives 3 list entries: the header plus 2 rows.
                if(temp.getIsGo()) { //make sure only adding go devices
                    AppLog.logDebug(TAG, "device d: " + temp.getDisplayName() + " is a go device");
                    devices.add(temp);
                }
            }

            AppLog.logDebug(TAG, "mDeviceList after: " + devices.toString());

        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            // Binding follows the view type, not the raw position; getItemViewType only ever
            // returns 0 or 1, so one of the two cases always applies.
            int type = getItemViewType(position);
            AppLog.logDebug(TAG, "onBindViewHolder type=" + type);
            Context context = getApplicationContext();
            switch(type) {
                case 0: {
                    HeaderViewHolder hvh = (HeaderViewHolder) holder;
                    // The header shares the device row layout, so the icon, separator and
                    // description are hidden, and the label is set to the default typeface and
                    // allowed to wrap.
                    hvh.iconView.setVisibility(View.GONE);
                    hvh.separatorView.setVisibility(View.GONE);
                    hvh.descriptionView.setVisibility(View.GONE);
                    hvh.labelView.setTypeface(Typeface.DEFAULT);
                    hvh.labelView.setText(getString(R.string.selectdevice));
                    hvh.labelView.setSingleLine(false);
                } break;
                case 1: {
                    DeviceViewHolder ovh = (DeviceViewHolder) holder;
                    DeviceInfo cur = devices.get(position);
                    ovh.descriptionView.setVisibility(View.GONE);
                    ovh.iconView.setImageResource(R.drawable.ic_device);

                    int icoColor = ContextCompat.getColor(context, R.color.text_over_light);
                    int icoBgcolor = ContextCompat.getColor(context, R.color.transparent);
                    ovh.iconView.setColorFilter(icoColor);
                    ovh.iconView.setBackgroundColor(icoBgcolor);
                    ovh.labelView.setText(cur.getDisplayName());
                    // Selecting the label is what lets a marquee-configured TextView scroll a long
                    // device name.
                    ovh.labelView.setSelected(true); //for marquee effect
                } break;
            }

        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            AppLog.logDebug(TAG, "onCreateViewHolder viewType: " + viewType);
            LayoutInflater li = (LayoutInflater)
                    getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            BaseViewHolder vh = null;
            View v = li.inflate(R.layout.item_list, parent, false);
            switch(viewType) {
                case 0: {
                    vh = new HeaderViewHolder(v);
                } break;
                case 1: {
                    vh = new DeviceViewHolder(v);
                } break;
            }
            // The holder is stored as the view's tag so the click listener, which only receives
            // the View, can get the holder back and read its adapter position.
            v.setTag(vh);
            return vh;
        }

        @Override
        public int getItemCount() {
            return devices == null ? 0 : devices.size();
        }

        @Override
        public int getItemViewType(int position) {
            return (position == 0 ? 0 : 1);
        }

        public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            TextView labelView;
            TextView descriptionView;
            View separatorView;
            public BaseViewHolder(View itemView) {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(com.tornevan.circle.R.id.icon);
                ConstraintLayout li = (ConstraintLayout) itemView.findViewById(R.id.listitem);
                labelView = (TextView) li.findViewById(R.id.label);
                descriptionView = (TextView) li.findViewById(com.tornevan.circle.R.id.description);
                separatorView = itemView.findViewById(R.id.separator);

                // createClickListener is called from this superclass constructor, before any
                // subclass field initialisers run. The header returns null, so header rows get no
                // click handler.
                itemView.setOnClickListener(createClickListener());
            }
            public abstract View.OnClickListener createClickListener();
        }

        public class HeaderViewHolder extends BaseViewHolder {

            public HeaderViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public View.OnClickListener createClickListener() {
                return null;
            }
        }

        public class DeviceViewHolder extends BaseViewHolder {

            public DeviceViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public View.OnClickListener createClickListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseViewHolder vh = (BaseViewHolder)v.getTag();
                        // The position is read at click time, not captured at bind time, so it
                        // matches the row's current place in devices; only type-1 rows reach this
                        // code, so index 0 is never used.
                        final int position = vh.getAdapterPosition();
                        DeviceInfo s = devices.get(position);
                        Context context = getApplicationContext();

                        Intent intentStartMapActivity = new Intent();
                        intentStartMapActivity.setClass(context,MapsActivity.class);

                        // MapsActivity reads this extra in onCreate to look up the device in the
                        // cache.
                        intentStartMapActivity.putExtra("com.telleria.circlehome.EXTRA_DEVICEID", s.getUid());

                        startActivity(intentStartMapActivity);
                    }
                };
            }
        }
    }
}
