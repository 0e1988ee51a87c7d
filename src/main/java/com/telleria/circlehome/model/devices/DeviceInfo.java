/*
 * Holds one network device's identity and display state (UID, address, names, mode, flags and list
 * view type) as a serializable value. Two devices are equal when their UIDs match after colons are
 * dropped and case is ignored, so the same address written in different forms is one device. A
 * single static editable instance is kept across screens, and each of its three static accessors
 * passes the current instance to CacheMediator.updateDeviceToRestore. Readers such as
 * getDisplayName and getManufacturer replace missing values with fallbacks, while the plain
 * getters return the raw field.
 */
package com.telleria.circlehome.model.devices;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.telleria.circlehome.model.CacheMediator;
import com.tornevan.core.util.Validation;

import java.io.Serializable;
import java.util.Locale;

public class DeviceInfo implements Serializable {

    private static final long serialVersionUID = 3999509772163816288L;

    private static DeviceInfo editableInstance = null;

    /**
     * Created on first request by getLiveIosDevices and then returned to every caller, so all
     * observers watch one object.
     */
    private static transient MutableLiveData<Boolean> liveIosDevices;
    /**
     * View types for a list: a device row, an empty placeholder row and a header row; mViewType
     * starts at 0, a device row.
     */
    public static final int VIEWTYPE_DEVICE = 0;
    public static final int VIEWTYPE_EMPTY_DEVICE = 1;
    public static final int VIEWYTPE_DEVICE_HEADER = 2;
    private String mHeader = null;
    private String mUid = null;
    private String mIp = null;
    private String mHostname = null;
    private String mDisplayName = null;
    private String mManufacturer = null;
    private String mMode = null;
    private String mAlias = null;
    private boolean mChecked = false;
    private boolean mIsGo = false;
    private boolean mIsRemoved = false;
    private String mType = null;
    private boolean mIsNewlyAdded = false;
    private int mViewType = 0;
    private Classification mClassification = null;
    private boolean mIsAwol;

    public static MutableLiveData<Boolean> getLiveIosDevices() {
        if (liveIosDevices == null) {
            liveIosDevices = new MutableLiveData<>();
        }
        return liveIosDevices;
    }

    public static void setEditableInstance(DeviceInfo newDevice, Context context) {
        editableInstance = newDevice;
        CacheMediator.getInstance().updateDeviceToRestore(editableInstance, context);
    }

    public static DeviceInfo resetEditableInstance(Context context) {
        editableInstance = new DeviceInfo();
        CacheMediator.getInstance().updateDeviceToRestore(editableInstance, context);
        return editableInstance;
    }

    /**
     * Unlike the other two accessors this keeps an existing instance and creates a blank one only
     * when none is set; the cache update still runs on every call, even a plain read.
     */
    public static DeviceInfo getEditableInstance(Context context) {
        if (editableInstance == null) {
            editableInstance = new DeviceInfo();
        }
        CacheMediator.getInstance().updateDeviceToRestore(editableInstance, context);
        return editableInstance;
    }

    public String getAlias() {
        return this.mAlias;
    }

    public boolean getChecked() {
        return this.mChecked;
    }

    public Classification getClassification() {
        return this.mClassification;
    }

    /**
     * Picks the first of display name, hostname and manufacturer that passes Validation.isValid,
     * else "Unknown"; for example a device with only the hostname "den-tv" shows "den-tv".
     */
    public String getDisplayName() {
        return Validation.isValid(this.mDisplayName) ? this.mDisplayName : Validation.isValid(this.mHostname) ? this.mHostname : Validation.isValid(this.mManufacturer) ? this.mManufacturer : "Unknown";
    }

    public String getHeader() {
        return this.mHeader;
    }

    public String getHostname() {
        return this.mHostname;
    }

