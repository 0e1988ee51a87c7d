/*
 * Shows devices in a RecyclerView as two titled sections, go devices first and the rest second,
 * each device row with a checkbox and its owner's avatar. setDevices hands the list to
 * sortDevices, which filters and orders it, inserts header entries of view type 2 into that same
 * list, and counts the checked devices. onCreateViewHolder and onBindViewHolder pick a header row
 * or a checkbox row from each entry's view type. Clicks on a row toggle that entry's checked flag
 * and publish the new count through the LiveData from getCheckedLiveData.
 */
package app.device.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.devices.DeviceInfo;
import com.telleria.circlehome.ui.StringViewHolder;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "u5.l" ;

    private Context context ;
    /**
     * Same list object the caller passed to setDevices; sortDevices rewrites it in place, so the
     * caller's list also gains the headers and loses the dropped go devices.
     */
    private List<DeviceInfo> devices ;

    /**
     * Running number of checked entries, rebuilt by sortDevices and changed by one on each click.
     */
    private int checkedCount ;
    /**
     * Created lazily by getCheckedLiveData and seeded with checkedCount at that moment.
     */
    private MutableLiveData<Integer> checkedLiveData ;

    public  DeviceListAdapter(Context context){
        this.context = context ;
        devices = new ArrayList<>() ;
        checkedCount = 0 ;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);

        AppLog.logDebug(TAG, "onBindViewHolder type=" + viewType) ;
        // Headers are DeviceInfo entries too, so the same lookup serves both kinds of row.
        final DeviceInfo info = devices.get(position);

        // view type 2 is a section header
        if (holder.getItemViewType() == 2) {
            ((StringViewHolder)holder).titleView.setText(info.getDisplayName());
        }else{
            //holder is Checkbox
            CheckBoxViewHolder checkBoxViewHolder = (CheckBoxViewHolder) holder ;

            CircleProfile owner = CacheMediator.getInstance().getDeviceOwner(info);

            // With an owner, the avatar helper fills the icon and initial views; without one, a
            // generic device icon shows and the initial is hidden with INVISIBLE, which keeps its
            // layout space.
            if(owner != null) {
                UiHelper.setProfileAvatarView(
                        context,
                        owner,
                        checkBoxViewHolder.iconView,
                        checkBoxViewHolder.initialText);
            }else {
                checkBoxViewHolder.iconView.setImageResource(R.drawable.ic_devices);
                checkBoxViewHolder.initialText.setVisibility(View.INVISIBLE);

            }

            checkBoxViewHolder.labelText.setText(info.getDisplayName());

            // Checked state is always taken from the model, so a recycled row never keeps the
            // previous item's tick.
            checkBoxViewHolder.chkBox.setChecked(info.getChecked());

            // Only layouts that include a description view get a description.
            if(checkBoxViewHolder.descriptionText != null) {
                String description = UiHelper.getDeviceDescription(info, context);
                checkBoxViewHolder.descriptionText.setText(description);
            }

            // The row and the checkbox both toggle the same entry; the position is captured at
            // bind time and renewed when notifyItemChanged rebinds the row.
            checkBoxViewHolder.itemView.setOnClickListener(new DeviceClickListener(position));


            // wire up the checkbox
            checkBoxViewHolder.chkBox.setOnClickListener(new DeviceClickListener(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppLog.logDebug(TAG, "onCreateViewHolder viewType:" + viewType);

        RecyclerView.ViewHolder viewHolder = null;

        // Type 2 matches the header entries built in sortDevices; every other type gets the
        // checkbox layout.
        if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_text_header,parent,false);
            viewHolder = new StringViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_list, parent, false);
            viewHolder = new CheckBoxViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is stored on each entry, and sortDevices sets it to 2 for the headers it
        // creates.
        return devices.get(position).getViewType() ;
    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the uid's hash; a header's uid is its title, so its id derives from that
        // text.
        return devices.get(position).getUid().hashCode();
    }

    public MutableLiveData<Integer> getCheckedLiveData() {
        // Seeded on first call so observers get the current count at once; LiveData's setValue
        // must run on the main thread, so this and every count update belong there.
        if(checkedLiveData == null){
            checkedLiveData = new MutableLiveData<>() ;
            checkedLiveData.setValue(checkedCount) ;
        }
        return checkedLiveData ;
    }

    public void setDevices(List<DeviceInfo> devices) {
        this.devices = devices;
        // Sorting mutates the list that was just stored, so the adapter shows the result without
        // another assignment; no notify call is made here.
        sortDevices(devices);
    }

    private static int compareByName(DeviceInfo d1, DeviceInfo d2){
        // Case-insensitive compare, lowercasing both names with the default locale.
        return d1.getDisplayName().toLowerCase().compareTo(d2.getDisplayName().toLowerCase()) ;
    }

    /**
     * Devices without an owner in the cache sort after those with one.
     */
    private static int compareByOwnerName(DeviceInfo d1, DeviceInfo d2){
        CacheMediator cacheMediator = CacheMediator.getInstance() ;
        CircleProfile o1 = cacheMediator.getDeviceOwner(d1) ;
        CircleProfile o2 = cacheMediator.getDeviceOwner(d2) ;
        if (o1 == null || o2 == null) {
            // Both owners missing gives 0, only the first missing gives 1 so that device goes
            // after, and only the second missing gives -1.
            return o1 == o2 ? 0 : (o1 == null ? 1 : -1) ;
        }
        return o1.getName().toLowerCase()
                .compareTo(o2.getName().toLowerCase()) ;
    }

    /**
     * Go devices are kept only when owned by the editable profile or checked (a phone just added
     * for it); other owners' go devices are dropped.
     */
    private void sortDevices(List<DeviceInfo> toSort) {
        List<DeviceInfo> goList = new ArrayList<>();
        List<DeviceInfo> nonGoList = new ArrayList<>();

        // The editable profile's pid decides which go devices stay.
        CircleProfile current = CircleProfile.getEditableInstance(context) ;
        String currentPid = current.getPid() ;

        // The count restarts because every entry of the new list is counted again below.
        checkedCount = 0 ;

        // separate in to two different lists
        for (DeviceInfo info : toSort) {
            CircleProfile owner = CacheMediator.getInstance().getDeviceOwner(info);
            if(info.getIsGo()){
                // A go device is kept when the current profile owns it or it is already checked;
                // any other go device joins neither list and so disappears from the adapter.
                if((owner != null && currentPid.equals(owner.getPid())) || info.getChecked()){
                    goList.add(info) ;
                }
            }else{
                nonGoList.add(info) ;
            }

            // Also determine the count here
            if(info.getChecked()) {
                checkedCount++ ;
                getCheckedLiveData().setValue(checkedCount) ;
            }
        }

        Comparator<DeviceInfo> com = (s1, s2) -> compareByName(s1,s2) ;
        Comparator<DeviceInfo> comOwner = (s1, s2) -> compareByOwnerName(s1,s2) ;

        if(!goList.isEmpty()){
            // Sorting by name and then by owner works because Collections.sort is stable, so name
            // order survives within each owner: b (Ann), a (Zed), c (Ann) becomes a, b, c, then b,
            // c (Ann), a (Zed). Devices without an owner end up last.
            Collections.sort(goList, com);
            Collections.sort(goList, comOwner) ;
            // The header is a plain DeviceInfo with view type 2 and the title as both name and
            // uid, put at index 0 and only when the section has devices.
            DeviceInfo header = new DeviceInfo() ;
            String title = context.getString(R.string.assigndevice_header_kidapp) ;
            header.setDisplayName(title) ;
            header.setUid(title) ;
            header.setViewType(2) ;
            goList.add(0, header) ;
        }

        if(!nonGoList.isEmpty()){
            Collections.sort(nonGoList, com);
            Collections.sort(nonGoList, comOwner) ;
            DeviceInfo header = new DeviceInfo() ;
            String title = context.getString(R.string.assigndevice_header_other) ;
            header.setDisplayName(title) ;
            header.setUid(title) ;
            header.setViewType(2) ;
            nonGoList.add(0, header) ;
        }

        // add the sorted list back
        devices.clear() ;
        devices.addAll(goList) ;
        devices.addAll(nonGoList) ;

        AppLog.logDebug(TAG, "sortDeviceList: " + devices) ;
    }


    /**
     * Holds the adapter position of the row it was bound to.
     */
    private class DeviceClickListener implements View.OnClickListener{
        private int position;
        DeviceClickListener(int position){
            this.position = position ;
        }

        @Override
        public void onClick(View v) {
            // An empty list means the bound position no longer exists, so the click is ignored.
            if (devices.isEmpty()) {
                AppLog.logWarning(TAG, "device list null, ignore click event");
                return;
            }

            final DeviceInfo info = devices.get(position);
            // Toggle, then move the count by one: with 2 checked, checking another gives 3 and
            // unchecking one gives 1. notifyItemChanged then rebinds the row so the checkbox
            // matches the model.
            info.setChecked(!info.getChecked());

            checkedCount = info.getChecked() ? checkedCount + 1 : checkedCount - 1  ;
            getCheckedLiveData().setValue(checkedCount);
            notifyItemChanged(position);
        }

    }
}
