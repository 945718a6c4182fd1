// Stand-in for the host platform: a text in one language, the Chinese one.
package kd.bos.dataentity.entity;

public class LocaleString {
    private String value;

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }

    public String getLocaleValue_zh_CN() {
        return value;
    }

    public void setLocaleValue(String value) {
        this.value = value;
    }
}
