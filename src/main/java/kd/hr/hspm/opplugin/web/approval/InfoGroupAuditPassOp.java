/*
 * Applies an approved info-group approval bill to the personnel data it targets once the
 * operation's transaction has ended. endOperationTransaction first clears the entry flags and
 * reasons on the stored bill and on the operation's bill and, if the bill has a creator, builds a
 * request context for that user. updateAuditFieldInfo then groups the non-initial entries by
 * entity name and by data id.
 * packageCollection sorts each record into an add, delete or update bucket, and dealIDCards adds
 * extra credential deletions. The handleAtt* methods then run delete, save and save or
 * confirmchange operations. Finally the bill is saved, the collect status becomes AUDIT_PASSED,
 * and the initial entries are copied into a new bill.
 */
package kd.hr.hspm.opplugin.web.approval;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.utils.RequestContextUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.history.param.HisModelOPParam;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hspm.common.enums.CollectStatusEnum;
import kd.hrmp.hrpi.business.domain.employee.service.IPerCreDomainService;
import kd.sdk.hr.hspm.business.internal.approval.ApprovalBillSupport;
import kd.sdk.hr.hspm.business.internal.approval.ManFileFormMobSupport;
import kd.sdk.hr.hspm.common.constants.HspmCommonConstants;
import kd.sdk.hr.hspm.common.utils.BusinessUtils;
import kd.sdk.hr.hspm.common.utils.CommonUtil;

public final class InfoGroupAuditPassOp extends HRDataBaseOp {
  private static final Log LOGGER = LogFactory.getLog(InfoGroupAuditPassOp.class);

  /** 信息组一组一页签审批单 */
  private static final HRBaseServiceHelper INFOGROUPPAGEREG_HELPER =
      new HRBaseServiceHelper("hspm_infoapproval");
  /**
   * Set by updateEntityInfo from the stored bill's employee id and bill number; they hold
   * per-operation state on the plugin instance.
   */
  Long personId;
  String billNo;

  @Override
  public void onPreparePropertys(final PreparePropertysEventArgs evt) {
    // Requests person, the entry collection and every field of the bill entity, so that creator,
    // employee and the entry fields (entityname, dataid, isfirstsubmit) used later are loaded on
    // the data entity.
    evt.getFieldKeys().add("person");
    evt.getFieldKeys().add("entryentity");
    evt.getFieldKeys().addAll(this.billEntityType.getAllFields().keySet());
  }

  @Override
  public void endOperationTransaction(final EndOperationTransactionArgs args) {
    super.endOperationTransaction(args);
    DynamicObject[] datas = args.getDataEntities();
    DynamicObject dynamicObject = datas[0];
    LOGGER.info(MessageFormat.format("auditBill#agree_op---->{0}", dynamicObject.get("billno")));
    DynamicObjectCollection dynamicObjects = (DynamicObjectCollection) dynamicObject.get("entryentity");
    // A bill without entries returns here before updateEntityInfo runs, so nothing is written at
    // all.
    if (CollectionUtils.isEmpty(dynamicObjects)) {
      return;
    }
    // 将需要处理的申请标识复原，后续重新提单
    updateEntityInfo(dynamicObject);
    // The current context supplies the tenant and account ids that are reused when a context is
    // built for the creator.
    RequestContext requestContext = RequestContext.getOrCreate();
    DynamicObject creator = dynamicObject.getDynamicObject("creator");
    // 存在创建人时，以创建人身份创建请求上下文
    if (!HRObjectUtils.isEmpty(creator)) {
      replaceRequestContext(requestContext, creator);
    }
    // 更新业务数据字段信息
    updateAuditFieldInfo(dynamicObject, dynamicObjects);
  }

