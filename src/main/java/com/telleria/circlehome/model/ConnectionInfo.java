/*
 * Keeps a service id and the pid strings connected to it, matching pids without regard to case.
 * connectPid and disconnectPid both read the list through getConnectedPids, which recreates it if
 * setConnectedPids stored null.
 */
package com.telleria.circlehome.model;

import com.telleria.circlehome.utils.AppLog;

import java.io.Serializable;
import java.util.ArrayList;

public class ConnectionInfo implements Serializable {
    /** Generated serial UID */
    private static final long serialVersionUID = ConnectionInfo.class.getCanonicalName().hashCode();
    private static final String TAG = ConnectionInfo.class.getCanonicalName();
    
    private ArrayList<String> mConnectedPids = new ArrayList<String>();
    private String mServiceId;
    
    public void connectPid(String pid) {
        // A pid already present in any letter case is not added again; "AB1" after "ab1" leaves
        // one entry.
        boolean ispidconnected = false;
        for (String connpid : getConnectedPids()) {
            if (connpid.equalsIgnoreCase(pid)) {
                ispidconnected = true;
                AppLog.logDebug(TAG, "connectPid already connected for pid: "+pid);
                break;
            }
        }
        if (!ispidconnected) {
            getConnectedPids().add(pid);
            AppLog.logDebug(TAG, "connectPid added pid: "+pid);
        }
    }
    
    public boolean disconnectPid(String pid) {
        boolean wasFound = false;
        for (String connpid : getConnectedPids()) {
            if (pid.equalsIgnoreCase(connpid)) {
                // Breaking right after removal stops iterating the list just changed; only the
                // first match goes.
                mConnectedPids.remove(connpid);
                wasFound = true;
                break;
            }
        }
        return wasFound;
    }
    
    public ArrayList<String> getConnectedPids() {
        if (mConnectedPids == null) {
            mConnectedPids = new ArrayList<String>();
        }
        return mConnectedPids;
    }
    
    public String getServiceId() {
        return mServiceId;
    }
    
    public void setConnectedPids(ArrayList<String> connectedPids) {
        mConnectedPids = connectedPids;
    }
    
    public void setServiceId(String value) {
        mServiceId = value;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ServiceId: ");
        sb.append(getServiceId() + "\n");
        sb.append("ConnectedPids: ");
        for (String pid : getConnectedPids()) {
            // Every pid, the last included, is followed by ", ".
            sb.append(pid + ", ");
        }
        
        return sb.toString();
    }
}