    public String getInfo() {
        StringBuilder result = new StringBuilder();
        // Each of the seven fields is followed by ", "; StringBuilder appends a null field as the
        // text "null".
        for (String element : new String[]{this.mUid, this.mIp, this.mHostname, this.mDisplayName, this.mManufacturer, this.mMode, this.mAlias}) {
            result.append(element);
            result.append(", ");
        }
        result.append("isGo=");
        result.append(getIsGo());
        result.append(", isChecked=");
        result.append(getChecked());
        result.append(", isRemoved=");
        result.append(isRemoved());
        result.append(", isPaused=");
        result.append(isPaused());
        result.append(", alias=");
        result.append(getAlias());
        return result.toString();
    }

    public String getIp() {
        return this.mIp;
    }

    public boolean getIsGo() {
        return this.mIsGo;
    }

    public boolean getIsNewlyAdded() {
        return this.mIsNewlyAdded;
    }

    public String getManufacturer() {
        return this.mManufacturer == null ? "Unknown" : this.mManufacturer;
    }

    public String getMode() {
        return this.mMode;
    }

    public String getType() {
        return this.mType;
    }

    public String getUid() {
        return this.mUid;
    }

    public int getViewType() {
        return this.mViewType;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Hashes the UID ignoring colons and letter case, matching equals. A null UID hashes to 0.
        return getUid() != null ? getUid().replace(":", "").toLowerCase(Locale.ROOT).hashCode() : 0;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DeviceInfo)) {
            return false;
        }
        DeviceInfo other = (DeviceInfo) obj;
        // A null UID on either side gives false, so a device without a UID equals only itself,
        // through the identity check above; "AA:BB:CC" and "aabbcc" compare equal.
        return (getUid() == null || other.getUid() == null) ? false : getUid().replace(":", "").equalsIgnoreCase(other.getUid().replace(":", ""));
    }

    public boolean isIOSDevice() {
        // getManufacturer never returns null because it substitutes "Unknown", and that value then
        // fails the "Apple" test.
        String manufacturer = getManufacturer();
        // The Apple check ignores case but the "iPhone" check is case-sensitive; with no display
        // name or manufacturer set, getDisplayName returns a hostname such as "Ana-iPhone", and
        // that makes the device count as iOS.
        return (Validation.isValid(manufacturer) && "Apple".equalsIgnoreCase(manufacturer)) || (Validation.isValid(getDisplayName()) && getDisplayName().contains("iPhone"));
    }

    public boolean isPaused() {
        // Any casing of "Pause" counts as paused; a null mode gives false.
        return "Pause".equalsIgnoreCase(this.mMode);
    }

    public boolean isRemoved() {
        return this.mIsRemoved;
    }

    public void setAlias(String alias) {
        this.mAlias = alias;
    }

    public void setChecked(boolean checked) {
        this.mChecked = checked;
    }

    public void setClassification(Classification mClassification) {
        this.mClassification = mClassification;
    }

    public void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }

    public void setHeader(String header) {
        this.mHeader = header;
    }

    public void setHostname(String hostname) {
        this.mHostname = hostname;
    }

    public void setIp(String ip) {
        this.mIp = ip;
    }

    public void setIsGo(boolean isGo) {
        this.mIsGo = isGo;
    }

    public void setIsNewlyAdded(boolean isNewlyAdded) {
        this.mIsNewlyAdded = isNewlyAdded;
    }

    public void setManufacturer(String manufacturer) {
        this.mManufacturer = manufacturer;
    }

    public void setMode(String mode) {
        this.mMode = mode;
    }

    public void setRemoved(boolean removed) {
        this.mIsRemoved = removed;
    }

    public void setType(String type) {
        this.mType = type;
    }

    /**
     * The UID drives equals and hashCode, so changing it on a device already held in a hash set or
     * used as a map key leaves the entry stored under its old hash.
     */
    public void setUid(String mac) {
        this.mUid = mac;
    }

    public void setViewType(int viewType) {
        this.mViewType = viewType;
    }

    @Override
    // java.lang.Object
    public String toString() {
        return getInfo();
    }
}
