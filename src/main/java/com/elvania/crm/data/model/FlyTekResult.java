/*
 * Mirrors the speech engine's nested JSON. Reading a result means walking ws, then each entry's
 * cw, then reading w. Any of these lists is null when the JSON leaves it out.
 */
package com.elvania.crm.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * The speech engine's JSON result: words (ws), each with candidates (cw).
 */
public class FlyTekResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<WsEntity> ws;

    /**
     * One word position together with its candidate list.
     */
    public static class WsEntity implements Serializable {
        private List<CwEntity> cw;
    
        public List<CwEntity> getCw() {
            return cw;
        }
    
        public void setCw(List<CwEntity> cw) {
            this.cw = cw;
        }
    }
    
    /**
     * One candidate, whose w field holds its text.
     */
    public static class CwEntity implements Serializable {
        private String w;
    
        public String getW() {
            return w;
        }
    
        public void setW(String w) {
            this.w = w;
        }
    }

    public List<WsEntity> getWs() {
        return ws;
    }

    public void setWs(List<WsEntity> ws) {
        this.ws = ws;
    }
}
