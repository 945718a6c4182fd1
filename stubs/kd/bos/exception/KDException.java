// Stand-in for the host platform: a business exception carrying its error code's message.
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException(ErrorCode errorCode, Object... args) {
        super(errorCode.getMessage());
    }
}
