/*
 * Business exception raised when a licence check fails. Its message text is the CertResDTO's
 * message.
 */
package kd.sihc.soebs.common.exception;

import kd.bos.exception.KDBizException;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;

/**
 * 许可校验未通过
 */
public class CertVerifyException extends KDBizException {

    private static final long serialVersionUID = 1L;

    /**
     * The argument must not be null, because getMessage is called on it.
     */
    public CertVerifyException(CertResDTO<?> certResDTO) {
        super(certResDTO.getMessage());
    }
}
