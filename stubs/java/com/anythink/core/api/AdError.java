// Stand-in for the AnyThink ad SDK (com.anythink.*), written for this project: a failed load or show.
package com.anythink.core.api;

public class AdError {
    /** Code this stand-in reports for every load: the network had no ad to give. */
    public static final String NO_FILL = "4001";

    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public static AdError noFill(String placementId) {
        return new AdError(NO_FILL, "No fill for placement " + placementId
                + ": this build's AnyThink stand-in serves no ads");
    }

    public String getFullErrorInfo() {
        return "code[" + code + "] desc[" + desc + "]";
    }

    @Override
    public String toString() {
        return getFullErrorInfo();
    }
}
