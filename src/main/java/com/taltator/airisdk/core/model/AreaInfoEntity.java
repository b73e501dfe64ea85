package com.taltator.airisdk.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The areas the config asset supports and the one in use, as sent to the game by getAreaServer.
 */
public class AreaInfoEntity {
    private ArrayList<String> SUPPORT_SERVERS;
    private String CURRENT_SERVER;

    public List<String> getSUPPORT_SERVERS() {
        return SUPPORT_SERVERS;
    }

    public void setSUPPORT_SERVERS(ArrayList<String> supportServers) {
        SUPPORT_SERVERS = supportServers;
    }

    public String getCURRENT_SERVER() {
        return CURRENT_SERVER;
    }

    public void setCURRENT_SERVER(String currentServer) {
        CURRENT_SERVER = currentServer;
    }
}
