/*
 * Keeps a process-wide list of known clients together with the one currently in use, and stores
 * both in shared preferences as JSON through fastjson. getInstance lazily creates the single
 * instance under a lock and loads the stored list once. After that, each add, remove or update
 * writes the whole list back under CONNECTED_CLIENT_LIST_KEY. The current client lives in memory,
 * and setCurrentClient also stores it under LAST_CONNECTED_CLIENT_KEY so that getLastClient can
 * read it back later. Only getInstance is synchronized; the other methods touch connectedList
 * without a lock.
 */
package com.briberix.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.briberix.bean.ClientInfo;
import com.briberix.util.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class BriberixClientManager {

    private static BriberixClientManager manager;
    private static Object object = new Object();
    private static final String LAST_CONNECTED_CLIENT_KEY = "last_connected_client_key";

    private static final String CONNECTED_CLIENT_LIST_KEY = "connected_client_list";

    private ClientInfo currentClient;
    private List<ClientInfo> connectedList = null;
    private boolean isConnectedSucceed;

    private BriberixClientManager() {
    }

    public static BriberixClientManager getInstance() {
        synchronized (object) {
            if (manager == null) {
                manager = new BriberixClientManager();
                // Loading inside the lock means connectedList is filled before the instance is
                // first returned; an absent or empty stored value gives a new empty list.
                manager.connectedList = manager.getConnectedData();
            }
        }
        return manager;
    }

    public void addClient(ClientInfo clientInfo) {
        // Removing inside the for-each works only because the loop breaks at once; iterating
        // further would make the iterator throw ConcurrentModificationException. Net effect: a
        // client equal to an existing one replaces it and moves to the end.
        for (ClientInfo oldClientInfo : connectedList) {
            if (oldClientInfo.equals(clientInfo)) {
                connectedList.remove(oldClientInfo);
                break;
            }
        }
        connectedList.add(clientInfo);
        saveConnectedData();
    }

    public void removeClient(ClientInfo clientInfo) {
        // Matching uses ClientInfo.equals, and the list is saved even when nothing was removed.
        connectedList.remove(clientInfo);
        saveConnectedData();
    }

    public void updateClient(ClientInfo newClientInfo) {
        // Looks up by exact SSID, then copies SSID, password and IP onto the stored object in
        // place; an unknown SSID changes and saves nothing, and the client is not added.
        ClientInfo clientInfo = getClientInfoWithSSID(newClientInfo.getSsid());
        if (clientInfo != null) {
            clientInfo.setSsid(newClientInfo.getSsid());
            clientInfo.setPassword(newClientInfo.getPassword());
            clientInfo.setIp(newClientInfo.getIp());
            saveConnectedData();
        }
    }

    private void saveConnectedData() {
        // Rewrites the whole serialized list each time rather than a single entry.
        SharePreferenceUtils.saveToSharedPreference(CONNECTED_CLIENT_LIST_KEY, JSON.toJSONString(connectedList));
    }

    private List<ClientInfo> getConnectedData() {
        String clientInfoStr = SharePreferenceUtils.getValueFromSharedPreference(CONNECTED_CLIENT_LIST_KEY, "");
        if (!TextUtils.isEmpty(clientInfoStr)) {
            return JSON.parseArray(clientInfoStr, ClientInfo.class);
        } else {
            return new ArrayList<>();
        }
    }

    public boolean isClientEverConnected(ClientInfo clientInfo) {
        for (ClientInfo oldInfo : connectedList) {
            // SSIDs are compared ignoring case, so "Cam" matches "CAM".
            if (oldInfo.getSsid().equalsIgnoreCase(clientInfo.getSsid())) {
                return true;
            }
        }
        return false;
    }

    public ClientInfo getClientInfoWithSSID(String SSID) {
        for (ClientInfo oldInfo : connectedList) {
            // contentEquals matches exact characters, so case matters in this lookup.
            if (oldInfo.getSsid().contentEquals(SSID)) {
                return oldInfo;
            }
        }
        return null;
    }

    public boolean isCurrentClient(ClientInfo currentInfo) {
        if (currentClient == null) {
            return false;
        }
        return currentClient.equals(currentInfo);
    }

    public ClientInfo getLastClient(){
        // Reads what setCurrentClient saved and parses it into a new ClientInfo, so the result is
        // never the same instance as currentClient.
        String lastClientStr = SharePreferenceUtils.getValueFromSharedPreference(LAST_CONNECTED_CLIENT_KEY, null);
        return JSON.parseObject(lastClientStr, ClientInfo.class);
    }

    public void setCurrentClient(ClientInfo clientInfo) {
        currentClient = clientInfo;
        SharePreferenceUtils.saveToSharedPreference(LAST_CONNECTED_CLIENT_KEY, JSON.toJSONString(clientInfo));
        // The flag follows the argument: any non-null client sets it true and null sets it false.
        isConnectedSucceed = currentClient != null;
    }

    public ClientInfo getCurrentClient() {
        return currentClient;
    }

    public boolean isConnectedSucceed(){
        return isConnectedSucceed;
    }
}
