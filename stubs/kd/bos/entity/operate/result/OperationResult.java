// Stand-in for the host platform: whether an operation succeeded, with its messages.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private boolean success = true;
    private String message;
    private final List<String> allErrorInfo = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void fail(String message) {
        this.success = false;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getAllErrorInfo() {
        return allErrorInfo;
    }

    @Override
    public String toString() {
        return "OperationResult{success=" + success + ", message=" + message + ", errors=" + allErrorInfo + "}";
    }
}