  /**
   * 替换Request上下文
   *
   * @param requestContext
   * @param creator
   */
  private void replaceRequestContext(final RequestContext requestContext,
      final DynamicObject creator) {
    // Creates a context for the same tenant and account, with the creator's id as the user id,
    // before any data operation below is invoked.
    RequestContextUtils.createRequestContext(requestContext.getTenantId(), requestContext.getAccountId(),
        String.valueOf(creator.getLong("id")));
  }

  /**
   * 更新业务数据字段信息
   *
   * @param dynamicObject
   */
  private void updateAuditFieldInfo(final DynamicObject dynamicObject,
      final DynamicObjectCollection dynamicObjects) {
    // The employee id comes from the operation's bill. It is used both to find other credential
    // records and for the final collect-status update.
    long employeeId = dynamicObject.getLong("employee.id");
    // 初始数据不需要处理
    List<DynamicObject> submitEntryDys =
        dynamicObjects.stream().filter(dy -> !dy.getBoolean("isfirstsubmit"))
            .collect(Collectors.toList());

    // If every entry is initial, the method returns early; the bill is then not saved again, the
    // collect status is not changed, and no new bill is created.
    if (CollectionUtils.isEmpty(submitEntryDys)) {
      LOGGER.info("auditBill#entry data empty");
      return;
    }
    // Grouping by entity name gives one pass per target entity, each with its own add, update and
    // delete batches; for example, entries for two entities give two loop iterations.
    Map<String, List<DynamicObject>> entityMap =
        submitEntryDys.stream().collect(Collectors.groupingBy(val -> val.get("entityname")
            .toString()));

    // 查询所有的配置
    List<Map<String, Object>> entityList = CommonUtil.listAllConfig();

    // 遍历所有的实体，将数据复原
    for (Map.Entry<String, List<DynamicObject>> entry : entityMap.entrySet()) {
      // Each group under a data id holds all field-level entries for one record; for example,
      // three changed fields of record 100 form one list under key 100.
      String entityName = entry.getKey();
      // 按数据id分组，归档到一个对象上，后续再对这个对象进行处理
      Map<Long, List<DynamicObject>> dataMap =
          entry.getValue().stream().collect(Collectors.groupingBy(val -> (Long) val.get("dataid")));

      // 根据实体标识，查询出原始标识
      String originName = CommonUtil.getOriginNumber(entityName, entityList);

      // New collections are created for each entity, so one save, update or delete call never
      // mixes records of different entities.
      DynamicObjectCollection addCollection = new DynamicObjectCollection();
      DynamicObjectCollection updateCollection = new DynamicObjectCollection();
      // 删除数据id
      Set<Long> delSet = new HashSet<>(16);

      // 遍历数据id，然后将数据封装到集合中，后续单据统一处理
      packageCollection(addCollection, delSet, updateCollection, dataMap, originName);

      // 证件信息特殊处理，如果姓名证件类型为身份证时，需要删除其余的身份证
      dealIDCards(employeeId, originName, addCollection, delSet);

      // 根据实体标识，上面处理好的集合，去复原数据
      handleAttDel(originName, delSet);
      // The order is delete, then add, then update. A failed delete is only logged, while a failed
      // add or update throws and marks the transaction for rollback.
      handleAttAdd(addCollection);
      handleAttUpdate(updateCollection, originName);
    }

    // 保存当前单据
    INFOGROUPPAGEREG_HELPER.save(new DynamicObject[] {dynamicObject});
    // Runs only after every entity has been processed without an update failure, and after the
    // bill itself has been saved.
    ApprovalBillSupport.updateCollectStatus(employeeId, null,
        CollectStatusEnum.AUDIT_PASSED.getCode(), true);
    // 无内容的申请需要重新复原出来
    copyNewUnSubmitBill(dynamicObject, dynamicObjects);
  }

