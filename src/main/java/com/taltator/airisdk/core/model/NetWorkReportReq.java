package com.taltator.airisdk.core.model;

import java.util.ArrayList;

/**
 * Body of the network report: the game server URL and the result of each checked address.
 */
public class NetWorkReportReq {
    private String GameServerUrl;
    private ArrayList<ResultBean> Results;

    public void setGameServerUrl(String gameServerUrl) {
        GameServerUrl = gameServerUrl;
    }

    public void setResults(ArrayList<ResultBean> results) {
        Results = results;
    }

    /**
     * One checked address: whether it answered and how long the check took (ms).
     */
    public static class ResultBean {
        private String Address;
        private boolean Reachable;
        private long Millis;

        public ResultBean(String address, boolean reachable, long millis) {
            Address = address;
            Reachable = reachable;
            Millis = millis;
        }

        public String getAddress() {
            return Address;
        }

        public boolean isReachable() {
            return Reachable;
        }

        public long getMillis() {
            return Millis;
        }
    }
}
