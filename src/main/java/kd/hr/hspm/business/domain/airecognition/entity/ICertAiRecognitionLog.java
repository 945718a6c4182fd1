/*
 * Keeps the AI recognition result of a certificate as log rows of that certificate.
 */
package kd.hr.hspm.business.domain.airecognition.entity;

/**
 * 证件AI识别日志
 */
public interface ICertAiRecognitionLog {

    /**
     * 保存证件的AI识别结果
     *
     * @param certId 证件id
     * @param cacheKey 识别结果的缓存标识
     */
    void saveAiCertLog(Long certId, String cacheKey);

    /**
     * 删除证件的AI识别日志
     *
     * @param certId 证件id
     */
    void deleteAiCertLog(Long certId);
}
