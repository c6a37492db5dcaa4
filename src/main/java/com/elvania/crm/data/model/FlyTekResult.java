package com.elvania.crm.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * A dictation result of the speech SDK: words (ws), each with candidate texts (cw, text in w).
 */
public class FlyTekResult implements Serializable {
    private List<WsEntity> ws;

    public List<WsEntity> getWs() {
        return ws;
    }

    public static class WsEntity implements Serializable {
        private List<CwEntity> cw;

        public List<CwEntity> getCw() {
            return cw;
        }
    }

    public static class CwEntity implements Serializable {
        private String w;

        public String getW() {
            return w;
        }
    }
}