  /**
   * 特殊处理身份证逻辑， 如果姓名证件类型为身份证时，需要删除其余的身份证
   */
  private void dealIDCards(final long employeeId, final String originName,
      final DynamicObjectCollection addCollection, final Set<Long> delSet) {
    // Applies only to hrpi_percre. It collects the ids of newly added records whose credential
    // type is NUMBER_1010_ID; if there are none, nothing extra is deleted.
    if (originName.equals("hrpi_percre")) {
      List<Long> idList =
          addCollection.stream().filter(
              dy -> HspmCommonConstants.NUMBER_1010_ID.longValue() == dy
                  .getLong("credentialstype.id")).map(dy -> dy.getLong("id"))
              .collect(Collectors.toList());
      if (idList == null || idList.size() == 0) {
        return;
      }
      // Finds the employee's other records of that credential type, excluding the new ids, and
      // queues them for deletion; for example, adding record 7 while records 3 and 5 exist deletes
      // 3 and 5.
      QFilter qFilter = new QFilter("employee", "=", employeeId);
      qFilter.and(new QFilter("credentialstype", "=", HspmCommonConstants.NUMBER_1010_ID));
      qFilter.and(new QFilter("id", "not in", idList));
      DynamicObject[] pkIdDys =
          IPerCreDomainService.getInstance().query("id", new QFilter[] {qFilter});
      delSet.addAll(Arrays.stream(pkIdDys).map(dy -> dy.getLong("id")).collect(Collectors.toSet()));
    }
  }

  /**
   * 封装数据，归档到三个集合里面，用于后面复原
   *
   * @param addCollection 新增的数据
   * @param delSet 删除的数据
   * @param updateCollection 更新的数据
   * @param dataMap 按数据id分组的申请条目
   * @param originName 数据实体标识
   */
  private void packageCollection(final DynamicObjectCollection addCollection, final Set<Long> delSet,
      final DynamicObjectCollection updateCollection, final Map<Long, List<DynamicObject>> dataMap,
      final String originName) {
    // 遍历所有的数据，根据数据的状态，进行相应的处理
    dataMap.forEach((dataId, items) -> {
      // The operation type is derived from all entries of one record. An empty map means no type
      // could be determined, so the record is logged and skipped. Only key presence is tested, and
      // isnew is checked before isdel, so a record with both keys is added, not deleted.
      Map<String, Boolean> operateTypeMap =
          ApprovalBillSupport.getDataOperateTypeByApprovalItems(items);
      if (operateTypeMap.size() < 1) {
        LOGGER.error("packageCollection idValueDy is null,dataId:{}", dataId);
        return;
      }

      // 判断是新增还是删除
      if (operateTypeMap.get("isnew") != null) {
        // 新增
        // 新建一条数据，然后将其反向赋值到此对象上面
        DynamicObject newDy = ApprovalBillSupport.generateDyByApprovalItems(false, originName,dataId,items);
        // The new object is generated from the record's entries with false as the first flag, and
        // handleAttAdd saves it later.
        addCollection.add(newDy);
      } else if (operateTypeMap.get("isdel") != null) {
        // 删除
        delSet.add(dataId);
      } else {
        // 更新
        DynamicObject updateDy = ApprovalBillSupport.getUpdateDyByApprovalItems(false, originName,dataId,items);
        // A record that is neither new nor deleted becomes an update built from the same entries;
        // handleAttUpdate later looks only at the first of these to choose its path.
        updateCollection.add(updateDy);
      }
    });
  }

  /**
   * 处理新增逻辑
   *
   * @param addCollection
   */
  private void handleAttAdd(final DynamicObjectCollection addCollection) {
    // Null or empty input returns before the option is changed or any operation is invoked.
    if (addCollection == null || addCollection.isEmpty()) {
      return;
    }
    // The flags set here on the option from getOption are set again by the delete and update
    // handlers.
    OperateOption option = this.getOption();
    option.setVariableValue("ishasright", Boolean.TRUE.toString());
    option.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
    // 遍历所有数据，对数据进行增加
    OperationServiceImpl operationService = new OperationServiceImpl();
    // All new records go through one local save call. A failed result marks the transaction for
    // rollback and throws, as a failed update does, so the approval does not pass.
    OperationResult result =
        operationService.localInvokeOperation("save",
            addCollection.toArray(new DynamicObject[0]), option);
    if (result != null && !result.isSuccess()) {
      LOGGER.error("audit#pass_add_error:{}", result.getMessage());
      TXHandle.get().setRollback(true);
      ErrorCode errorCode = new ErrorCode("handleAttAdd", "add fail traceId: "+RequestContext.get().getTraceId());
      throw new KDException(errorCode, new Object[] {errorCode.getMessage()});
    }
  }

