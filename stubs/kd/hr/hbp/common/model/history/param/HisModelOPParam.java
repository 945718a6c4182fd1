// Stand-in for the host platform: the history-model parameters of an operation.
package kd.hr.hbp.common.model.history.param;

public class HisModelOPParam {
    private boolean boChange;

    public boolean isBoChange() {
        return boChange;
    }

    public void setBoChange(boolean boChange) {
        this.boChange = boChange;
    }
}
