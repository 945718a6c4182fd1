// Stand-in for the host platform: the field whose value starts each message of a validator.
package kd.bos.entity.validate;

public class ValidateContext {
    private String validatePrefix;

    public String getValidatePrefix() {
        return validatePrefix;
    }

    public void setValidatePrefix(String validatePrefix) {
        this.validatePrefix = validatePrefix;
    }
}