  /**
   * 处理更新逻辑
   *
   * @param dynamicObjectCollection
   */
  private void handleAttUpdate(final DynamicObjectCollection dynamicObjectCollection,
      final String originName) {
    OperateOption option = this.getOption();
    option.setVariableValue("ishasright", Boolean.TRUE.toString());
    option.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
    option.setVariableValue("skipCheckSpecialDataPermission", "true");
    OperationServiceImpl operationService = new OperationServiceImpl();
    if (dynamicObjectCollection == null || dynamicObjectCollection.isEmpty()) {
      return;
    }
    // The first record's entity type decides the path for the whole batch; this holds because
    // callers group records by entity name.
    DynamicObject dynamicObject = dynamicObjectCollection.get(0);
    DataEntityPropertyCollection properties = dynamicObject.getDataEntityType().getProperties();
    List<String> propertyList =
        properties.stream().map(IMetadata::getName).collect(Collectors.toList());
    // 如果包含主键字段，则以变更方式更新数据
    boolean hasBoId = propertyList.contains("boid");
    OperationResult result = null;
    // 在历史模型参数中设置变更标识
    String hisModelOPParamStr = option.getVariableValue("hisOpParam", "");
    // An existing hisOpParam value is deserialized so its other settings are kept, and a missing
    // one is created. In both branches boChange is set to true before it is stored back.
    if (HRStringUtils.isEmpty(hisModelOPParamStr)){
      HisModelOPParam hisModelOPParam = new HisModelOPParam();
      hisModelOPParam.setBoChange(true);
      option.setVariableValue("hisOpParam",SerializationUtils.toJsonString(hisModelOPParam));
    }else{
      HisModelOPParam hisModelOPParam = SerializationUtils.fromJsonString(hisModelOPParamStr, HisModelOPParam.class);
      hisModelOPParam.setBoChange(true);
      option.setVariableValue("hisOpParam",SerializationUtils.toJsonString(hisModelOPParam));
    }

    LOGGER.info("handleAttUpdate->boId:{}", hasBoId);
    // Records whose type has a boid property go through confirmchange; the others are saved in one
    // batch.
    if (hasBoId) {
      // 以变更方式更新数据，需要去单据中查出所有的附件字段
      List<String> attachmentKeyByFormId = ManFileFormMobSupport.getAttachmentKeyByFormId(originName);
      LOGGER.info("handleAttUpdate->attachmentKeyByFormId:{}", attachmentKeyByFormId);
      // With no attachment fields on the form, all records go into a single confirmchange call.
      if (CollectionUtils.isEmpty(attachmentKeyByFormId)) {
        //若不存在附件字段,则批量更新
        result =
            operationService.localInvokeOperation("confirmchange",
                dynamicObjectCollection.toArray(new DynamicObject[0]), option);
        LOGGER.info("handleAttUpdate#confirmchange->result:{}", result);
      }else{
        //若存在附件字段,则逐条更新
        for (int i = 0; i < dynamicObjectCollection.size(); i++) {
          // Attachments are read under the record's boid, field by field, and sent through the
          // attachmentpanel option variable, so each record needs its own call.
          DynamicObject dy =  dynamicObjectCollection.get(i);
          long boIdValue = dy.getLong("boid");
          Map<String, Object> attachmentPanelVar = new HashMap<>();
          //附件数据
          Map<String,Object> attachmentInfoMap = new HashMap<>();
          for (String fieldName : attachmentKeyByFormId) {
            List<Map<String,Object>> tempList = new ArrayList<>();
            //获取附件数据
            List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(
                originName, boIdValue, fieldName);
            // Fields without attachments are left out of AttachmentInfo rather than mapped to an
            // empty list.
            if (CollectionUtils.isEmpty(attachments)){
              continue;
            }
            attachments.forEach(map ->{
             // Each attachment map is expanded into temporary-URL entries, which are gathered per
             // field.
             List<Map<String,Object>> tempUrl = BusinessUtils.getTempUrl(originName, map);
             tempList.addAll(tempUrl);
            });
            attachmentInfoMap.put(fieldName,tempList);
          }
          attachmentPanelVar.put("AppId","hspm");
          attachmentPanelVar.put("PkId",boIdValue);
          attachmentPanelVar.put("FormId",originName);
          attachmentPanelVar.put("BillNo","");
          attachmentPanelVar.put("AttachmentInfo",attachmentInfoMap);
          // Each record gets its own copy of the option, taken after the permission flags and
          // hisOpParam were set, so it inherits them, and one record's attachmentpanel does not
          // carry over to the next call.
          OperateOption tmpOption = this.getOption().copy();
          tmpOption.setVariableValue("attachmentpanel", SerializationUtils.toJsonString(attachmentPanelVar));
          // The first failed record ends the loop, so its result reaches the failure check below.
          result =
              operationService.localInvokeOperation("confirmchange",
                  new DynamicObject[] {dy}, tmpOption);
          LOGGER.info("handleAttUpdate#many->result:{}", result);
          if (result != null && !result.isSuccess()) {
            break;
          }
        }
      }
    } else {
      // 没有主键字段，则直接批量save更新数据
      result =
          operationService.localInvokeOperation("save",
              dynamicObjectCollection.toArray(new DynamicObject[0]), option);
      LOGGER.info("handleAttUpdate#save->result:{}", result);
    }
    // On failure the current transaction is marked for rollback and a KDException is thrown that
    // carries the request's trace id. Attachment removals done in handleAttDel joined that
    // transaction, so they are rolled back too.
    if (result != null && !result.isSuccess()) {
      LOGGER.error("audit#pass_update_error:{}", result.getMessage());
      TXHandle.get().setRollback(true);
      ErrorCode errorCode = new ErrorCode("handleAttUpdate", "update fail traceId: "+RequestContext.get().getTraceId());
      throw new KDException(errorCode, new Object[] {errorCode.getMessage()});
    }
  }

