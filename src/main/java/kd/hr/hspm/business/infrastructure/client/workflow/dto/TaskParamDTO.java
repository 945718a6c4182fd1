/*
 * What a todo task is made from: the bill it is about, its receivers, its title and content.
 */
package kd.hr.hspm.business.infrastructure.client.workflow.dto;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

/**
 * 待办任务参数
 */
public final class TaskParamDTO {
    private final DynamicObject bill;
    private final Set<Long> receiverIds;
    private final LocaleString title;
    private final LocaleString content;

    public TaskParamDTO(DynamicObject bill, Set<Long> receiverIds, LocaleString title, LocaleString content) {
        this.bill = bill;
        this.receiverIds = receiverIds;
        this.title = title;
        this.content = content;
    }

    public DynamicObject getBill() {
        return bill;
    }

    public Set<Long> getReceiverIds() {
        return receiverIds;
    }

    public LocaleString getTitle() {
        return title;
    }

    public LocaleString getContent() {
        return content;
    }
}
