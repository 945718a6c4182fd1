// Stand-in for the host platform: runs an operation as the metadata declares it (plug-ins, validators, its action).
package kd.bos.service.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import com.fasterxml.jackson.databind.JsonNode;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.host.Metadata;
import kd.bos.host.Store;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public class OperationServiceImpl {

    public OperationResult localInvokeOperation(String key, String entity, Object[] pks, OperateOption option) {
        DynamicObject[] dataEntities = Arrays.stream(pks).map(pk -> Store.load(entity, pk))
                .filter(Objects::nonNull).toArray(DynamicObject[]::new);
        return localInvokeOperation(key, dataEntities, option);
    }

    public OperationResult localInvokeOperation(String key, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        if (dataEntities.length == 0) {
            return result;
        }
        String entity = dataEntities[0].getDataEntityType().getName();
        JsonNode operation = Metadata.operation(entity, key);
        String type = operation.path("type").asText("delete".equals(key) ? "delete"
                : "save".equals(key) || "confirmchange".equals(key) ? "save" : "donothing");
        List<HRDataBaseOp> plugins = new ArrayList<>();
        try {
            for (JsonNode name : operation.path("plugins")) {
                HRDataBaseOp plugin = (HRDataBaseOp) newInstance(name.asText());
                plugin.initialize(Metadata.type(entity), option);
                plugins.add(plugin);
            }
            // In this stub the fields that plug-ins and validators ask for are collected but never
            // used, because Store.load already fills every field of the row, unlike the platform,
            // which loads only the declared fields, so a missing declaration goes unnoticed here.
            PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
            plugins.forEach(plugin -> plugin.onPreparePropertys(prepareArgs));
            AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
            plugins.forEach(plugin -> plugin.onAddValidators(validatorArgs));
            for (JsonNode name : operation.path("validators")) {
                validatorArgs.addValidator((AbstractValidator) newInstance(name.asText()));
            }
            ExtendedDataEntity[] extendedDataEntities = Arrays.stream(dataEntities)
                    .map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
            for (AbstractValidator validator : validatorArgs.getValidators()) {
                validator.initialize(key, option, extendedDataEntities);
                validator.preparePropertys();
                validator.validate();
                result.getAllErrorInfo().addAll(validator.getMessages());
            }
            if (!result.getAllErrorInfo().isEmpty()) {
                result.fail(String.join("\n", result.getAllErrorInfo()));
                return result;
            }
            plugins.forEach(plugin -> plugin.beforeExecuteOperationTransaction(new BeforeOperationArgs(dataEntities)));
        } catch (RuntimeException e) {
            return failed(result, e);
        }
        Object snapshot = Store.snapshot();
        try {
            plugins.forEach(plugin -> plugin.beginOperationTransaction(new BeginOperationTransactionArgs(dataEntities)));
            for (DynamicObject dataEntity : dataEntities) {
                if ("save".equals(type)) {
                    Store.save(dataEntity);
                } else if ("delete".equals(type)) {
                    Store.delete(entity, dataEntity.getPkValue());
                }
            }
            plugins.forEach(plugin -> plugin.endOperationTransaction(new EndOperationTransactionArgs(dataEntities)));
        } catch (RuntimeException e) {
            Store.restore(snapshot);
            return failed(result, e);
        }
        try {
            plugins.forEach(plugin -> plugin.afterExecuteOperationTransaction(new AfterOperationArgs(dataEntities)));
        } catch (RuntimeException e) {
            return failed(result, e);
        }
        return result;
    }

    private static OperationResult failed(OperationResult result, RuntimeException e) {
        System.err.println("operation failed: " + e);
        result.fail(e.getMessage() == null ? e.toString() : e.getMessage());
        return result;
    }

    private static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }
}