  /**
   * 处理删除逻辑
   *
   * @param delPkIds
   */
  private void handleAttDel(final String entityName, final Set<Long> delPkIds) {
    if (delPkIds == null || delPkIds.isEmpty()) {
      return;
    }
    OperateOption option = this.getOption();
    option.setVariableValue("ishasright", Boolean.TRUE.toString());
    option.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
    // 调用删除
    OperationServiceImpl operationService = new OperationServiceImpl();
    // All ids of the entity are deleted by primary key in one call.
    OperationResult result =
        operationService.localInvokeOperation("delete", entityName,
            delPkIds.toArray(new Long[0]), option);
    // 同时将附件删除
    if (result != null && result.isSuccess()) {
      // Attachments are removed only after a successful delete, inside the operation's transaction
      // joined with TX.required, with one remove call per deleted id.
      try (TXHandle txHandle = TX.required()){
        for (Long pkId : delPkIds) {
          LOGGER.warn("auditBill#removeAttachment#auditPassDeleteData->pkId:{}",pkId);
          AttachmentServiceHelper.remove(entityName, pkId);
        }
      }
    } else if (result != null) {
      // A failed delete is logged and its attachments are kept; a null result leads to neither
      // action.
      LOGGER.error("audit#pass_delete_error:{}", result.getMessage());
    }
  }

