package com.taltator.airisdk.core.model;

import java.util.ArrayList;

/**
 * The server's list of error codes with the text to show and how to show it.
 */
public class ErrorCodeEntity {
    private ArrayList<DataBean> List;

    public ArrayList<DataBean> getList() {
        return List;
    }

    /**
     * One error code; Type is "pop", "toast" or "none".
     */
    public static class DataBean {
        private String Code;
        private String Codemessage;
        private String Type;

        public String getCode() {
            return Code;
        }

        public String getCodemessage() {
            return Codemessage;
        }

        public String getType() {
            return Type;
        }
    }
}
