// Stand-in for the host platform: the base of validators; the operation service fills it and reads its messages.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities;
    private String operateKey;
    private OperateOption option;
    private final ValidateContext validateContext = new ValidateContext();
    private final List<String> messages = new ArrayList<>();

    public void initialize(String operateKey, OperateOption option, ExtendedDataEntity[] dataEntities) {
        this.operateKey = operateKey;
        this.option = option;
        this.dataEntities = dataEntities;
    }

    public Set<String> preparePropertys() {
        return new HashSet<>();
    }

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    public List<String> getMessages() {
        return messages;
    }

    /**
     * The level argument is ignored in this stub and each message is kept as a plain string, so an
     * Error and a FatalError look the same to the operation, unlike the platform, which records
     * each message's level.
     */
    public void addMessage(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
        String prefix = validateContext.getValidatePrefix();
        messages.add(prefix == null ? message : dataEntity.getDataEntity().getString(prefix) + "：" + message);
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Error);
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.FatalError);
    }
}