  private void updateEntityInfo(DynamicObject dynamicObject) {
    // Works on a copy of the bill freshly loaded by id, and on the operation's entity, which is
    // saved again at the end and must not bring the flags back.
    DynamicObject dbDy = INFOGROUPPAGEREG_HELPER.queryOne(dynamicObject.getLong("id"));
    DynamicObjectCollection dbDys = (DynamicObjectCollection) dbDy.get("entryentity");
    List<DynamicObject> entryDys = new ArrayList<>(dbDys);
    entryDys.addAll(dynamicObject.getDynamicObjectCollection("entryentity"));

    // Every entry's status flag is set to false and its localized reason is cleared, so the
    // entries can be submitted again; updateOne then writes the loaded copy.
    for (DynamicObject dy : entryDys) {
      //去除处理标识
      if (dy.getBoolean("status")) {
        dy.set("status", Boolean.FALSE);
      }
      //去除不通过的原因
      if (dy.get("reason") instanceof OrmLocaleValue) {
        OrmLocaleValue ormLocaleValue = (OrmLocaleValue) dy.get("reason");
        ormLocaleValue.setLocaleValue(null);
      }
    }
    INFOGROUPPAGEREG_HELPER.updateOne(dbDy);
    // 记录单据人员和编号
    personId = dbDy.getLong("employee.id");
    billNo = dbDy.getString("billno");
  }


  /**
   * 无内容的申请进行重新复原
   *
   * @param billDy
   * @param oldEntryDys
   */
  private void copyNewUnSubmitBill(final DynamicObject billDy, final DynamicObjectCollection oldEntryDys) {
    //筛选出初始条目数据
    List<DynamicObject> unSubmitEntryDys =
        oldEntryDys.stream().filter(dy -> dy.getBoolean("isfirstsubmit"))
            .collect(Collectors.toList());
    // Initial entries are those with isfirstsubmit set to true; if there are none, no new bill is
    // created.
    if (CollectionUtils.isEmpty(unSubmitEntryDys)) {
      // 如果无初始数据，无需复原
      return;
    }
    LOGGER.info("auditBill#copyNewUnSubmitBill-->{},entry size-->{}", billDy.get("billno"), unSubmitEntryDys.size());
    //复制对象
    DynamicObject copyDy = INFOGROUPPAGEREG_HELPER.generateEmptyDynamicObject();
    //筛选出部分字段不需要复制
    Set<String> ignoreFields = new HashSet<>(5);
    ignoreFields.add("billno");
    ignoreFields.add("creator");
    ignoreFields.add("createtime");
    ignoreFields.add("modifier");
    ignoreFields.add("modifytime");
    // Copies every field except the number, creator and the create and modify stamps, which are
    // left as on the empty object.
    HRDynamicObjectUtils.copy(billDy, copyDy, ignoreFields);
    //重置单据状态和审核状态
    copyDy.set("billstatus", "A");
    copyDy.set("auditstatus", "A");
    DynamicObjectCollection newEntryDys = copyDy.getDynamicObjectCollection("entryentity");

    // The entry collection of the copy is checked; if it is empty, nothing is saved.
    if (CollectionUtils.isEmpty(newEntryDys)) {
      LOGGER.info("auditBill#copyNewUnSubmitBill#entry data empty");
      return;
    }

    //删除已处理数据剩下的为初始数据
    newEntryDys.removeIf(next ->
        !next
            .getBoolean("isfirstsubmit")
    );
    // After non-initial entries are removed, only the initial ones remain; for example, a bill
    // with 5 entries, 2 of them initial, yields a copy with those 2. It is saved with a new
    // OperateOption, so none of the flags set above apply.
    DynamicObject[] dys = new DynamicObject[]{copyDy};
    OperateOption operateOption = OperateOption.create();
    ApprovalBillSupport.doInvokeOperation("save", dys, operateOption);
  }
}
