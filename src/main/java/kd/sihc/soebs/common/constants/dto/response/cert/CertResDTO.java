/*
 * Immutable result of a licence check: whether it passed and the message that goes with it.
 * CertVerifyException uses that message as its own text.
 */
package kd.sihc.soebs.common.constants.dto.response.cert;

import java.io.Serializable;

/**
 * 许可校验结果
 *
 * @param <T> 结果数据类型
 */
public class CertResDTO<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Boolean success;

    private final String message;

    public CertResDTO(Boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Example: a failed check gives CertResDTO{success=false, message=...}. A null message prints
     * as the word null.
     */
    @Override
    public String toString() {
        return "CertResDTO{success=" + success + ", message=" + message + '}';
    }
}
