/*
 * Pairs a HardwareConfig with a PairingResult, both fixed at construction. getConfig returns the
 * held instance itself, so calling its setters changes what this state reports.
 */
package app.setup2;

import com.telleria.circlehome.hw.ui.WiFiPasswordActivity;

public class PairingState {

    private HardwareConfig config;
    private WiFiPasswordActivity.PairingResult result;

    public PairingState(HardwareConfig config, WiFiPasswordActivity.PairingResult result) {
        this.config = config;
        this.result = result;
    }

    public HardwareConfig getConfig() {
        return config;
    }

    public WiFiPasswordActivity.PairingResult getResult() {
        return result;
    }
}
